/*
 * Shows the videos of one site as a list. onCreate binds the views, sets up the image loader and
 * posts a site-detail request built from the stored access token and site id. The reply's "data"
 * array is parsed into Site objects, and only the first one feeds VideoListAdapter, whose rows are
 * that site's video codes. Each row shows a preview image from the image server and can play the
 * video from local storage, downloading it first when the file is missing. Each row can also
 * delete the video after a confirmation and then reload the list. Failures open a dialog that
 * carries the server's error text.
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
import com.obvivio.cn.app.data.Site;
import com.obvivio.cn.app.lib.HttpOK;
import com.squareup.moshi.Moshi;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class SiteVideoActivity extends BaseAppCompatActivity {
	// View
	@BindView(R.id.tv_empty) public TextView tv_empty;
  @BindView(R.id.lv_video) public ListView lv_video;

  // Temp
	public SiteVideoActivity self;
	public ImageLoader imageloader;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Anonymous callbacks use self, because inside them "this" refers to the callback object.
    self = this;
    setControl();
  }

	private void setControl () {
    setContentView(R.layout.activity_site_video);
    ButterKnife.bind(this);

    imageloader = ImageLoader.getInstance();
    imageloader.init(ImageLoaderConfiguration.createDefault(this));

    prepareListView();
	}

  public void prepareListView () {
    // The list shows tv_empty while it has no adapter or while the adapter reports zero rows.
    lv_video.setEmptyView(tv_empty);

    xLoadSiteData();
  }

  public void updateListAdapter (Site [] sites) {
    // Only the first Site is displayed. An empty reply leaves whatever list is already shown.
    if (sites.length == 0) return;
    // The first load creates the adapter. Later reloads, such as the one after a delete, reuse it
    // through update, so the list keeps the same adapter instance.
    if (lv_video.getAdapter() == null) {
      lv_video.setAdapter(new VideoListAdapter(self, sites[0]));
    } else {
      ((VideoListAdapter) lv_video.getAdapter()).update(sites[0]);
    }
  }

  public void xLoadSiteData () {
    // Sends {r_accesstoken, r_site_id} as JSON. The callback receives a null json when no usable
    // reply came back, and that case is reported as a connection failure.
    HttpOK.post(self, "/R-SITE-DETAIL", new XSiteDetail(Config.accesstoken(self), Config.siteId(self)).toJsonString(), new HttpOK.Complete() { public void run (String result, JSONObject json) {
      if (json == null) { operationFailure(AT.get("無法連線到伺服器")); return; }
      // Any reply whose "result" is not "success", or that has no "data" array, is shown as a
      // failure with its "error" text passed through AT.get.
      if (!json.optString("result", "").equals("success") || json.optJSONArray("data") == null) { operationFailure(AT.get(json.optString("error", ""))); return; }

      // The array is sized from the entries that "data" holds, whatever "total" says. An empty
      // array makes updateListAdapter do nothing.
      int total = json.optJSONArray("data").length();
      Site [] sites = new Site[total];

      for (int i=0; i<total; i++)
        sites[i] = Site.fromJsonString(json.optJSONArray("data").optJSONObject(i).toString());

      updateListAdapter(sites);
    }});
  }

  public void operationSuccess () {
    Toast.makeText(self, AT.get("操作成功"), Toast.LENGTH_SHORT).show();
    xLoadSiteData();
  }

  public void operationFailure (String error) {
    // With a null error only the generic failure text is shown. Otherwise the error is appended
    // after a blank line.
    new MaterialDialog.Builder(self).title(AT.get("提示")).content(AT.get("操作失敗") + (error != null ? "\n\n" + error : "")).positiveText(AT.get("確定")).show();
  }

  // Video list
	public static class VideoListAdapter extends BaseAdapter {

    // Temp
		private SiteVideoActivity activity;
		/**
		 * Each row displays one entry of site.s_videoCode, and that code builds the preview URL,
		 * the download URL and the local file name.
		 */
		private ImageLoader imageloader;
		// Data
		private Site site;

		public VideoListAdapter(SiteVideoActivity a, Site s) {
			this.activity = a;
			this.site = s;
			// 圖片
			this.imageloader = ImageLoader.getInstance();
			this.imageloader.init(ImageLoaderConfiguration.createDefault(a));
		}

		public void update (Site s) {
			// Replaces the whole Site and lets notifyDataSetChanged re-run getCount and getView
			// for the new codes.
			this.site = s;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return site.s_videoCode.length;
		}

		@Override
		public String getItem(int position) {
			return site.s_videoCode[position];
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, so ids are not tied to a particular code across
			// updates.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// buildView recycles convertView or inflates a new row with its holder in the tag. It
			// also clears the image so a recycled row does not show the previous thumbnail while
			// the new one loads.
			convertView = buildView(convertView);
			final ViewHolder vh = (ViewHolder) convertView.getTag();
			// View
      final String path = getItem(position);
      // The preview URL is IMAGE_SERVER + "/" + code + ".png". For example, code "abc" gives
      // IMAGE_SERVER/abc.png.
      imageloader.displayImage(Config.getBuild().IMAGE_SERVER + "/" + path + ".png", vh.iv_image);

			// Listeners are set again on every getView, so a recycled row always acts on the code
			// for its current position.
			vh.tv_play.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
        File base = Config.getFile(activity);
        // The video is stored under Config.getFile using the code as its relative path. isInside
        // rejects any code that resolves outside that directory, such as "../x".
        File file = new File(base, path);
        if (!isInside(base, file)) { operationFailure(null); return; }
        if (file.exists()) {
          play(file);
        } else {
          // The download URL is the same server path without ".png". The file is written to the
          // local path and played once the download completes.
          HttpOK.download(activity, AT.get("下載影片"), Config.getBuild().IMAGE_SERVER + "/" + path, file, new HttpOK.DownloadComplete() { public void run (File _file) {
            // A failed download gives null.
            if (_file == null) { operationFailure(null); return; }
            play(_file);
          }});
        }
      }
      // Starts VideoPlayerActivity with the file's absolute path as the "path" extra, which that
      // activity reads back.
      public void play (File file) {
        Intent it = new Intent(activity, VideoPlayerActivity.class);
        it.putExtra("path", file.getAbsolutePath());
        activity.startActivity(it);
      }});
			vh.ll_menu.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
        // The popup is anchored to tv_menu, even though the click is caught on the larger ll_menu.
        PopupMenu popup = new PopupMenu(activity, vh.tv_menu);
        popup.getMenuInflater().inflate(R.menu.listitem_girl, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
              case R.id.i_delete: confirmDeleteEntry(new Runnable() { public void run () {
                xDeleteEntry(path);
              }}); break;
            }
            // Returns true for every item, so the popup treats every selection as handled.
            return true;
          }});
        popup.show();
      }});
			return convertView;
		}

    public void confirmDeleteEntry (final Runnable success) {
      // The dialog is not cancelable, so only Yes or No closes it. Only Yes runs success, after
      // the dialog is dismissed.
      new MaterialDialog.Builder(activity).title(AT.get("提示")).content(AT.get("確定要刪除記錄") + "?").cancelable(false).negativeText(AT.get("否")).positiveText(AT.get("是")).onPositive(new MaterialDialog.SingleButtonCallback() { public void onClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        success.run();
      }}).show();
    }

    public void xDeleteEntry (final String code) {
      // Adds r_code to the site-detail body. On success it reloads through activity.xLoadSiteData,
      // which refreshes this adapter's Site.
      HttpOK.post(activity, "/R-SITE-VIDEO-DELETE", new XSiteVideoDelete(Config.accesstoken(activity), Config.siteId(activity), code).toJsonString(), new HttpOK.Complete() { public void run (String result, JSONObject json) {
        if (json == null) { operationFailure(AT.get("無法連線到伺服器")); return; }
        if (!json.optString("result", "").equals("success")) { operationFailure(AT.get(json.optString("error", ""))); return; }
        Toast.makeText(activity, AT.get("操作成功"), Toast.LENGTH_SHORT).show();
        activity.xLoadSiteData();
      }});
    }

    public void operationFailure (String error) {
      new MaterialDialog.Builder(activity).title(AT.get("提示")).content(AT.get("操作失敗") + (error != null ? "\n\n" + error : "")).positiveText(AT.get("確定")).show();
    }

    private static boolean isInside (File base, File file) {
      try {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator stops a sibling with a shared prefix from passing. For example,
        // base /data/v does not accept /data/videos/x. The base directory itself also fails,
        // because its path lacks the separator.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
      } catch (IOException e) {
        // Paths that cannot be resolved are treated as outside.
        return false;
      }
    }

		public View buildView (View convertView ) {
			if (convertView == null) {
				ViewHolder vh = new ViewHolder();
				// The row is inflated with a null parent, so the new view is not attached to the
				// list yet.
				convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_girl_video, null);
				ButterKnife.bind(vh, convertView);
				convertView.setTag(vh);
			}
			resetView((ViewHolder) convertView.getTag());
			return convertView;
		}

		public void resetView (ViewHolder vh) {
			vh.iv_image.setImageDrawable(null);
		}

		public static class ViewHolder {
			@BindView(R.id.iv_image) public ImageView iv_image;
			@BindView(R.id.ll_menu) public LinearLayout ll_menu;
			@BindView(R.id.tv_play) public TextView tv_play;
      @BindView(R.id.tv_menu) public TextView tv_menu;
		}

	}

  /////////////////////
  // Web API Request //
  /////////////////////

  // Base
  public static class XAccessToken {
    public String r_accesstoken;
    public XAccessToken (String r_accesstoken) { this.r_accesstoken = r_accesstoken; }
    /**
     * Moshi serializes public fields. Each subclass overrides this with its own class adapter, so
     * XSiteVideoDelete yields r_accesstoken, r_site_id and r_code together.
     */
    public String toJsonString () { return new Moshi.Builder().build().adapter(XAccessToken.class).toJson(this); }
  }

  // Site
  public static class XSiteDetail extends XAccessToken {
    public String r_site_id;
    public XSiteDetail (String accesstoken, String r_site_id) { super(accesstoken); this.r_site_id = r_site_id; }
    public String toJsonString () { return new Moshi.Builder().build().adapter(XSiteDetail.class).toJson(this); }
  }

  // Site
  public static class XSiteVideoDelete extends XSiteDetail {
    public String r_code;
    public XSiteVideoDelete (String accesstoken, String r_site_id, String r_code) { super(accesstoken, r_site_id); this.r_code = r_code; }
    public String toJsonString () { return new Moshi.Builder().build().adapter(XSiteVideoDelete.class).toJson(this); }
  }


}
