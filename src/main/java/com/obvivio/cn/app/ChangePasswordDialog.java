/*
 * Builds a change-password dialog with a custom layout whose positive button checks the three
 * entered passwords and, when they pass, posts the current and new password with the stored access
 * token to the server. The server's JSON reply picks either success, which shows a toast and
 * dismisses the shown dialog, or failure, which opens a separate message dialog. The dialog must
 * be shown through this class's show so the dismiss on success has a dialog to act on.
 */
package com.obvivio.cn.app;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obvivio.cn.app.data.AT;
import com.obvivio.cn.app.data.Config;
import com.obvivio.cn.app.lib.HttpOK;
import com.squareup.moshi.Moshi;

import org.json.JSONObject;

public class ChangePasswordDialog extends MaterialDialog.Builder {
	private MaterialDialog instance;
	public ChangePasswordDialog(Context context) {
		super(context);

		title(AT.get("變更密碼"));
		customView(R.layout.dialog_change_password, true);
		positiveText(AT.get("變更"));
		negativeText(AT.get("返回"));

		onPositive(new MaterialDialog.SingleButtonCallback() {
			// Views are bound lazily on the first click and reused for later clicks of the same
			// dialog.
			private ViewHolder vh;
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				if (vh == null) {
					vh = new ViewHolder();
					ButterKnife.bind(vh, dialog);
				}

				// Checks run in order and the first match wins; because the next branch requires
				// the new password and its confirmation to match, comparing the current password
				// with the confirmation rejects a new password equal to the current one. If all
				// three fields are empty, this first branch fires.
				if (vh.et_password.getText().toString().equals(vh.et_c_password.getText().toString())) {
					Toast.makeText(context, AT.get("新密碼不能和現時密碼相同"), Toast.LENGTH_SHORT).show();
				} else if (!vh.et_n_password.getText().toString().equals(vh.et_c_password.getText().toString())) {
					Toast.makeText(context, AT.get("新密碼及確認新密碼不符"), Toast.LENGTH_SHORT).show();
				} else if (vh.et_n_password.getText().toString().equals("")) {
					Toast.makeText(context, AT.get("新密碼不能留空"), Toast.LENGTH_SHORT).show();
				} else {
					xChangePassword(vh.et_password.getText().toString(), vh.et_n_password.getText().toString());
				}
			}
		});
	}

	@Override
	public MaterialDialog show() {
		// Keeps the built dialog so operationSuccess can dismiss it.
		instance = super.show();
		return instance;
	}

	static public class ViewHolder {
		@BindView(R.id.et_password)		public EditText et_password;
		@BindView(R.id.et_n_password)	public EditText et_n_password;
		@BindView(R.id.et_c_password)	public EditText et_c_password;
	}


	static public class XChangePassword {
		public String r_accesstoken;
		public String r_password;
		public String r_new_password; 

		public XChangePassword(String r_accesstoken, String r_password, String r_new_password) {
			this.r_accesstoken = r_accesstoken;
			this.r_password = r_password;
			this.r_new_password = r_new_password;
		}

		public String toJsonString() {
			// Moshi writes the public fields by name, giving the keys r_accesstoken, r_password
			// and r_new_password.
			return new Moshi.Builder().build().adapter(XChangePassword.class).toJson(this);
		}
	}

	public void xChangePassword(String r_password, String r_new_password) {
		HttpOK.post(getContext(), "/R-CHANGE-PASSWORD", 
			new XChangePassword(Config.accesstoken(getContext()), r_password, r_new_password).toJsonString(), 
			new HttpOK.Complete() {
			@Override
			public void run(String body, JSONObject json) {
				// A null json is reported as a connection failure; any result other than
				// "success", including a missing result, shows the server's error field.
				if (json == null) {
					operationFailure(AT.get("無法連線到伺服器"));
				} else if (!json.optString("result", "").equals("success")) {
					operationFailure(AT.get(json.optString("error", "")));
				} else {
					operationSuccess();
				}
			}
		});
	}	

	public void operationSuccess() {
		Toast.makeText(getContext(), AT.get("操作成功"), Toast.LENGTH_SHORT).show();
		if (instance != null) instance.dismiss();
	}

	public void operationFailure(String message) {
		new MaterialDialog.Builder(getContext())
			.title(AT.get("提示"))
			.content(AT.get("操作失敗") + (message != null ? "\n\n"+message : ""))
			.positiveText(AT.get("確定"))
			.show();
	}
}
