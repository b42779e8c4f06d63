/*
 * Keeps the ViewHolder in target from construction until unbind: the constructor fills iv_image
 * from the cell's view and fails at once if the id is absent or not an ImageView, and unbind
 * clears both the field and the held target.
 */
package com.obvivio.cn.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the picture of a listitem_girl_photo cell into a ViewHolder.
 */
public class GirlDetailFragment$GirlPhotoItem$ViewHolder_ViewBinding<T extends GirlDetailFragment.GirlPhotoItem.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public GirlDetailFragment$GirlPhotoItem$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.iv_image = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'iv_image'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iv_image = null;

    this.target = null;
  }
}
