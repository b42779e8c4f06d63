/*
 * Wraps a WebView in the dialog builder: the constructor starts loading option.url at once and
 * uses option.title as the title. A dismiss listener given through setOnDismissListener is only
 * stored, and is attached when create builds the dialog.
 */
package com.obvivio.cn.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.obvivio.cn.app.data.AT;
import com.obvivio.cn.app.lib.JAlertDialog;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

/**
 * Shows one login message: the page of a "web" entry of the /R-LOGIN answer, under its title,
 * with one button that closes it.
 */
public class WebViewDialog extends JAlertDialog.Builder {

    /**
     * One "web" entry; the field names are the JSON keys.
     */
    public static class Option {
        public String title;
        public String url;

        /**
         * Builds a new Moshi adapter on each call; malformed JSON gives null instead of an
         * exception.
         */
        static public Option fromJsonString(String json) {
            Moshi moshi = new Moshi.Builder().build();
            JsonAdapter<Option> adapter = moshi.adapter(Option.class);
            try {
                return adapter.fromJson(json);
            } catch (IOException e) {
                return null;
            }
        }
    }

    private DialogInterface.OnDismissListener onDismiss = null;

    public WebViewDialog(Context context, Option option) {
        super(context);

        WebView webView = new WebView(context);
        // With its own WebViewClient the view follows links itself instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // Full width, with the height following the page.
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        webView.loadUrl(option.url);

        setTitle(option.title);
        setView(webView);
        setPositiveButton(AT.get("確定"), null);
    }

    public WebViewDialog setOnDismissListener(DialogInterface.OnDismissListener onDismiss) {
        this.onDismiss = onDismiss;
        return this;
    }

    /**
     * The listener is read here, so setOnDismissListener must be called before create, or the
     * dialog gets none.
     */
    @Override
    public JAlertDialog create() {
        JAlertDialog dialog = super.create();
        dialog.setOnDismissListener(onDismiss);
        return dialog;
    }
}
