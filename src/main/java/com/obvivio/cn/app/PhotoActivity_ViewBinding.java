/*
 * Wires PhotoActivity's views. The constructor looks up iv_image, b_submit and b_cancel in the
 * source view, assigns them to the target's fields, and attaches debouncing click listeners that
 * call onSubmitClick and onCancelClick. unbind reverses all of this and may run only once.
 */
package com.obvivio.cn.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvivio.cn.app.lib.thirdparty.MosaicView;

public class PhotoActivity_ViewBinding<T extends PhotoActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so that unbind can detach the submit listener; view2131165204 does the same for
   * cancel.
   */
  private View view2131165207;

  private View view2131165204;

  @UiThread
  public PhotoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The findRequired calls throw when the id is missing from the layout or has another type, so
    // a mismatched layout fails at bind time.
    target.iv_image = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'iv_image'", MosaicView.class);
    view = Utils.findRequiredView(source, R.id.b_submit, "field 'b_submit' and method 'onSubmitClick'");
    target.b_submit = Utils.castView(view, R.id.b_submit, "field 'b_submit'", Button.class);
    view2131165207 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.b_cancel, "field 'b_cancel' and method 'onCancelClick'");
    target.b_cancel = Utils.castView(view, R.id.b_cancel, "field 'b_cancel'", Button.class);
    view2131165204 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iv_image = null;
    target.b_submit = null;
    target.b_cancel = null;

    view2131165207.setOnClickListener(null);
    view2131165207 = null;
    view2131165204.setOnClickListener(null);
    view2131165204 = null;

    this.target = null;
  }
}
