/*
 * Fills and clears the six view fields of a list-item holder. The constructor looks up each id
 * under the given root view and stores it, typed, on the target, and unbind() nulls those fields
 * and then the target reference. Binding has to come first, and unbind can run only once.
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

public class GirlListFragment$GirlListItem$ViewHolder_ViewBinding<T extends GirlListFragment.GirlListItem.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public GirlListFragment$GirlListItem$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws with a message naming the field if the id is absent or the view has
    // another type, so the item layout must contain all six ids.
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.ll_menu = Utils.findRequiredViewAsType(source, R.id.ll_menu, "field 'll_menu'", LinearLayout.class);
    target.tv_menu = Utils.findRequiredViewAsType(source, R.id.tv_menu, "field 'tv_menu'", TextView.class);
    target.iv_image = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'iv_image'", ImageView.class);
    target.tv_trash = Utils.findRequiredViewAsType(source, R.id.tv_trash, "field 'tv_trash'", TextView.class);
    target.tv_line_state = Utils.findRequiredViewAsType(source, R.id.tv_line_state, "field 'tv_line_state'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call ends here, because the first one nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_name = null;
    target.ll_menu = null;
    target.tv_menu = null;
    target.iv_image = null;
    target.tv_trash = null;
    target.tv_line_state = null;

    this.target = null;
  }
}
