/*
 * Creates a site through SiteDetailEditActivity's edit screen. Nothing needs loading, and xSubmit
 * reads the form through svh.loadTo(), validates it, and posts it with the access token to
 * /R-SITE-CREATE. A success reply ends in operationSuccessExit.
 */
package com.obvivio.cn.app;

import com.obvivio.cn.app.data.AT;
import com.obvivio.cn.app.data.Config;
import com.obvivio.cn.app.data.Site;
import com.obvivio.cn.app.lib.HttpOK;

import org.json.JSONObject;

public class SiteCreateActivity extends SiteDetailEditActivity {

    @Override
    protected void xLoadSiteData(Runnable callback) {
        // The callback runs at once, on the caller's thread, with no fetch.
        callback.run();
    }

    @Override
    protected void xSubmit() {
        // Finalize & Validations
        final Site siteNew;
        {
            // Load
            siteNew = svh.loadTo();

            // Validations
            if(!validateSiteData(siteNew)) {
                return;
            }
        }

        HttpOK.post(this, "/R-SITE-CREATE", new XSubmit(Config.accesstoken(this), siteNew).toJsonString(), new HttpOK.Complete() {
            @Override
            public void run(String body, JSONObject result) {
                if(result == null) {
                    operationFailure(AT.get("無法連線到伺服器"));
                    return;
                }

                boolean success = result.optString("result", "").equals("success");
                if(!success) {
                    // Unlike in RegisterActivity, the server's error text is shown as it is,
                    // without passing through AT.get.
                    operationFailure(result.optString("error", ""));
                    return;
                }

                operationSuccessExit();
            }
        });
    }
}
