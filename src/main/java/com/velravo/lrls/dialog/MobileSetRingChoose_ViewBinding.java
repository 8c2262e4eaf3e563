/*
 * Connects MobileSetRingChoose to its inflated layout. The constructor fills the dialog's four
 * annotated view fields and sends clicks on close_dialog, ly_from_call and ly_to_call to
 * target.onClick. It keeps the three clickable views so unbind can detach their listeners and drop
 * every reference; after that, a second unbind throws.
 */
package com.velravo.lrls.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velravo.lrls.R;

public class MobileSetRingChoose_ViewBinding<T extends MobileSetRingChoose> implements Unbinder {
    protected T target;

    private View lyFromCallView;
    private View closeDialogView;
    private View lyToCallView;

    @UiThread
    public MobileSetRingChoose_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws, naming the field, if a view is missing or has another
        // type, so the layout must contain all four ids.
        target.ivToCall = Utils.findRequiredViewAsType(source, R.id.iv_to_call, "field 'ivToCall'", ImageView.class);
        target.tvToCall = Utils.findRequiredViewAsType(source, R.id.tv_to_call, "field 'tvToCall'", TextView.class);
        target.tvToTag = Utils.findRequiredViewAsType(source, R.id.tv_to_tag, "field 'tvToTag'", TextView.class);
        target.tvToCallDesc = Utils.findRequiredViewAsType(source, R.id.tv_to_call_desc, "field 'tvToCallDesc'", TextView.class);
        view = Utils.findRequiredView(source, R.id.close_dialog, "method 'onClick'");
        closeDialogView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap does not run
        // onClick twice in a row.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ly_from_call, "method 'onClick'");
        lyFromCallView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ly_to_call, "method 'onClick'");
        lyToCallView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind has already run, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ivToCall = null;
        target.tvToCall = null;
        target.tvToTag = null;
        target.tvToCallDesc = null;

        // Each listener is removed before its view reference is cleared, because these stored
        // views are the only handle to it here.
        closeDialogView.setOnClickListener(null);
        closeDialogView = null;
        lyFromCallView.setOnClickListener(null);
        lyFromCallView = null;
        lyToCallView.setOnClickListener(null);
        lyToCallView = null;

        this.target = null;
    }
}
