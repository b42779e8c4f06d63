/*
 * Binds the three password fields of a dialog's view holder by looking each id up in a source
 * view, and clears them again on unbind; a missing view fails at bind time rather than on first
 * use.
 */
package com.obvivio.cn.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ChangePasswordDialog$ViewHolder_ViewBinding<T extends ChangePasswordDialog.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ChangePasswordDialog$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.et_password = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'et_password'", EditText.class);
    target.et_n_password = Utils.findRequiredViewAsType(source, R.id.et_n_password, "field 'et_n_password'", EditText.class);
    target.et_c_password = Utils.findRequiredViewAsType(source, R.id.et_c_password, "field 'et_c_password'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call, made after target was set to null below, throws instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.et_password = null;
    target.et_n_password = null;
    target.et_c_password = null;

    this.target = null;
  }
}
