/*
 * Binds VideoSetRingPreviewActivity's annotated view fields and routes five clickable views to its
 * onClick, then undoes all of it in unbind. The constructor looks up each view by id in the source
 * hierarchy, assigns the eight view fields on the target, and keeps the five click views in
 * private fields so unbind can detach their listeners later. unbind can succeed only once: it
 * nulls target at the end, and a second call throws.
 */
package com.velravo.lrls.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velravo.lrls.R;

public class VideoSetRingPreviewActivity_ViewBinding<T extends VideoSetRingPreviewActivity> implements Unbinder {
  /**
   * Held until unbind; null means the bindings have already been cleared.
   */
  protected T target;

  /**
   * This and the next four fields are kept only so unbind can remove each view's click listener.
   */
  private View btnPointOneView;

  private View btnAllDefaultView;

  private View videoDiyCropNextRlView;

  private View videoDiyCropBackRlView;

  private View videoDiyCropTextureviewRlView;

  @UiThread
  public VideoSetRingPreviewActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each click view in turn before it is stored in its own field.
    View view;
    // findRequiredViewAsType throws when the id is missing from the layout or the view has a
    // different type, and the description string names the field in that error.
    target.ivVideoPreImage = Utils.findRequiredViewAsType(source, R.id.iv_video_pre_image, "field 'ivVideoPreImage'", ImageView.class);
    target.rlVideoPreImage = Utils.findRequiredViewAsType(source, R.id.rl_video_pre_image, "field 'rlVideoPreImage'", RelativeLayout.class);
    target.video_diy_crop_play = Utils.findRequiredViewAsType(source, R.id.video_diy_crop_play, "field 'video_diy_crop_play'", ImageView.class);
    target.video_diy_crop_textureview = Utils.findRequiredViewAsType(source, R.id.video_diy_crop_textureview, "field 'video_diy_crop_textureview'", TextureView.class);
    target.ll_contact = Utils.findRequiredViewAsType(source, R.id.ll_contact, "field 'll_contact'", LinearLayout.class);
    target.ll_from_call = Utils.findRequiredViewAsType(source, R.id.ll_from_call, "field 'll_from_call'", LinearLayout.class);
    target.ll_to_call = Utils.findRequiredViewAsType(source, R.id.ll_to_call, "field 'll_to_call'", LinearLayout.class);
    target.tv_next = Utils.findRequiredViewAsType(source, R.id.tv_next, "field 'tv_next'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_point_one, "method 'onClick'");
    btnPointOneView = view;
    // The debouncing listener drops further clicks that arrive in quick succession, so a fast
    // double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_all_default, "method 'onClick'");
    btnAllDefaultView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_diy_crop_next_rl, "method 'onClick'");
    videoDiyCropNextRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_diy_crop_back_rl, "method 'onClick'");
    videoDiyCropBackRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_diy_crop_textureview_rl, "method 'onClick'");
    videoDiyCropTextureviewRlView = view;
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
    // Guards against a second unbind after the target was cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivVideoPreImage = null;
    target.rlVideoPreImage = null;
    target.video_diy_crop_play = null;
    target.video_diy_crop_textureview = null;
    target.ll_contact = null;
    target.ll_from_call = null;
    target.ll_to_call = null;
    target.tv_next = null;

    // Clearing the listeners drops the inner classes' references to target, so the views no longer
    // keep the activity reachable.
    btnPointOneView.setOnClickListener(null);
    btnPointOneView = null;
    btnAllDefaultView.setOnClickListener(null);
    btnAllDefaultView = null;
    videoDiyCropNextRlView.setOnClickListener(null);
    videoDiyCropNextRlView = null;
    videoDiyCropBackRlView.setOnClickListener(null);
    videoDiyCropBackRlView = null;
    videoDiyCropTextureviewRlView.setOnClickListener(null);
    videoDiyCropTextureviewRlView = null;

    this.target = null;
  }
}
