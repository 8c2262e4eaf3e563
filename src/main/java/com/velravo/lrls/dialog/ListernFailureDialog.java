/*
 * Shows a short notice that closes itself: onCreate inflates the layout, and init posts a Runnable
 * that calls dismiss() after a 1500 ms delay.
 */
package com.velravo.lrls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;

import com.velravo.lrls.R;

/**
 * 听歌失败提示弹窗
 */
public class ListernFailureDialog extends Dialog {

    private Context context;

    public ListernFailureDialog(@NonNull Context context, int themeResId) {
        super(context,themeResId);
        this.context = context;
    }

    public ListernFailureDialog(@NonNull Context context) {
        this(context,R.style.MyDiaLog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.layout_listern_failure_dialog,null));


        init();
    }

    /**
     * Created with the dialog, so the Runnable runs on the looper of the thread that built it.
     */
    private Handler handler = new Handler();

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    void init() {


    handler.postDelayed(runnable,1500);
    }
}
