/*
 * Reuses SiteDetailEditActivity's request bodies: XSiteDetail, holding the access token and site
 * id, asks /R-SITE-DETAIL for the record, and XSubmit, which adds r_remark_chi, posts the field's
 * text to /R-SITE-REMARK-EDIT. The load runs once in onCreate and its answer fills et_remark_chi,
 * while submit sends whatever the field holds when pressed. Every failure path, a null answer
 * included, shows operationFailure's dialog and leaves the screen open.
 */
package com.obvivio.cn.app;

import android.os.Bundle;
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
import com.squareup.moshi.Moshi;

import org.json.JSONObject;

/**
 * Edits the remark of the site with id Config.siteId: loads it, posts the edited text and finishes
 * with RESULT_OK; cancel finishes with RESULT_CANCELED.
 */
public class SiteDescriptionEditActivity extends BaseAppCompatActivity {
    @BindView(R.id.rl_main) public RelativeLayout rl_main;
    @BindView(R.id.b_submit) public Button b_submit;
    @BindView(R.id.b_cancel) public Button b_cancel;
    public EditText et_remark_chi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_description_edit);
        ButterKnife.bind(this);
        // Looked up by hand instead of through @BindView; it has to be set before xLoadRemark,
        // whose callback writes into it.
        et_remark_chi = findViewById(R.id.et_remark_chi);
        xLoadRemark();
    }

    private void xLoadRemark() {
        HttpOK.post(this, "/R-SITE-DETAIL", new SiteDetailEditActivity.XSiteDetail(Config.accesstoken(this), Config.siteId(this)).toJsonString(), new HttpOK.Complete() {
            @Override
            public void run(String s, JSONObject jo) {
                // A null JSONObject gets a fixed message, since there is no server error text to
                // show.
                if (jo == null) {
                    operationFailure(AT.get("無法連線到伺服器"));
                    return;
                }
                if (jo.optString("result", "").equals("success") && jo.optJSONArray("data") != null) {
                    // Only the first element of data is read, and the form shows its s_remarkChi.
                    Site site = Site.fromJsonString(jo.optJSONArray("data").optJSONObject(0).toString());
                    et_remark_chi.setText(site.s_remarkChi);
                } else {
                    operationFailure(jo.optString("error", ""));
                }
            }
        });
    }

    @OnClick(R.id.b_submit)
    public void onSubmitClick(final Button b) {
        // The site id is read from Config again, not taken from the loaded record.
        XSubmit data = new XSubmit(Config.accesstoken(this), Config.siteId(this), et_remark_chi.getText().toString());
        HttpOK.post(this, "/R-SITE-REMARK-EDIT", data.toJsonString(), new HttpOK.Complete() {
            @Override
            public void run(String s, JSONObject jo) {
                if (jo == null) {
                    operationFailure(AT.get("無法連線到伺服器"));
                    return;
                }
                if (!jo.optString("result", "").equals("success")) {
                    operationFailure(jo.optString("error", ""));
                    return;
                }
                Toast.makeText(SiteDescriptionEditActivity.this, AT.get("操作成功"), Toast.LENGTH_SHORT).show();
                // RESULT_OK is set only here, after the server answered success.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @OnClick(R.id.b_cancel)
    public void onCancelClick(final Button b) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Appends err after a blank line whenever it is non-null, so an empty err still adds the blank
     * line.
     */
    public void operationFailure(String err) {
        new MaterialDialog.Builder(this)
                .title(AT.get("提示"))
                .content(AT.get("操作失敗") + (err != null ? "\n\n" + err : ""))
                .positiveText(AT.get("確定"))
                .show();
    }

    /**
     * Extends XSiteDetail, so its JSON holds r_accesstoken, r_site_id and r_remark_chi;
     * toJsonString is overridden to build the adapter for XSubmit, since an XSiteDetail adapter
     * would leave out r_remark_chi.
     */
    public static class XSubmit extends SiteDetailEditActivity.XSiteDetail {
        public String r_remark_chi;

        public XSubmit(String accesstoken, String siteId, String remark) {
            super(accesstoken, siteId);
            r_remark_chi = remark;
        }

        @Override
        public String toJsonString() {
            return new Moshi.Builder().build().adapter(XSubmit.class).toJson(this);
        }
    }
}
