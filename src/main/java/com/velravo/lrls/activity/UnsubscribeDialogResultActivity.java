/*
 * Confirms that unsubscribing is done: on creation it sets AppManager.isUnsubscrile to true so
 * other code can read that state. Both the confirm button and the close view simply finish the
 * dialog.
 */
package com.velravo.lrls.activity;

import android.os.Bundle;
import android.view.View;

import com.velravo.lrls.R;
import com.velravo.lrls.util.AppManager;

public class UnsubscribeDialogResultActivity extends BaseDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unsubscribe_dialog_result);
        AppManager.isUnsubscrile = true;
        findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
