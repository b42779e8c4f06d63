/*
 * Connects RegisterActivity's layout to its fields. The constructor finds both text fields, the
 * two buttons and the version label and stores each one in the target. It then attaches debouncing
 * listeners that forward clicks to onBackClick or onRegisterClick. unbind clears every field,
 * detaches both listeners and nulls target, so a second call throws.
 */
package com.obvivio.cn.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegisterActivity_ViewBinding<T extends RegisterActivity> implements Unbinder {
  protected T target;

  /**
   * view2131165203 holds the back button and view2131165206 the register button, kept only so that
   * unbind can remove their listeners.
   */
  private View view2131165203;

  private View view2131165206;

  @UiThread
  public RegisterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.et_username = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'et_username'", EditText.class);
    target.et_cusername = Utils.findRequiredViewAsType(source, R.id.et_cusername, "field 'et_cusername'", EditText.class);
    view = Utils.findRequiredView(source, R.id.b_back, "field 'b_back' and method 'onBackClick'");
    target.b_back = Utils.castView(view, R.id.b_back, "field 'b_back'", Button.class);
    view2131165203 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked View to the Button parameter the handler declares, and it
        // throws if that view is not a Button.
        target.onBackClick(Utils.castParam(p0, "doClick", 0, "onBackClick", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.b_register, "field 'b_register' and method 'onRegisterClick'");
    target.b_register = Utils.castView(view, R.id.b_register, "field 'b_register'", Button.class);
    view2131165206 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClick(Utils.castParam(p0, "doClick", 0, "onRegisterClick", 0));
      }
    });
    target.tv_version = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tv_version'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.et_username = null;
    target.et_cusername = null;
    target.b_back = null;
    target.b_register = null;
    target.tv_version = null;

    view2131165203.setOnClickListener(null);
    view2131165203 = null;
    view2131165206.setOnClickListener(null);
    view2131165206 = null;

    this.target = null;
  }
}
