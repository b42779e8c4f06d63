/*
 * Fills the four view fields of a video-list row holder from that row's inflated view, and clears
 * them again in unbind. No listeners are attached here, because the adapter sets its own click
 * handlers on each getView. A second unbind throws, because the first one nulls the target.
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

public class SiteVideoActivity$VideoListAdapter$ViewHolder_ViewBinding<T extends SiteVideoActivity.VideoListAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public SiteVideoActivity$VideoListAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent from the row layout or the view is not
    // of the given class, so a layout change fails at bind time.
    target.iv_image = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'iv_image'", ImageView.class);
    target.ll_menu = Utils.findRequiredViewAsType(source, R.id.ll_menu, "field 'll_menu'", LinearLayout.class);
    target.tv_play = Utils.findRequiredViewAsType(source, R.id.tv_play, "field 'tv_play'", TextView.class);
    target.tv_menu = Utils.findRequiredViewAsType(source, R.id.tv_menu, "field 'tv_menu'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iv_image = null;
    target.ll_menu = null;
    target.tv_play = null;
    target.tv_menu = null;

    this.target = null;
  }
}
