/*
 * Fills the seventeen view fields of a GirlDetailEditActivity.GirlAttributeUiViewHolder from a
 * view tree, and later clears them. The constructor looks up each id under source and assigns the
 * view to the holder. unbind nulls the same fields and drops target, so an instance can be unbound
 * only once. The activity reaches this class through ButterKnife.bind(gvh, this) after
 * setContentView, so the ids resolve against the activity's layout.
 */
package com.obvivio.cn.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvivio.cn.app.lib.thirdparty.MaterialSpinner;

public class GirlDetailEditActivity$GirlAttributeUiViewHolder_ViewBinding<T extends GirlDetailEditActivity.GirlAttributeUiViewHolder> implements Unbinder {
  /**
   * Set only between construction and unbind; null afterwards marks the binding as cleared.
   */
  protected T target;

  @UiThread
  public GirlDetailEditActivity$GirlAttributeUiViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException when the id is missing under source or the view is
    // not of the given class, and the quoted field text goes into that message. A layout without
    // any one of these ids therefore fails here, before the holder is used.
    target.et_title_chi = Utils.findRequiredViewAsType(source, R.id.et_title_chi, "field 'et_title_chi'", EditText.class);
    target.et_name_chi = Utils.findRequiredViewAsType(source, R.id.et_name_chi, "field 'et_name_chi'", EditText.class);
    target.et_tel_chi = Utils.findRequiredViewAsType(source, R.id.et_tel_chi, "field 'et_tel_chi'", EditText.class);
    target.et_wechat_chi = Utils.findRequiredViewAsType(source, R.id.et_wechat_chi, "field 'et_wechat_chi'", EditText.class);
    target.et_working_hour_chi = Utils.findRequiredViewAsType(source, R.id.et_working_hour_chi, "field 'et_working_hour_chi'", EditText.class);
    target.et_age = Utils.findRequiredViewAsType(source, R.id.et_age, "field 'et_age'", EditText.class);
    target.et_height_cm = Utils.findRequiredViewAsType(source, R.id.et_height_cm, "field 'et_height_cm'", EditText.class);
    target.et_weight_kg = Utils.findRequiredViewAsType(source, R.id.et_weight_kg, "field 'et_weight_kg'", EditText.class);
    target.et_birthplace_chi = Utils.findRequiredViewAsType(source, R.id.et_birthplace_chi, "field 'et_birthplace_chi'", EditText.class);
    target.et_price = Utils.findRequiredViewAsType(source, R.id.et_price, "field 'et_price'", EditText.class);
    target.et_size_breast = Utils.findRequiredViewAsType(source, R.id.et_size_breast, "field 'et_size_breast'", EditText.class);
    target.et_size_waist = Utils.findRequiredViewAsType(source, R.id.et_size_waist, "field 'et_size_waist'", EditText.class);
    target.et_size_hip = Utils.findRequiredViewAsType(source, R.id.et_size_hip, "field 'et_size_hip'", EditText.class);
    target.et_size_cup = Utils.findRequiredViewAsType(source, R.id.et_size_cup, "field 'et_size_cup'", EditText.class);
    target.et_remark_chi = Utils.findRequiredViewAsType(source, R.id.et_remark_chi, "field 'et_remark_chi'", EditText.class);
    target.sp_site_id = Utils.findRequiredViewAsType(source, R.id.sp_site_id, "field 'sp_site_id'", MaterialSpinner.class);
    target.sp_girl_status_id = Utils.findRequiredViewAsType(source, R.id.sp_girl_status_id, "field 'sp_girl_status_id'", MaterialSpinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After this, holder methods that touch these fields, such as loadTo or loadFrom, throw
    // NullPointerException.
    target.et_title_chi = null;
    target.et_name_chi = null;
    target.et_tel_chi = null;
    target.et_wechat_chi = null;
    target.et_working_hour_chi = null;
    target.et_age = null;
    target.et_height_cm = null;
    target.et_weight_kg = null;
    target.et_birthplace_chi = null;
    target.et_price = null;
    target.et_size_breast = null;
    target.et_size_waist = null;
    target.et_size_hip = null;
    target.et_size_cup = null;
    target.et_remark_chi = null;
    target.sp_site_id = null;
    target.sp_girl_status_id = null;

    this.target = null;
  }
}
