/*
 * Builds a dialog whose title, message and button text all come from AT.get; the button's listener
 * is null, so pressing it runs no code of its own.
 */
package com.obvivio.cn.app;

import android.content.Context;

import com.obvivio.cn.app.data.AT;
import com.obvivio.cn.app.lib.JAlertDialog;

/**
 * The usage guide, opened from the drawer.
 */
public class AboutUsDialog extends JAlertDialog.Builder {

    public AboutUsDialog(Context context) {
        super(context);
        setTitle(AT.get("使用指引"));
        setMessage(AT.get("USING_GUILD"));
        setPositiveButton(AT.get("確定"), null);
    }
}
