/*
 * Registration screen where the user types a username twice. On submit the two entries are
 * compared locally, and then the username alone is posted as JSON to /R-REGISTER. The reply's
 * result field decides between the operationSuccess and operationFailure dialogs, whose text
 * passes through AT.get. The screen stays open after either dialog, and only the back button
 * finishes it.
 */
package com.obvivio.cn.app;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obvivio.cn.app.component.BaseAppCompatActivity;
import com.obvivio.cn.app.data.AT;
import com.obvivio.cn.app.lib.HttpOK;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import org.json.JSONObject;

public class RegisterActivity extends BaseAppCompatActivity {

    @BindView(R.id.et_username) public EditText et_username;
    @BindView(R.id.et_cusername) public EditText et_cusername;

    @BindView(R.id.b_back) public Button b_back;
    @BindView(R.id.b_register) public Button b_register;

    @BindView(R.id.tv_version) public TextView tv_version;


    /**
     * The same object as this; it is set before setControl so that ButterKnife.bind(self) receives
     * it.
     */
    private RegisterActivity self;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        setControl();
    }

    private void setControl() {
        setContentView(R.layout.activity_register);
        ButterKnife.bind(self);

        // Shows the version name and code joined by a hyphen, for example 1.2-7.
        tv_version.setText(BuildConfig.VERSION_NAME + "-" + BuildConfig.VERSION_CODE);
    }

    @OnClick(R.id.b_back)
    public void onBackClick(Button b) {
        this.finish();
    }

    @OnClick(R.id.b_register)
    public void onRegisterClick(Button b) {
        xRegister();
    }


    private void xRegister() {
        String username = et_username.getText().toString();
        String cusername = et_cusername.getText().toString();
        if(!username.equals(cusername)) {
            this.operationFailure(AT.get("電郵地址和確認電郵地址不符"));
            return;
        }

        // Only the first field's value is sent, serialised by XRegister into a JSON object with
        // the single key r_username.
        HttpOK.post(this, "/R-REGISTER", new XRegister(username).toJsonString(), new HttpOK.Complete() {
            @Override
            public void run(String body, JSONObject result) {
                // A null result covers every failure without JSON, and the body argument is
                // ignored.
                if(result == null) {
                    operationFailure(AT.get("無法連線到伺服器"));
                    return;
                }

                // Anything other than the exact string "success", including a missing field, is a
                // failure; a missing error field becomes an empty string before it goes through
                // AT.get.
                boolean success = result.optString("result", "").equals("success");
                if(!success) {
                    operationFailure(AT.get(result.optString("error", "")));
                    return;
                }

                operationSuccess(AT.get("EMAIL_SENT"));
            }
        });
    }

    public void operationSuccess(final String detail) {
        // A non-null detail is added after a blank line below the fixed heading; a null detail
        // shows the heading alone. operationFailure builds its dialog the same way.
        new MaterialDialog.Builder(this)
                .title(AT.get("提示"))
                .content(AT.get("操作成功") + (detail != null ? "\n\n" + detail : ""))
                .positiveText(AT.get("確定"))
                .show();
    }

    public void operationFailure(final String detail) {
        new MaterialDialog.Builder(this)
                .title(AT.get("提示"))
                .content(AT.get("操作失敗") + (detail != null ? "\n\n" + detail : ""))
                .positiveText(AT.get("確定"))
                .show();
    }

    /**
     * Moshi serialises the public field by its name, so renaming r_username changes the JSON key
     * the server receives.
     */
    public static class XRegister {

        public String r_username;

        public XRegister(String username) {
            this.r_username = username;
        }

        public String toJsonString() {
            Moshi moshi = new Moshi.Builder()
                    .build();
            JsonAdapter<XRegister> adapter = moshi.adapter(XRegister.class);

            return adapter.toJson(this);
        }

    }

}
