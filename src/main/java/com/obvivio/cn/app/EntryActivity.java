/*
 * Runs the start screen: on creation it posts the app's version code to the server, and the reply
 * decides between a forced update and showing the login form. A forced update needs storage read
 * permission, downloads the package, accepts it only if it is signed like the installed app, hands
 * it to the package installer and closes this screen. Otherwise the layout is inflated and the
 * views are bound only then, so the buttons and text fields exist only after a successful version
 * check. Login stores the returned user data and either opens the main screen directly or first
 * shows server-supplied web dialogs one after another.
 */
package com.obvivio.cn.app;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obvivio.cn.app.component.BaseAppCompatActivity;
import com.obvivio.cn.app.data.AT;
import com.obvivio.cn.app.data.Config;
import com.obvivio.cn.app.lib.HttpOK;
import com.obvivio.cn.app.lib.Waterfall;
import com.squareup.moshi.Moshi;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class EntryActivity extends BaseAppCompatActivity {

	public static final int ACT_ENTRY = 0x88;

	@BindView(R.id.et_username)		public EditText et_username;
	@BindView(R.id.et_password)		public EditText et_password;
	@BindView(R.id.b_login)			public Button b_login;
	@BindView(R.id.b_register)		public Button b_register;
	@BindView(R.id.tv_version)		public TextView tv_version;
	/**
	 * Lets the anonymous callbacks pass the activity where a Context or Activity is needed.
	 */
	private EntryActivity self;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		setControl();
	}

	private void setControl() {
		xVersion();
	}

	@OnClick(R.id.b_login) public void onLoginClick(Button v) {
		xLogin();
	}

	@OnClick(R.id.b_register) public void onRegisterClick(Button v) {
		gotoRegister();
	}

	public static class XVersion {
		public int version;

		public XVersion(int version) {
			this.version = version;
		}

		public String toJsonString() {
			return new Moshi.Builder().build().adapter(XVersion.class).toJson(this);
		}
	}

	private void xVersion() {
		HttpOK.post(this, "/R-CHECK-VERSION", new XVersion(BuildConfig.VERSION_CODE).toJsonString(), new HttpOK.Complete() {
			@Override
			public void run(String body, JSONObject json) {

				if (json == null) {
					operationFailure(AT.get("無法連線到伺服器"));
				} else if (!json.optString("result", "").equals("success")) {
					operationFailure(AT.get(json.optString("error", "")));
				} else {
					// is_force_update defaults to false, so a reply without it goes straight to
					// the login form.
					if (json.optBoolean("is_force_update", false)) {

						final File file = new File(Config.getFile(), "update.apk");

						// Without the permission, the request is made and nothing else happens
						// here; onRequestPermissionsResult reruns the version check once the
						// permission is granted.
						if (ContextCompat.checkSelfPermission(self, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							Log.d("info", "未取得權限，向使用者要求允許權限");
							ActivityCompat.requestPermissions(self, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, ACT_ENTRY);
						} else {
							HttpOK.download(self, AT.get("下載更新檔"), json.optString("uri", ""), file, new HttpOK.DownloadComplete() {
								@Override
								public void run(File file) {
									// A failed download gives null.
									if (file == null) {
										operationFailure(AT.get("無法連線到伺服器"));
										return;
									}
									Log.v("jj", file.getAbsolutePath());
									// The downloaded file is rejected unless isSameSigner confirms
									// the same package name and signatures as this installed app.
									if (!isSameSigner(file)) {
										operationFailure(AT.get("更新檔無效"));
										return;
									}
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
									startActivity(intent);
									// The screen is finished because its login form was never set
									// up in this path.
									finish();
								}
							});
						}

					} else {
						// The layout is set here, not in onCreate, so the annotated views stay
						// null until the version check succeeds.
						setContentView(R.layout.activity_entry);
						ButterKnife.bind(self);

						et_username.setText(Config.getBuild().DEFAULT_USER);
						et_password.setText(Config.getBuild().DEFAULT_PASS);
						tv_version.setText(BuildConfig.VERSION_NAME + " : ver " + BuildConfig.VERSION_CODE);

					}
				}
			}

		});
	}

	/**
	 * Returns false when the archive cannot be parsed, carries no signatures or names another
	 * package. Arrays.equals needs the same signatures in the same order, so a package signed with
	 * a different key set, or with an extra signature, fails.
	 */
	private boolean isSameSigner(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) return false;
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case ACT_ENTRY: {
				// An empty grantResults occurs when the request was interrupted, and it counts as
				// denied.
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					Log.d("info", "已取得權限");
					// Rerunning setControl repeats the whole version request, which now finds the
					// permission granted and starts the download.
					setControl();
				} else {
					Log.d("info", "沒有取得權限");
					operationFailure("權限不足，無法更新 ...");
				}
			}
		}
	}

	public static class XLogin {
		public String r_username;
		public String r_password;

		public XLogin(String r_username, String r_password) {
			this.r_username = r_username;
			this.r_password = r_password;
		}

		public String toJsonString() {
			return new Moshi.Builder().build().adapter(XLogin.class).toJson(this);
		}
	}

	private void xLogin() {
		// Both fields are trimmed, so leading or trailing spaces in a password are not sent.
		final String username = et_username.getText().toString().trim();
		final String password = et_password.getText().toString().trim();

		HttpOK.post(this, "/R-LOGIN", new XLogin(username, password).toJsonString(), new HttpOK.Complete() {
			@Override
			public void run(String body, JSONObject json) {
				if (json == null) {
					operationFailure(AT.get("無法連線到伺服器"));
				} else if (!json.optString("result", "").equals("success")) {
					operationFailure(AT.get(json.optString("error", "")));
				} else {
					Config.username(EntryActivity.this, json.optString("r_username", username));
					Config.userType(EntryActivity.this, json.optString("r_userType", "Normal"));
					// Only a user type of Mommy, compared without regard to case, gets a site id
					// and a site name; the site name reuses the returned username.
					if (Config.userType(EntryActivity.this).equalsIgnoreCase("Mommy")) {
						Config.siteId(EntryActivity.this, json.optString("r_siteID", "0"));
						Config.siteName(EntryActivity.this, json.optString("r_username", username));
					}
					Config.accesstoken(EntryActivity.this, json.optString("r_accesstoken", ""));

					// optJSONArray gives null when web is missing or not an array, and in that
					// case the main screen opens straight away.
					if ((json.optJSONArray("web") == null)) {
						gotoMain();
					} else {
						handleLoginMessage(json);
					}
				}
			}
		});
	}

	private void handleLoginMessage(JSONObject json) {
		JSONArray webEntries = json.optJSONArray("web");

		// One slot for each web entry plus a final slot that opens the main screen; with two
		// entries, jobs has three elements and the loop fills indexes 0 and 1.
		Waterfall.WRunnable[] jobs = new Waterfall.WRunnable[webEntries.length() + 1];
		for (int i = 0; i < jobs.length - 1; i++) {
			final WebViewDialog.Option option = WebViewDialog.Option.fromJsonString(webEntries.optJSONObject(i).toString());
			jobs[i] = new Waterfall.WRunnable() {
				@Override
				public void run(final Runnable next, Handler handler) {
					// Each dialog job calls next only when its dialog is dismissed, so the
					// following job waits for the user.
					new WebViewDialog(EntryActivity.this, option).setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							next.run();
						}
					}).show();
				}
			};
		}

		jobs[jobs.length - 1] = new Waterfall.WRunnable() {
			@Override
			public void run(Runnable next, Handler handler) {
				EntryActivity.this.gotoMain();
			}
		};

		Waterfall.job(jobs);
	}

	/**
	 * A null message shows only the generic failure text; an empty message still adds the two
	 * blank lines.
	 */
	public void operationFailure(String message) {
		new MaterialDialog.Builder(this)
			.title(AT.get("提示"))
			.content(AT.get("操作失敗") + (message != null ? "\n\n"+message : ""))
			.positiveText(AT.get("確定"))
			.show();
	}

	private void gotoMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

	private void gotoRegister() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}

}
