/*
 * Fills the five view fields of a site-list row holder with views found by id in the row layout,
 * and adds no click handlers. Each lookup fails with an exception if its id is missing or the view
 * is of another type. unbind nulls those fields and the target, so a second call throws
 * IllegalStateException.
 */
package com.obvivio.cn.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SiteListFragment$SiteListItem$ViewHolder_ViewBinding<T extends SiteListFragment.SiteListItem.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public SiteListFragment$SiteListItem$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.ll_menu = Utils.findRequiredViewAsType(source, R.id.ll_menu, "field 'll_menu'", LinearLayout.class);
    target.tv_menu = Utils.findRequiredViewAsType(source, R.id.tv_menu, "field 'tv_menu'", TextView.class);
    target.iv_image = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'iv_image'", ImageView.class);
    target.tv_trash = Utils.findRequiredViewAsType(source, R.id.tv_trash, "field 'tv_trash'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran on this binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_name = null;
    target.ll_menu = null;
    target.tv_menu = null;
    target.iv_image = null;
    target.tv_trash = null;

    this.target = null;
  }
}
