/*
 * Loading is one Waterfall chain: xLoadList for the status, location and girl type endpoints, then
 * xLoadSiteData, then a step that closes progressDialog, each step letting the following one run
 * by calling its next Runnable. Saving goes from xSubmit through svh.loadTo and validateSiteData
 * to /R-SITE-DETAIL-EDIT, and a success answer ends in finishSuccess. The form's views live in
 * svh, while progressDialog and the static HttpOK.showLoadingDialog flag are shared by the chain
 * and operationFailure, which is where every failed request ends.
 */
package com.obvivio.cn.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obvivio.cn.app.component.BaseAppCompatActivity;
import com.obvivio.cn.app.data.AT;
import com.obvivio.cn.app.data.Config;
import com.obvivio.cn.app.data.Site;
import com.obvivio.cn.app.lib.HttpOK;
import com.obvivio.cn.app.lib.Waterfall;
import com.obvivio.cn.app.lib.thirdparty.MaterialSpinner;
import com.squareup.moshi.Moshi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edit screen for one Site record, the site twin of GirlDetailEditActivity. It loads the status,
 * location and girl type lists, then the record with id Config.siteId, fills the form, and posts
 * the edited record back. It finishes with RESULT_OK after a successful save and RESULT_CANCELED
 * from the cancel button.
 */
