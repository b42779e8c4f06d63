/*
 * Fills SiteVideoActivity's empty-text label and video list fields from its content view, and
 * nulls them in unbind. The activity relies on both fields being set, because prepareListView
 * pairs the list with its empty view right after binding.
 */
package com.obvivio.cn.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SiteVideoActivity_ViewBinding<T extends SiteVideoActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SiteVideoActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tv_empty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tv_empty'", TextView.class);
    target.lv_video = Utils.findRequiredViewAsType(source, R.id.lv_video, "field 'lv_video'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_empty = null;
    target.lv_video = null;

    this.target = null;
  }
}
