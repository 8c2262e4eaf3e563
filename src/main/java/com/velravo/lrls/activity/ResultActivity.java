package com.velravo.lrls.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.velravo.lrls.R;

/**
 * Result screen of an order (OrderRingActivity opens it after a successful code check): the
 * activity_result page, whose button closes it.
 */
public class ResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        findViewById(R.id.result_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
