/*
 * Shows the videos of one girl record fetched from the server and lets the user play or delete
 * each one. On create the layout is bound, the empty view is set and a detail request is posted;
 * the reply becomes Girl objects, and the first one feeds a VideoListAdapter with one row per
 * s_videoCode entry. Playing opens a file under the Config.getFile folder, downloading it first
 * when absent, then starts VideoPlayerActivity. Deleting asks for confirmation, posts a delete
 * request and reloads the whole list through xLoadGirlData. The X classes are request bodies that
 * Moshi serializes to JSON.
 */
package com.obvivio.cn.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obvivio.cn.app.component.BaseAppCompatActivity;
import com.obvivio.cn.app.data.AT;
import com.obvivio.cn.app.data.Config;
import com.obvivio.cn.app.data.Girl;
import com.obvivio.cn.app.lib.HttpOK;
import com.squareup.moshi.Moshi;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class GirlVideoActivity extends BaseAppCompatActivity {

    @BindView(R.id.lv_video)
    public ListView lv_video;

    @BindView(R.id.tv_empty)
    public TextView tv_empty;

    public ImageLoader imageloader;

    /**
     * Holds this activity so that anonymous callbacks can pass it where a Context is needed.
     */
    public GirlVideoActivity self;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setControl, because xLoadGirlData runs from there and reads self.
        self = this;

        setControl();
    }

    private void setControl() {
        setContentView(R.layout.activity_girl_video);
        ButterKnife.bind(this);

        // The shared image loader singleton is initialized here, and again in each
        // VideoListAdapter constructor with the same default configuration.
        imageloader = ImageLoader.getInstance();
        imageloader.init(ImageLoaderConfiguration.createDefault(this));

        prepareListView();
    }

    public void prepareListView() {
        //---------------------------------------------------------
        // 設定 Empty
        //---------------------------------------------------------
        lv_video.setEmptyView(tv_empty);


        xLoadGirlData();
    }

    /**
     * Only girls[0] is used. The first call creates the adapter, and later calls hand the record
     * to that same adapter. An empty array returns early, so the rows already shown stay as they
     * are.
     */
    public void updateListAdapter(Girl[] girls) {
        if (girls.length == 0) {
            return;
        }

        if (lv_video.getAdapter() == null) {
            lv_video.setAdapter(new VideoListAdapter(self, girls[0]));
        } else {
            ((VideoListAdapter) lv_video.getAdapter()).update(girls[0]);
        }
    }

    public void xLoadGirlData() {
        // The body carries the access token and girl id read from Config. Moshi writes both the
        // inherited r_accesstoken and r_girl_id.
        XGirlDetail x = new XGirlDetail(Config.accesstoken(self), Config.girlId(self));

        HttpOK.post(self, "/R-GIRL-DETAIL",
                x.toJsonString(),
                new HttpOK.Complete() {
                    @Override
                    public void run(String result_raw, JSONObject result_json) {
                        // A null parsed reply is reported as no connection to the server.
                        if (result_json == null) {
                            operationFailure(AT.get("無法連線到伺服器"));
                            return;
                        }
                        // A reply counts only when result equals success and data is a JSON array.
                        // Otherwise the error field, or an empty string when it is absent, goes
                        // through AT.get into the failure dialog.
                        if (result_json.optString("result", "").equals("success") == false ||
                                result_json.optJSONArray("data") == null) {
                            operationFailure(AT.get(result_json.optString("error", "")));
                            return;
                        }

                        // The array is sized from the entries that data holds, whatever "total" says.
                        // An empty array is ignored by updateListAdapter.
                        int total = result_json.optJSONArray("data").length();
                        Girl[] girls = new Girl[total];
                        for (int i = 0; i < total; i++) {
                            // Each element is turned back into its JSON text and parsed by
                            // Girl.fromJsonString.
                            girls[i] = Girl.fromJsonString(result_json.optJSONArray("data").optJSONObject(i).toString());
                        }

                        updateListAdapter(girls);
                    }
                });
    }

    /**
     * Shows a short toast, then reloads the record from the server.
     */
    public void operationSuccess() {
        Toast.makeText(self, AT.get("操作成功"), Toast.LENGTH_SHORT).show();

        xLoadGirlData();
    }

    /**
     * The error is appended after a blank line only when it is non-null. A null error, as passed
     * after a failed download, shows the failure message alone.
     */
    public void operationFailure(String error) {
        new MaterialDialog.Builder(self)
                .title(AT.get("提示"))
                .content(AT.get("操作失敗") + ((error != null) ? ("\n\n" + error) : ""))
                .positiveText(AT.get("確定"))
                .show();
    }

    /**
     * Adapts one Girl record to list rows, one row per entry of its s_videoCode array. A row's
     * position is both its item id and its index into that array.
     */
    public static class VideoListAdapter extends BaseAdapter {
        private ImageLoader imageloader;

        private GirlVideoActivity activity;
        private Girl girl;

        public VideoListAdapter(GirlVideoActivity activity, Girl girl) {
            this.activity = activity;
            this.girl = girl;

            imageloader = ImageLoader.getInstance();
            imageloader.init(ImageLoaderConfiguration.createDefault(activity));
        }

        /**
         * Replaces the record and notifies the ListView, so the row count and contents are read
         * again from the new array.
         */
        public void update(Girl girl) {
            this.girl = girl;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return girl.s_videoCode.length;
        }

        @Override
        public String getItem(int position) {
            return girl.s_videoCode[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Every call reuses or inflates the row, loads the preview and sets both click listeners
         * again. A recycled row would otherwise keep listeners bound to the code of its previous
         * position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view = buildView(convertView);
            final ViewHolder vh = (ViewHolder) view.getTag();

            // Captured as a final local so the listeners below act on this position's code.
            final String s_videoPath = getItem(position);

            // The preview URL is the image server base, a slash, the code and .png; for example,
            // code abc gives base/abc.png.
            imageloader.displayImage(Config.getBuild().IMAGE_SERVER + "/" + s_videoPath + ".png", vh.iv_image);

            vh.tv_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The code is resolved as a child of the app folder. A code such as ../x would
                    // land outside it, so the check below ends the click before any play or
                    // download.
                    File base = Config.getFile(activity);
                    File file = new File(base, s_videoPath);
                    if (!isInsideFolder(base, file)) {
                        return;
                    }
                    // An existing file plays at once. Otherwise it is downloaded to that same
                    // path, so a later tap finds it already present.
                    if (file.exists()) {
                        play(file);
                    } else {
                        String title = AT.get("下載影片");
                        // The video comes from the same server base as the preview, at the bare
                        // code without the .png suffix.
                        HttpOK.download(activity, title, Config.getBuild().IMAGE_SERVER + "/" + s_videoPath, file,
                                new HttpOK.DownloadComplete() {
                                    @Override
                                    public void run(File file) {
                                        // A failed download gives null.
                                        if (file == null) {
                                            activity.operationFailure(null);
                                            return;
                                        }
                                        play(file);
                                    }
                                });
                    }
                }

                // Passes the absolute path to VideoPlayerActivity under the extra key path.
                public void play(File file) {
                    Intent intent = new Intent(activity, VideoPlayerActivity.class);
                    intent.putExtra("path", file.getAbsolutePath());
                    activity.startActivity(intent);
                }
            });
            vh.ll_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is taken on the whole ll_menu container, but the popup is anchored
                    // on tv_menu.
                    PopupMenu popupMenu = new PopupMenu(activity, vh.tv_menu);
                    popupMenu.getMenuInflater().inflate(R.menu.listitem_girl, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            // Only the delete item acts. Any other item is still reported as
                            // handled, because true is returned.
                            if (item.getItemId() == R.id.i_delete) {
                                confirmDeleteEntry(new Runnable() {
                                    @Override
                                    public void run() {
                                        xDeleteEntry(s_videoPath);
                                    }
                                });
                            }
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            });
            return view;
        }

        /**
         * Compares canonical paths, which resolve .. segments and symbolic links. A file passes
         * only if its path starts with the base path plus a separator. The added separator keeps a
         * sibling such as /data/app2/x from passing for base /data/app, and the base itself never
         * passes. A failed canonicalization counts as outside.
         */
        private static boolean isInsideFolder(File base, File file) {
            try {
                String basePath = base.getCanonicalPath();
                String filePath = file.getCanonicalPath();
                String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
                return filePath.startsWith(prefix);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * cancelable(false) stops back presses and outside touches from closing the dialog. The
         * action runs only from the positive button, and the negative button has no callback.
         */
        public void confirmDeleteEntry(final Runnable success) {
            new MaterialDialog.Builder(activity)
                    .title(AT.get("提示"))
                    .content(AT.get("確定要刪除記錄") + "?")
                    .cancelable(false)
                    .negativeText(AT.get("否"))
                    .positiveText(AT.get("是"))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();

                            success.run();
                        }
                    })
                    .show();
        }

        /**
         * Sends the token, the girl id and the video code as r_code. On success it shows a toast
         * and reloads the whole record rather than removing the row locally.
         */
        public void xDeleteEntry(String id) {
            XGirlVideoDelete x = new XGirlVideoDelete(Config.accesstoken(activity), Config.girlId(activity), id);

            HttpOK.post(activity, "/R-GIRL-VIDEO-DELETE",
                    x.toJsonString(),
                    new HttpOK.Complete() {
                        @Override
                        public void run(String result_raw, JSONObject result_json) {
                            // Same reply checks as the detail request, except that no data array
                            // is required.
                            if (result_json == null) {
                                operationFailure(AT.get("無法連線到伺服器"));
                                return;
                            }
                            if (result_json.optString("result", "").equals("success") == false) {
                                operationFailure(AT.get(result_json.optString("error", "")));
                                return;
                            }

                            Toast.makeText(activity, AT.get("操作成功"), Toast.LENGTH_SHORT).show();

                            activity.xLoadGirlData();
                        }
                    });
        }

        /**
         * Builds the same failure dialog as the activity's operationFailure, using the adapter's
         * activity as context.
         */
        public void operationFailure(String error) {
            new MaterialDialog.Builder(activity)
                    .title(AT.get("提示"))
                    .content(AT.get("操作失敗") + ((error != null) ? ("\n\n" + error) : ""))
                    .positiveText(AT.get("確定"))
                    .show();
        }

        /**
         * A new row is inflated, and a new ViewHolder bound into its tag, only when no recycled
         * view is given. Either way the preview is cleared, so a recycled row does not show the
         * old image while the new one loads.
         */
        public View buildView(View view) {
            if (view == null) {
                ViewHolder vh = new ViewHolder();

                view = LayoutInflater.from(activity).inflate(R.layout.listitem_girl_video, null);

                ButterKnife.bind(vh, view);

                view.setTag(vh);
            }

            resetView((ViewHolder) view.getTag());
            return view;
        }

        public void resetView(ViewHolder vh) {
            vh.iv_image.setImageDrawable(null);
        }

        /**
         * Row view references that ButterKnife.bind fills through the generated binding class. The
         * holder lives in the row view's tag.
         */
        public static class ViewHolder {
            @BindView(R.id.iv_image)
            public ImageView iv_image;

            @BindView(R.id.ll_menu)
            public LinearLayout ll_menu;

            @BindView(R.id.tv_play)
            public TextView tv_play;

            @BindView(R.id.tv_menu)
            public TextView tv_menu;
        }
    }

    /**
     * Request body for the detail call: the inherited r_accesstoken plus r_girl_id.
     */
    public static class XGirlDetail extends XAccessToken {
        public String r_girl_id;

        public XGirlDetail(String accesstoken, String r_girl_id) {
            super(accesstoken);

            this.r_girl_id = r_girl_id;
        }

        /**
         * Overridden so the Moshi adapter is built for this class. The inherited version would use
         * the XAccessToken adapter and write only the token.
         */
        @Override
        public String toJsonString() {
            return new Moshi.
                    Builder().
                    build().
                    adapter(XGirlDetail.class).
                    toJson(this);
        }
    }

    /**
     * Delete request body: the detail fields plus r_code, the video code to remove.
     */
    public static class XGirlVideoDelete extends XGirlDetail {
        public String r_code;

        public XGirlVideoDelete(String accesstoken, String r_girl_id, String r_code) {
            super(accesstoken, r_girl_id);

            this.r_code = r_code;
        }

        /**
         * Uses this class's adapter, so r_code is written along with the inherited fields.
         */
        @Override
        public String toJsonString() {
            return new Moshi.
                    Builder().
                    build().
                    adapter(XGirlVideoDelete.class).
                    toJson(this);
        }
    }

    /**
     * Base request body that carries only the access token.
     */
    public static class XAccessToken {
        public String r_accesstoken;

        public XAccessToken(String r_accesstoken) {
            this.r_accesstoken = r_accesstoken;
        }

        /**
         * Builds a new Moshi instance on every call.
         */
        public String toJsonString() {
            return new Moshi.
                    Builder().
                    build().
                    adapter(XAccessToken.class).
                    toJson(this);
        }
    }
}
