/*
 * Edits one record: on open it loads the status choices and the record's current values from the
 * server into a form, and on submit it reads the form back, checks three required fields and posts
 * the result. onCreate binds the layout, then xPreloadViewData runs three ordered steps under a
 * blocking progress dialog: status list, record detail, dialog close. Form values travel through
 * GirlAttributeUiViewHolder, which copies between the views and a Girl object. Request bodies are
 * built by the X-prefixed classes and serialized with Moshi. Each failed request ends in
 * operationFailure, and a successful save closes the activity with RESULT_OK.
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
import com.obvivio.cn.app.data.Girl;
import com.obvivio.cn.app.lib.HttpOK;
import com.obvivio.cn.app.lib.Waterfall;
import com.obvivio.cn.app.lib.thirdparty.MaterialSpinner;
import com.squareup.moshi.Moshi;

import org.json.JSONException;
import org.json.JSONObject;

public class GirlDetailEditActivity extends BaseAppCompatActivity {
    /**
     * The same object as this, kept so the anonymous callbacks below can pass the activity where
     * their own this would be the callback.
     */
    public GirlDetailEditActivity self;
    /**
     * Bound in setControl before any request starts; both load callbacks and xSubmit read and
     * write the form through it.
     */
    public GirlAttributeUiViewHolder gvh;
    /**
     * Assigned only in xPreloadViewData and null before that, which is why operationFailure checks
     * it.
     */
    private MaterialDialog progressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        setControl();
    }
    
    private void setControl() {
        // The layout must be set first, because both bind calls search the activity's views and
        // throw on an id they cannot find.
        setContentView(R.layout.activity_girl_detail_edit);
        gvh = new GirlAttributeUiViewHolder();
        // The holder's fields live on a nested object, so it needs its own bind call; the
        // activity's own fields and click handlers come from the next call.
        ButterKnife.bind(gvh, this);
        ButterKnife.bind(this);
        
        // Started only after binding, since the step callbacks write into gvh's views.
        xPreloadViewData();
    }
    
    /**
     * Turns a list response into two parallel arrays, labels in r[0] and ids in r[1], sized by the
     * response's total rather than by the data array's length. Example: total 2 and data
     * [{r_name_chi:A, r_id:1}, {r_name_chi:B, r_id:2}] gives {{A, B}, {1, 2}}. A missing total
     * gives two empty arrays, and a missing name or id key gives an empty string in that slot.
     * Callers check that data is present before calling.
     */
    private String[][] makeKeyValueData(JSONObject jo) {
        int total = jo.optInt("total", 0);
        String [] labels = new String[total];
        String [] ids = new String[total];
        
        for (int i = 0; i < total ; i++) {
            String label = "";
            String id = "";

            // If total counts more entries than data holds, getJSONObject throws for the extra
            // indexes. Those slots then stay empty strings, so both arrays keep the length total
            // gave them.
            try {
                label = jo.optJSONArray("data").getJSONObject(i).optString("r_name_chi", "");
                id = jo.optJSONArray("data").getJSONObject(i).optString("r_id", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            labels[i] = label;
            ids[i] = id;
        }
        
        String[][] r = new String[2][];
        r[0] = labels;
        r[1] = ids;
        return r;
    }
    
    private void xPreloadViewData() {
        // Turns off HttpOK's own loading dialog while this progress dialog is up. The final step,
        // or operationFailure when a step fails, turns it back on.
        HttpOK.showLoadingDialog = false;
        progressDialog = new MaterialDialog.Builder(self)
                .title(AT.get("載入中"))
                .cancelable(false)
                .progress(true, 0)
                .show();
        
        // The steps are handed to Waterfall.job in this order, and each moves on only by calling
        // next. No shown step calls next on failure; it calls operationFailure instead.
        Waterfall.job(
                new Waterfall.WRunnable() {
                    @Override
                    public void run(final Runnable next, final Handler h) {
                        HttpOK.post(
                                self,
                                "/R-GIRL-STATUS-LIST",
                                new XAccessToken(Config.accesstoken(self)).toJsonString(),
                                new HttpOK.Complete() {
                                    @Override
                                    public void run(String s, JSONObject jo) {
                                        if (jo == null) {
                                            operationFailure(AT.get("無法連線到伺服器"));
                                            return;
                                        }

                                        if (jo.optString("result", "").equals("success") && jo.optJSONArray("data") != null) {
                                            // The status list is loaded before the record, so the
                                            // spinner already has its entries when loadFrom
                                            // selects the record's status id.
                                            gvh.setGirlStatusData(makeKeyValueData(jo));
                                            next.run();
                                        } else {
                                            operationFailure(jo.optString("error", ""));
                                        }
                                    }
                                }
                        );
                    }
                },
                new Waterfall.WRunnable() {
                    @Override
                    public void run(final Runnable next, final Handler h) {
                        // Wrapped so that next is reached only through xLoadGirlData's success
                        // path.
                        xLoadGirlData(new Runnable() {
                            @Override
                            public void run() { next.run(); }
                        });
                    }
                },
                new Waterfall.WRunnable() {
                    @Override
                    public void run(Runnable next, Handler h) {
                        // Reached only after both loads succeeded; on failure, operationFailure
                        // closes this same dialog.
                        progressDialog.dismiss();
                        HttpOK.showLoadingDialog = true;
                        next.run();
                    }
                }
        );
    }
    
    /**
     * Only rs[0] is shown in the form. The callback runs only after a successful load with at
     * least one record, so a failure stops whatever chain is waiting on it.
     */
    protected void xLoadGirlData(final Runnable callback) {
        HttpOK.post(
                self,
                "/R-GIRL-DETAIL",
                new XGirlDetail(
                        Config.accesstoken(self),
                        Config.girlId(self)
                            ).toJsonString(),
                new HttpOK.Complete() {
                    @Override
                    public void run(String s, JSONObject jo) {
                        if (jo == null) {
                            operationFailure(AT.get("無法連線到伺服器"));
                            return;
                        }

                        // A length above zero is required because rs[0] is read below. An empty
                        // list goes to operationFailure with whatever error text the response
                        // carries, which may be empty.
                        if (jo.optString("result", "").equals("success") && jo.optJSONArray("data") != null
                                && jo.optJSONArray("data").length() > 0) {
                            int total = jo.optJSONArray("data").length();
                            Girl[] rs = new Girl[total];

                            for (int i = 0; i < total ; i++) {
                                // Each entry is turned back into JSON text because
                                // Girl.fromJsonString takes a string.
                                rs[i] = Girl.fromJsonString(jo.optJSONArray("data").optJSONObject(i).toString());
                            }
                            gvh.loadFrom(rs[0]);
                            callback.run();
                        } else {
                            operationFailure(jo.optString("error", ""));
                        }
                    }
                }
        );
    }
    
    /**
     * A null err adds nothing to the message. An empty string still appends the blank line. A
     * failed load stops the preload chain, so its progress dialog is closed here.
     */
    public void operationFailure(String err) {
        if (progressDialog != null) progressDialog.dismiss();
        HttpOK.showLoadingDialog = true;
        new MaterialDialog.Builder(this)
                .title(AT.get("提示"))
                .content(AT.get("操作失敗") + (err != null ? "\n\n" + err : ""))
                .positiveText(AT.get("確定"))
                .show();
    }
    
    /**
     * Called only after the server confirmed the save; the toast is shown before finishSuccess
     * ends the activity.
     */
    public void operationSuccessExit() {
        Toast.makeText(this, AT.get("操作成功"), Toast.LENGTH_SHORT).show();
        finishSuccess();
    }
    
    /**
     * Checks name, then title, then status, and reports only the first empty one in a Snackbar on
     * rl_main. For example, with name and status both empty only the name message appears. Text
     * values come from loadTo, where EditText contents are never null.
     */
    protected boolean validateGirlData(Girl g) {
        if (g.s_nameChi.equals("")) {
            Snackbar.make(rl_main, AT.get("「簡稱(中)」不能留空"), Snackbar.LENGTH_LONG).show();
            return false;
        }
        if (g.s_titleChi.equals("")) {
            Snackbar.make(rl_main, AT.get("「名稱(中)」不能留空"), Snackbar.LENGTH_LONG).show();
            return false;
        }
        if (g.s_girlStatusId.equals("")) {
            Snackbar.make(rl_main, AT.get("「狀態」不能留空"), Snackbar.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
    
    /**
     * Builds a fresh Girl from the form, so only the fields that loadTo copies are sent, and the
     * id comes from Config rather than the form. Nothing is posted when validation fails.
     */
    protected void xSubmit() {
        Girl g = gvh.loadTo();
        g.s_id = Config.girlId(this);
        
        if (!validateGirlData(g)) return;
        
        HttpOK.post(
                this,
                "/R-GIRL-DETAIL-EDIT",
                new XSubmit(
                        Config.accesstoken(this),
                        g
                            ).toJsonString(),
                new HttpOK.Complete() {
                    @Override
                    public void run(String s, JSONObject jo) {
                        if (jo == null) {
                            operationFailure(AT.get("無法連線到伺服器"));
                            return;
                        }

                        // Any result other than success, including a missing result key, goes to
                        // operationFailure; only an explicit success closes the activity.
                        if (!jo.optString("result", "").equals("success")) {
                            operationFailure(jo.optString("error", ""));
                            return;
                        }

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
        finishCancel();
    }

    /**
     * Anchor view for the validation Snackbars.
     */
    @BindView(R.id.rl_main)
    public RelativeLayout rl_main;

    @BindView(R.id.b_submit)
    public Button b_submit;

    @BindView(R.id.b_cancel)
    public Button b_cancel;

    /**
     * Request body that carries only the access token. Moshi writes public fields under their own
     * names, so the key is r_accesstoken, and a null token leaves the key out.
     */
    public static class XAccessToken {
        public String r_accesstoken;
        
        public XAccessToken(String accesstoken) {
            r_accesstoken = accesstoken;
        }

        /**
         * The adapter is taken for this exact class, which is why each subclass overrides this
         * method: an XAccessToken adapter would write only the inherited token field.
         */
        public String toJsonString() {
            return new Moshi.Builder().build().adapter(XAccessToken.class).toJson(this);
        }
    }

    /**
     * Adds the record id, so the body has both r_accesstoken and r_girl_id keys.
     */
    public static class XGirlDetail extends XAccessToken {
        public String r_girl_id;
        public XGirlDetail(String accesstoken, String id) {
            super(accesstoken);
            r_girl_id = id;
        }

        @Override
        public String toJsonString() {
            return new Moshi.Builder().build().adapter(XGirlDetail.class).toJson(this);
        }
    }

    /**
     * Carries the whole Girl under r_girl_data, written by Moshi from that class's fields.
     */
    public static class XSubmit extends XAccessToken {
        public Girl r_girl_data;

        public XSubmit(String accesstoken, Girl d) {
            super(accesstoken);
            r_girl_data = d;
        }

        @Override
        public String toJsonString() {
            return new Moshi.Builder().build().adapter(XSubmit.class).toJson(this);
        }
    }

    /**
     * Groups the form's views so a Girl can be copied into them and read back; its fields are
     * filled by ButterKnife.bind(gvh, activity).
     */
    public static class GirlAttributeUiViewHolder {
        @BindView(R.id.et_title_chi)
        public EditText et_title_chi;

        @BindView(R.id.et_name_chi)
        public EditText et_name_chi;

        @BindView(R.id.et_tel_chi)
        public EditText et_tel_chi;

        @BindView(R.id.et_wechat_chi)
        public EditText et_wechat_chi;
        
        @BindView(R.id.et_working_hour_chi)
        public EditText et_working_hour_chi;
        
        @BindView(R.id.et_age)
        public EditText et_age;

        @BindView(R.id.et_height_cm)
        public EditText et_height_cm;
        
        @BindView(R.id.et_weight_kg)
        public EditText et_weight_kg;
        
        @BindView(R.id.et_birthplace_chi)
        public EditText et_birthplace_chi;
        
        @BindView(R.id.et_price)
        public EditText et_price;
        
        @BindView(R.id.et_size_breast)
        public EditText et_size_breast;
        
        @BindView(R.id.et_size_waist)
        public EditText et_size_waist;
        
        @BindView(R.id.et_size_hip)
        public EditText et_size_hip;
        
        @BindView(R.id.et_size_cup)
        public EditText et_size_cup;
        
        @BindView(R.id.et_remark_chi)
        public EditText et_remark_chi;
        
        @BindView(R.id.sp_site_id)
        public MaterialSpinner sp_site_id;
        
        @BindView(R.id.sp_girl_status_id)
        public MaterialSpinner sp_girl_status_id;
        

        
        /**
         * All fields stay null until the binding runs, so any method called before that throws
         * NullPointerException.
         */
        public GirlAttributeUiViewHolder() {
        }

        /**
         * kv is makeKeyValueData's result: labels shown in the spinner and ids at the same
         * indexes.
         */
        public void setGirlStatusData(String[][] kv) {
            sp_girl_status_id.setEntryData(kv[0], kv[1]);
        }

        private String getText(EditText et) {
            return et.getText().toString();
        }
        
        /**
         * Returns a new Girl holding the form's values; Girl fields the form does not cover keep
         * the defaults new Girl() gives them.
         */
        public Girl loadTo() {
            Girl g = new Girl();
            loadTo(g);
            return g;
        }
        
        /**
         * Text is copied as typed, so numeric fields such as age stay strings and an empty box
         * gives an empty string.
         */
        public void loadTo(Girl g) {
            g.s_nameChi = getText(et_name_chi);
            g.s_titleChi = getText(et_title_chi);
            g.s_price = getText(et_price);
            g.s_telChi = getText(et_tel_chi);
            g.s_wechatChi = getText(et_wechat_chi);
            g.s_age = getText(et_age);
            g.s_heightCm = getText(et_height_cm);
            g.s_weightKg = getText(et_weight_kg);
            g.s_sizeBreast = getText(et_size_breast);
            g.s_sizeWaist = getText(et_size_waist);
            g.s_sizeHip = getText(et_size_hip);
            g.s_sizeCup = getText(et_size_cup);
            g.s_remarkChi = getText(et_remark_chi);
            g.s_birthplaceChi = getText(et_birthplace_chi);
            g.s_workingHourChi = getText(et_working_hour_chi);
            g.s_girlStatusId = sp_girl_status_id.getSelectedValue();
        }

        /**
         * Copies values into the existing views. The status spinner is selected by id, so during
         * preload the status entries are loaded before this runs.
         */
        public void loadFrom(final Girl g) {
            et_name_chi.setText(g.s_nameChi);
            et_title_chi.setText(g.s_titleChi);
            et_price.setText(g.s_price);
            et_tel_chi.setText(g.s_telChi);
            et_wechat_chi.setText(g.s_wechatChi);
            et_age.setText(g.s_age);
            et_height_cm.setText(g.s_heightCm);
            et_weight_kg.setText(g.s_weightKg);
            et_size_breast.setText(g.s_sizeBreast);
            et_size_waist.setText(g.s_sizeWaist);
            et_size_hip.setText(g.s_sizeHip);
            et_size_cup.setText(g.s_sizeCup);
            et_remark_chi.setText(g.s_remarkChi);
            et_birthplace_chi.setText(g.s_birthplaceChi);
            et_working_hour_chi.setText(g.s_workingHourChi);
            sp_girl_status_id.setSelection(g.s_girlStatusId);
        }
    }

    /**
     * The result is set before finish so it reaches the activity that started this one for a
     * result.
     */
    public void finishSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    public void finishCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }


}
