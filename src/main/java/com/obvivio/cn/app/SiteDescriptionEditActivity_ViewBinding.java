/*
 * Binds SiteDescriptionEditActivity. The constructor looks up rl_main, b_submit and b_cancel in
 * the source view and sets them on the target. Each button gets a debouncing listener that passes
 * the clicked view, cast to the handler's parameter type, to onSubmitClick or onCancelClick.
 * unbind nulls the fields, removes both listeners and clears target, and it throws if called
 * again.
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

public class SiteDescriptionEditActivity_ViewBinding<T extends SiteDescriptionEditActivity> implements Unbinder {
  protected T target;

  /**
   * view2131165207 holds the submit button and view2131165204 the cancel button; both are kept
   * only so that unbind can remove their listeners.
   */
  private View view2131165207;

  private View view2131165204;

  @UiThread
  public SiteDescriptionEditActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // rl_main gets no listener; only the two buttons forward clicks to the target.
    target.rl_main = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rl_main'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.b_submit, "field 'b_submit' and method 'onSubmitClick'");
    target.b_submit = Utils.castView(view, R.id.b_submit, "field 'b_submit'", Button.class);
    view2131165207 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClick(Utils.castParam(p0, "doClick", 0, "onSubmitClick", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.b_cancel, "field 'b_cancel' and method 'onCancelClick'");
    target.b_cancel = Utils.castView(view, R.id.b_cancel, "field 'b_cancel'", Button.class);
    view2131165204 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick(Utils.castParam(p0, "doClick", 0, "onCancelClick", 0));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rl_main = null;
    target.b_submit = null;
    target.b_cancel = null;

    view2131165207.setOnClickListener(null);
    view2131165207 = null;
    view2131165204.setOnClickListener(null);
    view2131165204 = null;

    this.target = null;
  }
}
