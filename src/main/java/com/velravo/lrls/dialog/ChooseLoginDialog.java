/*
 * Needs setPhone before the first show, because onCreate reads the phone only once, while building
 * the view.
 */
package com.velravo.lrls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.velravo.lrls.R;

/**
 * Shown when the phone number to bind already belongs to an account: offers to log in with that
 * number instead (LoginUserDialog) or to cancel.
 */
public class ChooseLoginDialog extends Dialog {

    private Context context;
    private String phone;

    public ChooseLoginDialog(@NonNull Context context) {
        super(context, R.style.MyDiaLog);
        this.context = context;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_login);
        if (phone != null) {
            TextView text = (TextView) findViewById(R.id.choose_login_text);
            // The number goes on its own line above the layout's text: the phone, then a newline,
            // then the prompt.
            text.setText(phone + "\n" + text.getText());
        }
        findViewById(R.id.choose_login_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.choose_login_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog closes first, then a LoginUserDialog opens on the same context.
                dismiss();
                new LoginUserDialog(context).show();
            }
        });
    }
}
