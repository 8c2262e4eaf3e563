/*
 * Binds VideoShowCommonDialog's close and action buttons to its onClick method. The constructor
 * looks up both views, failing if either is missing, and routes their clicks through
 * DebouncingOnClickListener. unbind later removes both listeners and drops the references.
 */
package com.velravo.lrls.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velravo.lrls.R;

public class VideoShowCommonDialog_ViewBinding<T extends VideoShowCommonDialog> implements Unbinder {
    protected T target;

    private View v5WelfareDialogCloseView;

    private View btnActionView;

    @UiThread
    public VideoShowCommonDialog_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.v5_welfare_dialog_close, "method 'onClick'");
        v5WelfareDialogCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Both listeners forward to the same onClick, which tells the buttons apart by
                // view id.
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_action, "method 'onClick'");
        btnActionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // Clearing target marks the binding as released, so a second unbind throws here instead of
        // touching cleared views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        v5WelfareDialogCloseView.setOnClickListener(null);
        v5WelfareDialogCloseView = null;
        btnActionView.setOnClickListener(null);
        btnActionView = null;

        this.target = null;
    }
}
