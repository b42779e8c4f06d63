/*
 * Binds the activity's list view and empty-state text view by id when ButterKnife.bind runs on the
 * activity, and unbind nulls both fields. The target is cleared at the end, so a second unbind
 * throws IllegalStateException.
 */
package com.obvivio.cn.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class GirlVideoActivity_ViewBinding<T extends GirlVideoActivity> implements Unbinder {
  protected T target;

  @UiThread
  public GirlVideoActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tv_empty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tv_empty'", TextView.class);
    target.lv_video = Utils.findRequiredViewAsType(source, R.id.lv_video, "field 'lv_video'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_empty = null;
    target.lv_video = null;

    this.target = null;
  }
}
