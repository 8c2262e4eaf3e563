/*
 * Wires MobileShowCommonDialog's close view and action button to target.onClick through debouncing
 * listeners. It keeps those views so unbind can detach them. Only click handlers are bound; no
 * field of the target is assigned.
 */
package com.velravo.lrls.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velravo.lrls.R;

public class MobileShowCommonDialog_ViewBinding<T extends MobileShowCommonDialog> implements Unbinder {
  protected T target;

  private View v5WelfareDialogCloseView;

  private View btnActionView;

  @UiThread
  public MobileShowCommonDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Both lookups are required; a missing id throws with the quoted description.
    view = Utils.findRequiredView(source, R.id.v5_welfare_dialog_close, "method 'onClick'");
    v5WelfareDialogCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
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

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind works once: target is nulled at the end, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    v5WelfareDialogCloseView.setOnClickListener(null);
    v5WelfareDialogCloseView = null;
    btnActionView.setOnClickListener(null);
    btnActionView = null;

    this.target = null;
  }
}
