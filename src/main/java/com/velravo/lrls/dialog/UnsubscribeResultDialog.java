/*
 * Shows the final unsubscribe result. Creating it sets the global AppManager.isUnsubscrile flag.
 * Either of its two buttons dismisses the dialog and finishes UnsubscribeActivity through its
 * static instance, which must still be set when clicked.
 */
package com.velravo.lrls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.velravo.lrls.R;
import com.velravo.lrls.activity.UnsubscribeActivity;
import com.velravo.lrls.util.AppManager;

public class UnsubscribeResultDialog extends Dialog {
    private Context context;
    public UnsubscribeResultDialog(@NonNull Context context) {
        this(context, R.style.MyDiaLog);
    }

    public UnsubscribeResultDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.activity_unsubscribe_dialog_result, null);
        setContentView(view);
        // Set in onCreate, so the flag turns true as soon as the dialog is first shown, before any
        // button is pressed.
        AppManager.isUnsubscrile=true;

        // Both buttons do the same thing: close the dialog and leave the unsubscribe screen.
        findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnsubscribeResultDialog.this.dismiss();
                UnsubscribeActivity.instance.finish();
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnsubscribeResultDialog.this.dismiss();
                UnsubscribeActivity.instance.finish();
            }
        });
    }
}
