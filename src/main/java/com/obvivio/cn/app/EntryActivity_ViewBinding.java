/*
 * Binds the login screen's two text fields, two buttons and version label from a source view, and
 * wires the buttons to the activity's click handlers through debouncing listeners, which drop
 * clicks that come too quickly one after another. The button views are kept so unbind can detach
 * their listeners; unbind then sets every field and the target to null, and a second call throws.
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

public class EntryActivity_ViewBinding<T extends EntryActivity> implements Unbinder {
  protected T target;

  private View bLoginView;

  private View bRegisterView;

  @UiThread
  public EntryActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.et_username = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'et_username'", EditText.class);
    target.et_password = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'et_password'", EditText.class);
    View view;
    // One lookup serves both the field and the click method, so its error message names both.
    view = Utils.findRequiredView(source, R.id.b_login, "field 'b_login' and method 'onLoginClick'");
    target.b_login = Utils.castView(view, R.id.b_login, "field 'b_login'", Button.class);
    bLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam checks that the clicked view is a Button before calling the handler.
        target.onLoginClick(Utils.<Button>castParam(p0, "doClick", 0, "onLoginClick", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.b_register, "field 'b_register' and method 'onRegisterClick'");
    target.b_register = Utils.castView(view, R.id.b_register, "field 'b_register'", Button.class);
    bRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClick(Utils.<Button>castParam(p0, "doClick", 0, "onRegisterClick", 0));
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
    target.et_password = null;
    target.b_login = null;
    target.b_register = null;
    target.tv_version = null;

    // Removing the listeners stops the views from holding a reference that reaches the activity
    // after unbind.
    bLoginView.setOnClickListener(null);
    bLoginView = null;
    bRegisterView.setOnClickListener(null);
    bRegisterView = null;

    this.target = null;
  }
}
