/*
 * Connects MobileSetRingTips to its inflated layout. The constructor looks up each required view
 * by id and stores the two text views, the WebView and the button into the target's fields. It
 * also attaches debouncing click listeners that forward to target.onClick for the confirm button,
 * the close view and the container. unbind reverses all of this, and may be called only once.
 */
package com.velravo.lrls.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velravo.lrls.R;

public class MobileSetRingTips_ViewBinding<T extends MobileSetRingTips> implements Unbinder {
  protected T target;

  private View sureBtnView;

  private View v5WelfareDialogCloseView;

  private View clContainerView;

  @UiThread
  public MobileSetRingTips_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, quoting the given description, when the id is absent or the
    // view has the wrong type.
    target.tvRingName = Utils.findRequiredViewAsType(source, R.id.tv_ringName, "field 'tvRingName'", TextView.class);
    target.tvMobileVideoDesc = Utils.findRequiredViewAsType(source, R.id.tv_mobile_video_desc, "field 'tvMobileVideoDesc'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    // sure_btn is looked up once and serves both the sureBtn field and a click listener; the view
    // is kept so unbind can detach it.
    view = Utils.findRequiredView(source, R.id.sure_btn, "field 'sureBtn' and method 'onClick'");
    target.sureBtn = Utils.castView(view, R.id.sure_btn, "field 'sureBtn'", Button.class);
    sureBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These two views carry only click handlers; no target field is assigned for them.
    view = Utils.findRequiredView(source, R.id.v5_welfare_dialog_close, "method 'onClick'");
    v5WelfareDialogCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.clContainer, "method 'onClick'");
    clContainerView = view;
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
    // target is nulled at the end of unbind, so a second call throws here instead of touching
    // cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvRingName = null;
    target.tvMobileVideoDesc = null;
    target.webView = null;
    target.sureBtn = null;

    sureBtnView.setOnClickListener(null);
    sureBtnView = null;
    v5WelfareDialogCloseView.setOnClickListener(null);
    v5WelfareDialogCloseView = null;
    clContainerView.setOnClickListener(null);
    clContainerView = null;

    this.target = null;
  }
}
