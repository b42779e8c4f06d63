/*
 * Fills VideoPlayerActivity's single VideoView field from its content view, and nulls it together
 * with the target in unbind.
 */
package com.obvivio.cn.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VideoPlayerActivity_ViewBinding<T extends VideoPlayerActivity> implements Unbinder {
  protected T target;

  @UiThread
  public VideoPlayerActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.vv_video = Utils.findRequiredViewAsType(source, R.id.vv_video, "field 'vv_video'", VideoView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Once unbind has run the target is null, so any later call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vv_video = null;

    this.target = null;
  }
}
