/*
 * Shows a result dialog built from the activity_result layout, in the MyDiaLog style unless
 * another theme is passed. Its confirm button hides the dialog instead of dismissing it, so the
 * same instance keeps its content and can be shown again without rebuilding it.
 */
package com.velravo.lrls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.velravo.lrls.R;

public class ResultDialog extends Dialog {
    /**
     * Kept so onCreate can look up the layout inflater service.
     */
    private Context context;

    public ResultDialog(@NonNull Context context) {
        this(context, R.style.MyDiaLog);
    }

    public ResultDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_result, null);
        setContentView(view);

        findViewById(R.id.result_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResultDialog.this.hide();
            }
        });
    }
}
