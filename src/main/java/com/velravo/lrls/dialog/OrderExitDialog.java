/*
 * A themed Dialog that inflates the dialog_exit_vip_order layout in onCreate and then wires its
 * two buttons. Close only dismisses. Confirm dismisses and then opens an OrderRingDialog built
 * from the stored context.
 */
package com.velravo.lrls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.velravo.lrls.R;

public class OrderExitDialog extends Dialog {
    private Context context;

    public OrderExitDialog(@NonNull Context context) {
        // With no theme given, the dialog uses R.style.MyDiaLog.
        this(context, R.style.MyDiaLog);
    }

    public OrderExitDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // The context is kept because onCreate inflates with it and the confirm listener later
        // builds OrderRingDialog from it.
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(this.context).inflate(R.layout.dialog_exit_vip_order, null));
        // init must run after setContentView, since findViewById only searches the content view
        // that has been set.
        init();
    }

    void init() {
        /*关闭*/
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        /*确定*/
        findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This dialog is dismissed before the next one is shown, so the two are never open
                // together.
                dismiss();
                new OrderRingDialog(context).show();
            }
        });
    }

}