public class SiteDetailEditActivity extends BaseAppCompatActivity {
    /**
     * Points at this activity so the anonymous callbacks below can pass it as a context, where
     * this would mean the callback object.
     */
    public SiteDetailEditActivity self;
    /**
     * Created in setControl before any request, and read by every load and submit step.
     */
    public SiteAttributeUiViewHolder svh;
    /**
     * Null until xPreloadViewData shows it, which is why operationFailure checks it first.
     */
    private MaterialDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before setControl, since the preload it starts passes self to HttpOK.
        self = this;
        setControl();
    }

    private void setControl() {
        setContentView(R.layout.activity_site_detail_edit);
        svh = new SiteAttributeUiViewHolder();
        // The holder is bound against the activity's views after setContentView, because the
        // preload steps reach its spinners right away; the next line then binds the activity's own
        // fields and click handlers.
        ButterKnife.bind(svh, this);
        ButterKnife.bind(this);

        xPreloadViewData();
    }

    /**
     * Returns {labels, ids}, each sized by the response's "total", as in GirlDetailEditActivity.
     */
    private String[][] makeKeyValueData(JSONObject jo) {
        // A missing total gives 0 and both arrays are empty. If total is larger than data,
        // getJSONObject throws for the missing rows and the catch leaves them as empty strings:
        // total 3 with two entries gives labels {a, b, ""}.
        int total = jo.optInt("total", 0);
        String [] labels = new String[total];
        String [] ids = new String[total];

        for (int i = 0; i < total ; i++) {
            String label = "";
            String id = "";

            try {
                label = jo.optJSONArray("data").getJSONObject(i).optString("r_name_chi", "");
                id = jo.optJSONArray("data").getJSONObject(i).optString("r_id", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            labels[i] = label;
            ids[i] = id;
        }

        // Row 0 holds the labels shown in the spinner, row 1 the ids stored in the Site.
        String[][] r = new String[2][];
        r[0] = labels;
        r[1] = ids;
        return r;
    }

    /**
     * One Waterfall step that loads a lookup list into the given spinner and moves on only on
     * success.
     */
    private Waterfall.WRunnable xLoadList(final String url, final MaterialSpinner spinner) {
        return new Waterfall.WRunnable() {
            @Override
            public void run(final Runnable next, final Handler h) {
                // The list requests send only the access token.
                HttpOK.post(
                        self,
                        url,
                        new XAccessToken(Config.accesstoken(self)).toJsonString(),
                        new HttpOK.Complete() {
                            @Override
                            public void run(String s, JSONObject jo) {
                                // A null answer gets a fixed message rather than server text.
                                if (jo == null) {
                                    operationFailure(AT.get("無法連線到伺服器"));
                                    return;
                                }

                                // Both a success result and a data array are needed; a data array
                                // with total 0 still continues, leaving that spinner with no
                                // entries.
                                if (jo.optString("result", "").equals("success") && jo.optJSONArray("data") != null) {
                                    String[][] kv = makeKeyValueData(jo);
                                    // Labels and ids are passed together, so each label keeps the
                                    // id at the same index.
                                    spinner.setEntryData(kv[0], kv[1]);
                                    next.run();
                                } else {
                                    operationFailure(jo.optString("error", ""));
                                }
                            }
                        }
                );
            }
        };
    }

    private void xPreloadViewData() {
        // While progressDialog covers the whole chain the shared showLoadingDialog flag is off;
        // the last step and operationFailure turn it back on.
        HttpOK.showLoadingDialog = false;
        // Not cancelable, so the user cannot close it with back or by touching outside while the
        // chain runs.
        progressDialog = new MaterialDialog.Builder(self)
                .title(AT.get("載入中"))
                .cancelable(false)
                .progress(true, 0)
                .show();

        // The lists are loaded before the record so the spinners have entries when loadFrom
        // selects the record's ids.
        Waterfall.job(
                xLoadList("/R-SITE-STATUS-LIST", svh.sp_site_status_id),
                xLoadList("/R-LOCATION-LIST", svh.sp_location_id),
                xLoadList("/R-GIRL-TYPE-LIST", svh.sp_girl_type_id),
                new Waterfall.WRunnable() {
                    @Override
                    public void run(final Runnable next, final Handler h) {
                        // xLoadSiteData takes a plain Runnable, so next is wrapped; it runs only
                        // after loadFrom has filled the form.
                        xLoadSiteData(new Runnable() {
                            @Override
                            public void run() { next.run(); }
                        });
                    }
                },
                new Waterfall.WRunnable() {
                    @Override
                    public void run(Runnable next, Handler h) {
                        // Reached only when all four requests before it succeeded.
                        progressDialog.dismiss();
                        HttpOK.showLoadingDialog = true;
                        next.run();
                    }
                }
        );
    }

    /**
     * The callback runs only after a successful load with a record, so a failure stops the chain
     * waiting on it.
     */
    protected void xLoadSiteData(final Runnable callback) {
        HttpOK.post(
                self,
                "/R-SITE-DETAIL",
                new XSiteDetail(
                        Config.accesstoken(self),
                        Config.siteId(self)
                            ).toJsonString(),
                new HttpOK.Complete() {
                    @Override
                    public void run(String s, JSONObject jo) {
                        if (jo == null) {
                            operationFailure(AT.get("無法連線到伺服器"));
                            return;
                        }

                        // Besides success, data must hold at least one element, since the record
                        // is its first element.
                        if (jo.optString("result", "").equals("success") && jo.optJSONArray("data") != null
                                && jo.optJSONArray("data").length() > 0) {
                            // Parses that first element into a Site and writes it into the form.
                            svh.loadFrom(Site.fromJsonString(jo.optJSONArray("data").optJSONObject(0).toString()));
                            callback.run();
                        } else {
                            operationFailure(jo.optString("error", ""));
                        }
                    }
                }
        );
    }

    /**
     * A failed load stops the preload chain, so its progress dialog is closed here.
     */
    public void operationFailure(String err) {
        if (progressDialog != null) progressDialog.dismiss();
        // Restores the flag here, since the chain's last step, which would restore it, never runs
        // after a failure.
        HttpOK.showLoadingDialog = true;
        new MaterialDialog.Builder(this)
                .title(AT.get("提示"))
                .content(AT.get("操作失敗") + (err != null ? "\n\n" + err : ""))
                .positiveText(AT.get("確定"))
                .show();
    }

    /**
     * Shows a short toast and finishes with RESULT_OK; called only from the submit callback.
     */
    public void operationSuccessExit() {
        Toast.makeText(this, AT.get("操作成功"), Toast.LENGTH_SHORT).show();
        finishSuccess();
    }

    /**
     * The checks run in order, and only the first failure is shown, anchored on rl_main.
     */
    protected boolean validateSiteData(Site s) {
        // For example, an empty short name and an empty location show only the short-name message.
        if (s.s_nameChiShort.equals("")) {
            Snackbar.make(rl_main, AT.get("「簡稱(中)」不能留空"), Snackbar.LENGTH_LONG).show();
            return false;
        }
        if (s.s_nameChi.equals("")) {
            Snackbar.make(rl_main, AT.get("「名稱(中)」不能留空"), Snackbar.LENGTH_LONG).show();
            return false;
        }
        if (s.s_girlTypeId.equals("")) {
            Snackbar.make(rl_main, AT.get("「種類」不能留空"), Snackbar.LENGTH_LONG).show();
            return false;
        }
        if (s.s_locationId.equals("")) {
            Snackbar.make(rl_main, AT.get("「地區」不能留空"), Snackbar.LENGTH_LONG).show();
            return false;
        }
        if (s.s_siteStatusId.equals("")) {
            Snackbar.make(rl_main, AT.get("「狀態」不能留空"), Snackbar.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    protected void xSubmit() {
        // The form has no id field, so the id is set from Config before validation and posting.
        Site s = svh.loadTo();
        s.s_id = Config.siteId(this);

        // On a failed check nothing is posted and the screen stays open.
        if (!validateSiteData(s)) return;

        // Posts the token and the whole Site, nested under r_site_data.
        HttpOK.post(
                this,
                "/R-SITE-DETAIL-EDIT",
                new XSubmit(
                        Config.accesstoken(this),
                        s
                            ).toJsonString(),
                new HttpOK.Complete() {
                    @Override
                    public void run(String str, JSONObject jo) {
                        if (jo == null) {
                            operationFailure(AT.get("無法連線到伺服器"));
                            return;
                        }

                        if (!jo.optString("result", "").equals("success")) {
                            operationFailure(jo.optString("error", ""));
                            return;
                        }

                        // Only a success result leaves the screen; errors keep the edits in the
                        // form.
                        operationSuccessExit();
                    }
                }
        );
    }

    @OnClick(R.id.b_submit)
    public void onSubmitClick(final Button b) {
        xSubmit();
    }

    @OnClick(R.id.b_cancel)
    public void onCancelClick(final Button b) {
        // Cancel sends no request and discards the edits.
        finishCancel();
    }

    /**
     * rl_main is the anchor for validateSiteData's Snackbar messages.
     */
    @BindView(R.id.rl_main)
    public RelativeLayout rl_main;

    @BindView(R.id.b_submit)
    public Button b_submit;

    @BindView(R.id.b_cancel)
    public Button b_cancel;

    /**
     * Request bodies are serialized by Moshi from the public fields, so the field names are the
     * JSON keys.
     */
    public static class XAccessToken {
        public String r_accesstoken;

        public XAccessToken(String accesstoken) {
            r_accesstoken = accesstoken;
        }

        public String toJsonString() {
            // Builds a new Moshi instance and adapter on each call; only XAccessToken's own field
            // is written.
            return new Moshi.Builder().build().adapter(XAccessToken.class).toJson(this);
        }
    }

    /**
     * Adds the site id; its own toJsonString override makes Moshi emit r_site_id as well, giving
     * the keys r_accesstoken and r_site_id.
     */
    public static class XSiteDetail extends XAccessToken {
        public String r_site_id;
        public XSiteDetail(String accesstoken, String id) {
            super(accesstoken);
            r_site_id = id;
        }

        @Override
        public String toJsonString() {
            return new Moshi.Builder().build().adapter(XSiteDetail.class).toJson(this);
        }
    }

    /**
     * Moshi writes the Site as a nested object under r_site_data.
     */
    public static class XSubmit extends XAccessToken {
        public Site r_site_data;

        public XSubmit(String accesstoken, Site d) {
            super(accesstoken);
            r_site_data = d;
        }

        @Override
        public String toJsonString() {
            return new Moshi.Builder().build().adapter(XSubmit.class).toJson(this);
        }
    }

    /**
     * Holds the form fields, which are bound from the activity's layout.
     */
    public static class SiteAttributeUiViewHolder {
        @BindView(R.id.et_title_chi)
        public EditText et_title_chi;

        @BindView(R.id.et_name_chi)
        public EditText et_name_chi;

        @BindView(R.id.et_name_chi_short)
        public EditText et_name_chi_short;

        @BindView(R.id.et_address_chi)
        public EditText et_address_chi;

        @BindView(R.id.et_contact_chi)
        public EditText et_contact_chi;

        @BindView(R.id.et_wechat_chi)
        public EditText et_wechat_chi;

        @BindView(R.id.et_consume_chi)
        public EditText et_consume_chi;

        @BindView(R.id.et_open_hour_chi)
        public EditText et_open_hour_chi;

        @BindView(R.id.sp_site_status_id)
        public MaterialSpinner sp_site_status_id;

        @BindView(R.id.sp_location_id)
        public MaterialSpinner sp_location_id;

        @BindView(R.id.sp_girl_type_id)
        public MaterialSpinner sp_girl_type_id;

        public SiteAttributeUiViewHolder() {
        }

        /**
         * Returns the text as typed, without trimming, so a field of spaces is not empty to
         * validateSiteData.
         */
        private String getText(EditText et) {
            return et.getText().toString();
        }

        /**
         * loadTo does not set s_id; xSubmit fills it in afterwards.
         */
        public Site loadTo() {
            Site s = new Site();
            loadTo(s);
            return s;
        }

        /**
         * Copies each text field exactly as typed; the three ids are the selected spinner values.
         */
        public void loadTo(Site s) {
            s.s_titleChi = getText(et_title_chi);
            s.s_nameChi = getText(et_name_chi);
            s.s_nameChiShort = getText(et_name_chi_short);
            s.s_addressChi = getText(et_address_chi);
            s.s_contactChi = getText(et_contact_chi);
            s.s_wechatChi = getText(et_wechat_chi);
            s.s_consumeChi = getText(et_consume_chi);
            s.s_openHourChi = getText(et_open_hour_chi);
            s.s_siteStatusId = sp_site_status_id.getSelectedValue();
            s.s_locationId = sp_location_id.getSelectedValue();
            s.s_girlTypeId = sp_girl_type_id.getSelectedValue();
        }

        /**
         * Selects by id, so the spinners' entries must already be set.
         */
        public void loadFrom(final Site s) {
            et_title_chi.setText(s.s_titleChi);
            et_name_chi.setText(s.s_nameChi);
            et_name_chi_short.setText(s.s_nameChiShort);
            et_address_chi.setText(s.s_addressChi);
            et_contact_chi.setText(s.s_contactChi);
            et_wechat_chi.setText(s.s_wechatChi);
            et_consume_chi.setText(s.s_consumeChi);
            et_open_hour_chi.setText(s.s_openHourChi);
            sp_site_status_id.setSelection(s.s_siteStatusId);
            sp_location_id.setSelection(s.s_locationId);
            sp_girl_type_id.setSelection(s.s_girlTypeId);
        }
    }

    /**
     * Used after a successful save, so the caller sees RESULT_OK.
     */
    public void finishSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Used by the cancel button, so the caller sees RESULT_CANCELED.
     */
    public void finishCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
