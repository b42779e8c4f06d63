/*
 * Creates a new record instead of editing one: nothing is loaded before the form is shown, and
 * submit posts the filled form to the create endpoint.
 */
package com.obvivio.cn.app;

import com.obvivio.cn.app.data.AT;
import com.obvivio.cn.app.data.Config;
import com.obvivio.cn.app.data.Girl;
import com.obvivio.cn.app.lib.HttpOK;

import org.json.JSONObject;

public class GirlCreateActivity extends GirlDetailEditActivity {

	@Override
	protected void xLoadGirlData(Runnable runnable) {
		runnable.run();
	}

	@Override
	protected void xSubmit() {
		Girl girl = gvh.loadTo();
		// The site id is set before validation, so validateGirlData sees it too.
		girl.s_siteId = Config.siteId(this);

		if (!validateGirlData(girl)) {
			return;
		}

		HttpOK.post(this, "/R-GIRL-CREATE", new XSubmit(Config.accesstoken(this), girl).toJsonString(), new HttpOK.Complete() {
			@Override
			public void run(String body, JSONObject json) {
				if (json == null) {
					operationFailure(AT.get("無法連線到伺服器"));
				} else if (!json.optString("result", "").equals("success")) {
					// The server's error text is shown as received.
					operationFailure(json.optString("error", ""));
				} else {
					operationSuccessExit();
				}
			}
		});
	}

}
