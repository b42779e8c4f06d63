/*
 * Fills eleven fields of the holder, eight EditTexts and three MaterialSpinners, and clears them
 * again in unbind. SiteDetailEditActivity reaches it through ButterKnife.bind(svh, this), so the
 * ids are looked up in the activity's window rather than in a separate item view. The holder stays
 * referenced in target until unbind, the only method that releases it.
 */
package com.obvivio.cn.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvivio.cn.app.lib.thirdparty.MaterialSpinner;

/**
 * Binds the holder's form fields. Each lookup is required, so a missing id or a view of the wrong
 * type throws here instead of leaving a null field.
 */
public class SiteDetailEditActivity$SiteAttributeUiViewHolder_ViewBinding<T extends SiteDetailEditActivity.SiteAttributeUiViewHolder> implements Unbinder {
  protected T target;

  /**
   * Must run on the main thread after the layout is set, since every lookup expects its view to
   * exist already.
   */
  @UiThread
  public SiteDetailEditActivity$SiteAttributeUiViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.et_title_chi = Utils.findRequiredViewAsType(source, R.id.et_title_chi, "field 'et_title_chi'", EditText.class);
    target.et_name_chi = Utils.findRequiredViewAsType(source, R.id.et_name_chi, "field 'et_name_chi'", EditText.class);
    target.et_name_chi_short = Utils.findRequiredViewAsType(source, R.id.et_name_chi_short, "field 'et_name_chi_short'", EditText.class);
    target.et_address_chi = Utils.findRequiredViewAsType(source, R.id.et_address_chi, "field 'et_address_chi'", EditText.class);
    target.et_contact_chi = Utils.findRequiredViewAsType(source, R.id.et_contact_chi, "field 'et_contact_chi'", EditText.class);
    target.et_wechat_chi = Utils.findRequiredViewAsType(source, R.id.et_wechat_chi, "field 'et_wechat_chi'", EditText.class);
    target.et_consume_chi = Utils.findRequiredViewAsType(source, R.id.et_consume_chi, "field 'et_consume_chi'", EditText.class);
    target.et_open_hour_chi = Utils.findRequiredViewAsType(source, R.id.et_open_hour_chi, "field 'et_open_hour_chi'", EditText.class);
    target.sp_site_status_id = Utils.findRequiredViewAsType(source, R.id.sp_site_status_id, "field 'sp_site_status_id'", MaterialSpinner.class);
    target.sp_location_id = Utils.findRequiredViewAsType(source, R.id.sp_location_id, "field 'sp_location_id'", MaterialSpinner.class);
    target.sp_girl_type_id = Utils.findRequiredViewAsType(source, R.id.sp_girl_type_id, "field 'sp_girl_type_id'", MaterialSpinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second call, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Dropping each view reference means the holder no longer keeps the layout's views after
    // unbinding.
    target.et_title_chi = null;
    target.et_name_chi = null;
    target.et_name_chi_short = null;
    target.et_address_chi = null;
    target.et_contact_chi = null;
    target.et_wechat_chi = null;
    target.et_consume_chi = null;
    target.et_open_hour_chi = null;
    target.sp_site_status_id = null;
    target.sp_location_id = null;
    target.sp_girl_type_id = null;

    // Clearing target last is what arms the check above for any later call.
    this.target = null;
  }
}
