/*
 * Binds the activity's layout views into its fields and connects its two buttons' clicks to its
 * handler methods, and unbind undoes both. The constructor looks up each view by id in source,
 * casts it, and stores it on target. Lookups are required, so a missing id throws. The clickable
 * views are kept so that unbind can detach their listeners. A second unbind throws.
 */
package com.obvivio.cn.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SiteDetailEditActivity_ViewBinding<T extends SiteDetailEditActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so that unbind can clear the submit button's listener.
   */
  private View view2131165207;

  private View view2131165204;

  @UiThread
  public SiteDetailEditActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.rl_main = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rl_main'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.b_submit, "field 'b_submit' and method 'onSubmitClick'");
    target.b_submit = Utils.castView(view, R.id.b_submit, "field 'b_submit'", Button.class);
    view2131165207 = view;
    // The debouncing listener drops a rapid repeat tap, so a quick double tap does not submit
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClick(Utils.<Button>castParam(p0, "doClick", 0, "onSubmitClick", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.b_cancel, "field 'b_cancel' and method 'onCancelClick'");
    target.b_cancel = Utils.castView(view, R.id.b_cancel, "field 'b_cancel'", Button.class);
    view2131165204 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick(Utils.<Button>castParam(p0, "doClick", 0, "onCancelClick", 0));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null at the end, so a repeated unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rl_main = null;
    target.b_submit = null;
    target.b_cancel = null;

    // The anonymous listeners capture target, so removing them stops the views from holding on to
    // the activity.
    view2131165207.setOnClickListener(null);
    view2131165207 = null;
    view2131165204.setOnClickListener(null);
    view2131165204 = null;

    this.target = null;
  }
}
