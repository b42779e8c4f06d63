/*
 * Shows one venue's details and lets the user edit them. When the view is created it posts the
 * access token and site id from Config to the site-detail endpoint, keeps the first returned Site
 * in siteData, and fills the bound views, photo gallery, banner and QR image from it. Menu items,
 * clicks and long-presses either open other activities under request codes or post a JSON body
 * built by one of the nested X* classes through HttpOK.post. File paths those activities return
 * come back through onActivityResult, which starts a multipart upload. Apart from a successful
 * detail load, every request callback ends in operationSuccess (reloads on dismiss),
 * operationFailure (only informs) or operationFailureExit (finishes the host activity).
 */
package com.obvivio.cn.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.InputCallback;
import com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice;
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obvivio.cn.app.data.AT;
import com.obvivio.cn.app.data.Config;
import com.obvivio.cn.app.data.Site;
import com.obvivio.cn.app.lib.BL;
import com.obvivio.cn.app.lib.HttpOK;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 場所資料
 */
public class SiteDetailFragment extends Fragment {

	/**
	 * These views are bound by ButterKnife in init, so they are unset until onCreateView has run.
	 * iv_image is public because SitePhotoItem writes into it when a gallery thumbnail is tapped.
	 */
	@BindView(R.id.tv_name) public TextView tv_name;
	@BindView(R.id.tv_gid) public TextView tv_gid;
	@BindView(R.id.tv_info) public TextView tv_info;
	@BindView(R.id.tv_card) public TextView tv_card;
	@BindView(R.id.tv_payment_from) public TextView tv_payment_from;
	@BindView(R.id.tv_payment_to) public TextView tv_payment_to;
	@BindView(R.id.iv_image) public ImageView iv_image;
	@BindView(R.id.iv_banner) public ImageView iv_banner;
	@BindView(R.id.iv_qrcode) public ImageView iv_qrcode;
	@BindView(R.id.rv_gallery) public RecyclerView rv_gallery;
	@BindView(R.id.tv_photo) public TextView tv_photo;
	@BindView(R.id.tv_video) public TextView tv_video;
	@BindView(R.id.tv_girls) public TextView tv_girls;
	@BindView(R.id.tv_online_count) public TextView tv_online_count;
	/**
	 * updateView shows exactly one of these two layouts, depending on the site status. Clicking
	 * the visible one starts the matching online or offline flow.
	 */
	@BindView(R.id.ll_online) public LinearLayout ll_online;
	@BindView(R.id.ll_offline) public LinearLayout ll_offline;

	/**
	 * Set in onCreateView from getActivity(). Every request, dialog and Intent in this class uses
	 * it, so none of them can run before the view exists.
	 */
	private MainActivity activity;
	private ImageLoader imageloader;
	/**
	 * Holds the first Site from the latest successful detail load. It stays null until then, which
	 * is why the add-token and delete menu items check it first.
	 */
	private Site siteData;
	
	/**
	 * Request codes for startActivityForResult. onActivityResult dispatches on them, so they must
	 * stay distinct. The camera and gallery codes of one kind share a branch there.
	 */
	public static final int ACTION_SITE_DETAIL_EDIT = 1;
	public static final int ACTION_SITE_EDIT_PHOTO_CAMERA = 4;
	public static final int ACTION_SITE_EDIT_PHOTO_GALLERY = 5;
	public static final int ACTION_SITE_EDIT_VIDEO_LIST = 17;
	public static final int ACTION_SITE_EDIT_VIDEO_CAMERA = 18;
	public static final int ACTION_SITE_EDIT_VIDEO_GALLERY = 19;
	public static final int ACTION_SITE_EDIT_BANNER_CAMERA = 33;
	public static final int ACTION_SITE_EDIT_BANNER_GALLERY = 34;
	public static final int ACTION_SITE_DELETE_BANNER = 35;
	public static final int ACTION_SITE_EDIT_QRCODE_CAMERA = 49;
	public static final int ACTION_SITE_EDIT_QRCODE_GALLERY = 50;
	public static final int ACTION_SITE_DELETE_QRCODE = 51;
	public static final int ACTION_SITE_EDIT_DESCRIPTION = 65;

	/**
	 * Only ACT_CAMERA_VIDEO is matched, in onRequestPermissionsResult. It must equal the code used
	 * when that permission was requested.
	 */
	private static final int ACT_CAMERA = 40961;
	private static final int ACT_GALLERY = 40962;
	private static final int ACT_CAMERA_VIDEO = 40963;

	public SiteDetailFragment() {}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onPrepareOptionsMenu and onOptionsItemSelected are never called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override public void onPrepareOptionsMenu(Menu menu) {
		// Expects the host's menu to contain all four ids. findItem returns null for a missing id,
		// and the call on it would then throw. Only the site-detail group is left visible while
		// this fragment is shown.
		menu.findItem(R.id.i_site_list_menu).setVisible(false);
		menu.findItem(R.id.i_site_detail_menu).setVisible(true);
		menu.findItem(R.id.i_girl_list_menu).setVisible(false);
		menu.findItem(R.id.i_girl_detail_menu).setVisible(false);
	}

	/**
	 * 場所備註
	 */
	public void openSiteRemark() {
		Intent intent = new Intent(activity, SiteDescriptionEditActivity.class);
		// The description editor returns under ACTION_SITE_EDIT_DESCRIPTION. onActivityResult has
		// no branch for that code, so no reload follows.
		startActivityForResult(intent, ACTION_SITE_EDIT_DESCRIPTION);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast requires the host to be a MainActivity. A different host throws
		// ClassCastException here.
		activity = (MainActivity)getActivity();
		return init(inflater);
	}
	public View init(LayoutInflater inflater) {
		// Binding, image loader setup and the detail request all happen each time the view is
		// built. So recreating the view also refetches the site data.
		View root = inflater.inflate(R.layout.fragment_site_detail, null);
		ButterKnife.bind(this, root);
		imageloader = ImageLoader.getInstance();
		imageloader.init(ImageLoaderConfiguration.createDefault(activity));
		// The request is asynchronous, so root is returned with empty views. updateView fills them
		// once the response arrives.
		xLoadSiteData();

		return root;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.i_site_remark: {
			openSiteRemark();
			break;
		}
		case R.id.i_girls_list: {
			openGirlList();
			break;
		}
		case R.id.i_site_add_token: {
			// Reads siteData, which is set only after a successful xLoadSiteData; until then the
			// item does nothing.
			if (siteData == null) break;
			// The personal balance is the string that xLoadSiteData stored under Config.tokenLeft.
			// The site balances come from the last loaded siteData.
			String token_message = "個人持卡：" + Config.tokenLeft(activity);
			token_message += "\n\n";
			token_message += "場所持卡：" + siteData.s_tokenBalance;
			token_message += "（+月費送卡：" + siteData.s_tokenBalanceFree;
			token_message += ")";
			// Number input limited to 1–4 characters by inputRangeRes. The positive button submits
			// the text, for example "25", which reaches siteAddToken as 25.
			new MaterialDialog.Builder(activity)
				.title(AT.get("場所加卡"))
				.content(token_message)
				.inputType(InputType.TYPE_CLASS_NUMBER)
				.inputRangeRes(1, 4, R.color.error_color)
				.negativeText(AT.get("取消"))
				.positiveText(AT.get("提交"))
				.input(AT.get("DIALOG_ADD_TOKEN"), "", new InputCallback() {
					@Override	public void onInput(MaterialDialog dialog, CharSequence input) {
						String token = input.toString().trim();
						siteAddToken(Integer.parseInt(token));
					}
				}).show();
			break;
		}
		case R.id.i_site_webview: {
			// Builds a page address that carries the site id from Config as the "no" query
			// parameter. It opens with ACTION_VIEW, so any app that handles the URI may show it.
			String url = "http://cn.venue.example/index.php?page=site";
			url += "&no=" + Config.siteId(activity);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
			break;
		}
		case R.id.i_site_delete_banner: {
			if (siteData == null) break;
			// Deletes using the banner code from the last load. This is the same request the
			// banner long-press sends.
			xDeleteSiteBanner(siteData.s_bannerImageCode);
			break;
		}
		case R.id.i_site_delete_qrcode: {
			if (siteData == null) break;
			xDeleteSiteQrcode(siteData.s_qrImageCode);
			break;
		}
		}
		// Handled items fall through to the superclass too, and its return value is what gets
		// reported.
		return super.onOptionsItemSelected(item);
	}

	public void siteAddToken(int token) {
		String URI = "/R-SITE-ADD-TOKEN";
		// Uses siteData.s_id, so this assumes a completed load. The only caller in this class is
		// reached past the siteData null check.
		XSiteAddToken xdata = new XSiteAddToken(Config.accesstoken(activity), siteData.s_id, token);
		HttpOK.post(activity, URI, xdata.toJsonString(), new HttpOK.Complete() {
			@Override public void run(String response, JSONObject json) {
				// A null json is treated as no connection. A non-"success" result shows the
				// server's "error" text, without leaving the screen.
				if (json == null) {
					operationFailure(AT.get("無法連線到伺服器"));
					return;
				}
				String result = json.optString("result", "");
				if (!result.equals("success")) {
					String error = json.optString("error", "");
					operationFailure(AT.get(error));
					return;
				}
				operationSuccess();
			}
		});
	}

	@OnClick(R.id.tv_photo) public void openEditPhoto() {
		// Item order matters: onSelection maps index 0 to camera, 1 to gallery and 2 to other
		// path. Passing -1 means no item is preselected.
		new MaterialDialog.Builder(activity)
			.title(AT.get("選擇方法"))
			.items(new String[]{
				AT.get("添加相片 (拍攝)"),
				AT.get("添加相片 (從相冊)"),
				AT.get("添加相片 (從其他路徑)")
			})
			.itemsCallbackSingleChoice(-1, new ListCallbackSingleChoice() {

				@Override
				public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
					Intent intent = new Intent(activity, PhotoActivity.class);
					switch(which) {
					case 0:
						// The camera choice passes no extras, so PhotoActivity's defaults apply.
						// Its result comes back under the camera request code.
						startActivityForResult(intent, ACTION_SITE_EDIT_PHOTO_CAMERA);
						break;
					case 1: {
						intent.putExtra("isCamera", false);
						intent.putExtra("isGallery", true);
						// Gallery and other-path picks both return under
						// ACTION_SITE_EDIT_PHOTO_GALLERY. They differ only in the isGallery flag.
						// maxSelection 0 here versus 1 for banner and QR code.
						intent.putExtra("maxSelection", 0);
						intent.putExtra("skipMosaic", false);
						startActivityForResult(intent, ACTION_SITE_EDIT_PHOTO_GALLERY);
						break;
					}
					case 2: {
						intent.putExtra("isCamera", false);
						intent.putExtra("isGallery", false);
						intent.putExtra("maxSelection", 0);
						intent.putExtra("skipMosaic", false);
						startActivityForResult(intent, ACTION_SITE_EDIT_PHOTO_GALLERY);
						break;
					}
					}
					return false;
				}
			}).show();
	}
	
	/**
	 * Banner and QR code both use the non-camera, non-gallery path with a single selection and
	 * skipMosaic set. Their results come back under the *_GALLERY codes.
	 */
	@OnClick(R.id.iv_banner) public void openEditBanner() {
		Intent intent = new Intent(activity, PhotoActivity.class);
		intent.putExtra("isCamera", false);
		intent.putExtra("isGallery", false);
		intent.putExtra("maxSelection", 1);
		intent.putExtra("skipMosaic", true);
		startActivityForResult(intent, ACTION_SITE_EDIT_BANNER_GALLERY);
	}

	@OnClick(R.id.iv_qrcode) public void openEditQrcode() {
		Intent intent = new Intent(activity, PhotoActivity.class);
		intent.putExtra("isCamera", false);
		intent.putExtra("isGallery", false);
		intent.putExtra("maxSelection", 1);
		intent.putExtra("skipMosaic", true);
		startActivityForResult(intent, ACTION_SITE_EDIT_QRCODE_GALLERY);
	}

	@OnClick(R.id.tv_video) public void openEditVideo() {
		new MaterialDialog.Builder(activity)
			.title(AT.get("選擇方法"))
			.items(new String[]{
				AT.get("添加影片 (拍攝)"),
				AT.get("添加影片 (從相冊)"),
				AT.get("添加影片 (從其他路徑)"),
				AT.get("查看已上載的影片")
			})
			.itemsCallbackSingleChoice(-1, new ListCallbackSingleChoice() {

				@Override
				public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
					// Index 3 swaps the target to SiteVideoActivity. All other indices open
					// VideoActivity with the extras chosen below.
					Class clazz = VideoActivity.class;
					if(which == 3){
						clazz = SiteVideoActivity.class;
					}
					Intent intent = new Intent(activity, clazz);
					switch(which) {
					case 0:
						startActivityForResult(intent, ACTION_SITE_EDIT_VIDEO_CAMERA);
						break;
					case 1:
						intent.putExtra("isCamera", false);
						intent.putExtra("isGallery", true);
						startActivityForResult(intent, ACTION_SITE_EDIT_VIDEO_GALLERY);
						break;
					case 2:
						intent.putExtra("isCamera", false);
						intent.putExtra("isGallery", false);
						startActivityForResult(intent, ACTION_SITE_EDIT_VIDEO_GALLERY);
						break;
					case 3:
						// Viewing uploaded videos uses startActivity, so nothing returns to
						// onActivityResult.
						startActivity(intent);
						break;
					}
					return false;
				}
			}).show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d("debug", "requestCode = " + requestCode);

		switch(requestCode) {
			case ACT_CAMERA_VIDEO: {
				// An empty grantResults array counts as denied, and only the first entry is
				// checked.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.d("info", "已取得權限");
					BL.videoCameraStart(this);
				} else {
					Log.d("info", "沒有取得權限");
				}
				break;
			}
		}
	}

	@OnClick(R.id.tv_girls) public void openGirlList() {
		// Both the menu item and the tv_girls click land here, handing navigation to MainActivity.
		activity.changeFragment(MainActivity.FRAGMENT_GIRL_LIST);
	}

	@OnClick(R.id.tv_info) public void openEditInfo() {
		Intent intent = new Intent(activity, SiteDetailEditActivity.class);
		// After the editor returns RESULT_OK, onActivityResult reloads the site data.
		startActivityForResult(intent, ACTION_SITE_DETAIL_EDIT);
	}

	/**
	 * Only sitelist[0] is shown. An empty array returns at once and leaves every view and Config
	 * value as it was.
	 */
	public void updateView(Site[] sitelist) {
		if (sitelist.length == 0) {
			return;
		}
		final Context context = getActivity();
		final Site site = sitelist[0];
		// Stores "False" when s_payment_from is exactly "---" and "True" otherwise.
		// onSiteOnlineClick reads this value back to decide whether to go online or only show a
		// notice.
		Config.sitePaidMonthlyFee(context, site.s_payment_from.equals("---") ? "False" : "True");
		Config.siteFreeTokenLeft(context, site.s_tokenBalanceFree);
		Config.siteTokenLeft(context, site.s_tokenBalance);
		if (site.s_photoCode.length > 0) {
			// Every "." is replaced, so "abc.jpg" becomes "abc-thumbnail.jpg". Only the first
			// photo's thumbnail goes into iv_image.
			String thumbnail = site.s_photoCode[0].replace(".", "-thumbnail.");
			imageloader.displayImage(Config.getBuild().IMAGE_SERVER + "/" + thumbnail, iv_image);
		}
		if (!site.s_bannerImageCode.equals("")) {
			imageloader.displayImage(Config.getBuild().IMAGE_SERVER + "/" + site.s_bannerImageCode, iv_banner);
			// The listener captures this render's site, so a long-press deletes the banner code
			// shown now. It keeps that code even if siteData changes before the dialog is
			// confirmed.
			iv_banner.setOnLongClickListener(new View.OnLongClickListener() {
				@Override public boolean onLongClick(View view) {
					new MaterialDialog.Builder(context)
					.title(AT.get("提示")).content(AT.get("要刪除Banner") + "?")
					.negativeText(AT.get("返回")).positiveText(AT.get("確定"))
					.onPositive(new SingleButtonCallback() { @Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						xDeleteSiteBanner(site.s_bannerImageCode);
					}}).show();
					return true;
				}
			});
		} else {
			iv_banner.setImageResource(R.drawable.blank_banner);
			// Clearing the listener stops a long-press from deleting a banner that the latest data
			// no longer has.
			iv_banner.setOnLongClickListener(null);
		}
		if (!site.s_qrImageCode.equals("")) {
			imageloader.displayImage(Config.getBuild().IMAGE_SERVER + "/" + site.s_qrImageCode, iv_qrcode);
			iv_qrcode.setOnLongClickListener(new View.OnLongClickListener() {
				@Override public boolean onLongClick(View view) {
					new MaterialDialog.Builder(context)
					.title(AT.get("提示")).content(AT.get("要刪除微信二維碼") + "?")
					.negativeText(AT.get("返回")).positiveText(AT.get("確定"))
					.onPositive(new SingleButtonCallback() { @Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						xDeleteSiteQrcode(site.s_qrImageCode);
					}}).show();
					return true;
				}
			});
		} else {
			iv_qrcode.setImageResource(R.drawable.blank_qrcode);
			iv_qrcode.setOnLongClickListener(null);
		}
		// Needs MainActivity to have a support action bar. getSupportActionBar() returning null
		// would throw here.
		activity.getSupportActionBar().setTitle(site.s_nameChi + " - " + AT.get("場所資料"));
		tv_name.setText(site.s_titleChi);
		tv_gid.setText("ID# " + site.s_id);
		tv_online_count.setText(AT.get("在線囡囡") + " : " + site.s_online_count);
		tv_card.setText(AT.get("剩餘卡數") + " : " + site.s_tokenBalance + " ( + " + AT.get("額外購買的卡") + "：" + site.s_tokenBalanceFree + " )");
		tv_payment_from.setText(AT.get("月費開始日") + " : " + site.s_payment_from);
		tv_payment_to.setText(AT.get("月費到期日") + " : " + site.s_payment_to);
		// Status "1" shows only the offline control. Any other value, including an empty string,
		// shows only the online control.
		if (site.s_siteStatusId.equals("1")) {
			ll_online.setVisibility(View.GONE);
			ll_offline.setVisibility(View.VISIBLE);
		} else {
			ll_online.setVisibility(View.VISIBLE);
			ll_offline.setVisibility(View.GONE);
		}
		// A new adapter is built on every refresh instead of calling update. The gallery therefore
		// always reflects s_photoCode from this load.
		SitePhotoItem adapter = new SitePhotoItem(this, site.s_photoCode);
		rv_gallery.setAdapter(adapter);
	}
	/**
	 * A null json shows the connection error and leaves the screen as is. A non-success result or
	 * a missing "data" array asks the user to log in again and finishes the activity.
	 */
	public void xLoadSiteData() {
		String URI = "/R-SITE-DETAIL";
		XSiteDetail xdata = new XSiteDetail(Config.accesstoken(activity),
												Config.siteId(activity));
		HttpOK.post(activity, URI, xdata.toJsonString(), new HttpOK.Complete() {
			@Override public void run(String response, JSONObject json) {
				if (json == null) {
					operationFailure(AT.get("無法連線到伺服器"));
					return;
				}
				String result = json.optString("result", "");
				if (!result.equals("success") || json.optJSONArray("data") == null) {
					operationFailureExit();
					return;
				}
				// The stored value is the label text plus the count, for example "剩餘格數：12". A
				// missing "token" gives "剩餘格數：0". The add-token dialog prints this string as it
				// is.
				String token = "剩餘格數：" + json.optString("token", "0");
				Config.tokenLeft(getContext(), token);
				int total = json.optJSONArray("data").length();
				// The array is sized by the length of "data", whatever "total" says. Only the first
				// element becomes siteData; with none, siteData and the views stay as they were.
				Site[] sitelist = new Site[total];
				for (int i=0; i<total; ++i) {
					JSONObject record = json.optJSONArray("data").optJSONObject(i);
					sitelist[i] = Site.fromJsonString(record.toString());
				}
				if (total > 0) siteData = sitelist[0];
				updateView(sitelist);
			}
		});
	}
	/**
	 * Sends the full photo code as r_code, not the thumbnail name. A success dialog, once
	 * dismissed, reloads and rebuilds the gallery.
	 */
	public void xDeleteSitePhoto(String photoFileName) {
		String URI = "/R-SITE-PHOTO-DELETE";
		XSitePhotoDelete xdata = new XSitePhotoDelete(Config.accesstoken(activity),
														Config.siteId(activity),
														photoFileName);
		String jsonString = xdata.toJsonString();
		HttpOK.post(activity, URI, jsonString, new HttpOK.Complete() {
			@Override public void run(String response, JSONObject json) {
				if (json == null) {
					operationFailure(AT.get("無法連線到伺服器"));
					return;
				}
				String result = json.optString("result", "");
				if (!result.equals("success")) {
					// Unlike the add-token and online/offline requests, a failed delete does not
					// show the server error. It asks for a new login and finishes the activity.
					operationFailureExit();
					return;
				}
				operationSuccess();
			}
		});
	}
	/**
	 * Reached from the banner long-press and from the delete-banner menu item. Both pass a code
	 * taken from loaded data.
	 */
	public void xDeleteSiteBanner(String bannerFileName) {
		String URI = "/R-SITE-BANNER-DELETE";
		XSiteBannerDelete xdata = new XSiteBannerDelete(Config.accesstoken(activity),
														Config.siteId(activity),
														bannerFileName);
		String jsonString = xdata.toJsonString();
		HttpOK.post(activity, URI, jsonString, new HttpOK.Complete() {
			@Override public void run(String response, JSONObject json) {
				if (json == null) {
					operationFailure(AT.get("無法連線到伺服器"));
					return;
				}
				String result = json.optString("result", "");
				if (!result.equals("success")) {
					operationFailureExit();
					return;
				}
				operationSuccess();
			}
		});
	}
	/**
	 * Same flow as xDeleteSiteBanner, against the QR-code endpoint with the QR image code as
	 * r_code.
	 */
	public void xDeleteSiteQrcode(String qrcodeFileName) {
		String URI = "/R-SITE-QRCODE-DELETE";
		XSiteQrcodeDelete xdata = new XSiteQrcodeDelete(Config.accesstoken(activity),
														Config.siteId(activity),
														qrcodeFileName);
		String jsonString = xdata.toJsonString();
		HttpOK.post(activity, URI, jsonString, new HttpOK.Complete() {
			@Override public void run(String response, JSONObject json) {
				if (json == null) {
					operationFailure(AT.get("無法連線到伺服器"));
					return;
				}
				String result = json.optString("result", "");
				if (!result.equals("success")) {
					operationFailureExit();
					return;
				}
				operationSuccess();
			}
		});
	}
	/**
	 * Each path becomes one multipart file entry next to the JSON body of token and site id. A
	 * null path array would throw in the loop.
	 */
	public void xUploadSitePhoto(String[] path) {
		HashMap<String, File> files = new HashMap<>();
		int i=0;
		for (String filename : path) {
			// Keys combine the current millis with the index, so two paths read at millis 1000
			// become "file1000_0" and "file1000_1". The index keeps keys distinct within one call.
			files.put("file" + System.currentTimeMillis() + "_" + i, new File(filename));	i += 1;
		}
		String URI = "/R-SITE-PHOTO-UPLOAD";
		XSitePhotoUpload xdata = new XSitePhotoUpload(Config.accesstoken(activity),
														Config.siteId(activity));
		String jsonString = xdata.toJsonString();
		HttpOK.post(activity, URI, jsonString, files, new HttpOK.Complete() {
			@Override public void run(String response, JSONObject json) {
				if (json == null) {
					operationFailure(AT.get("無法連線到伺服器"));
					return;
				}
				String result = json.optString("result", "");
				JSONArray array = json.optJSONArray("file");
				// Success here needs both result "success" and a "file" array. A missing array
				// counts as failure and triggers the re-login exit.
				if (!result.equals("success") || array == null) {
					operationFailureExit();
					return;
				}
				operationSuccess();
			}
		});
	}
	public void xUploadSiteVideo(String[] path) {
		HashMap<String, File> files = new HashMap<>();
		int i=0;
		for (String filename : path) {
			files.put("file" + System.currentTimeMillis() + "_" + i, new File(filename));	i += 1;
		}
		String URI = "/R-SITE-VIDEO-UPLOAD";
		XSiteVideoUpload xdata = new XSiteVideoUpload(Config.accesstoken(activity),
														Config.siteId(activity));
		String jsonString = xdata.toJsonString();
		HttpOK.post(activity, URI, jsonString, files, new HttpOK.Complete() {
			@Override public void run(String response, JSONObject json) {
				if (json == null) {
					operationFailure(AT.get("無法連線到伺服器"));
					return;
				}
				String result = json.optString("result", "");
				JSONArray array = json.optJSONArray("file");
				if (!result.equals("success") || array == null) {
					operationFailureExit();
					return;
				}
				operationSuccess();
			}
		});
	}
	/**
	 * Banner and QR uploads check "file" as a single string, not an array. On failure they show
	 * the server's error and keep the screen open.
	 */
	public void xUploadSiteBanner(String[] path) {
		HashMap<String, File> files = new HashMap<>();
		int i=0;
		for (String filename : path) {
			files.put("file" + System.currentTimeMillis() + "_" + i, new File(filename));	i += 1;
		}
		String URI = "/R-SITE-BANNER-UPLOAD";
		XSiteBannerUpload xdata = new XSiteBannerUpload(Config.accesstoken(activity),
														Config.siteId(activity));
		String jsonString = xdata.toJsonString();
		HttpOK.post(activity, URI, jsonString, files, new HttpOK.Complete() {
			@Override public void run(String response, JSONObject json) {
				if (json == null) {
					operationFailure(AT.get("無法連線到伺服器"));
					return;
				}
				String result = json.optString("result", "");
				// optString with a null fallback gives null only when "file" is absent. Any
				// present value, even an empty string, passes this check.
				String file = json.optString("file", null);
				if (!result.equals("success") || file == null) {
					String error = json.optString("error", "");
					operationFailure(AT.get(error));
					return;
				}
				operationSuccess();
			}
		});
	}
	public void xUploadSiteQrcode(String[] path) {
		HashMap<String, File> files = new HashMap<>();
		int i=0;
		for (String filename : path) {
			files.put("file" + System.currentTimeMillis() + "_" + i, new File(filename));	i += 1;
		}
		String URI = "/R-SITE-QRCODE-UPLOAD";
		XSiteQrcodeUpload xdata = new XSiteQrcodeUpload(Config.accesstoken(activity),
														Config.siteId(activity));
		String jsonString = xdata.toJsonString();
		HttpOK.post(activity, URI, jsonString, files, new HttpOK.Complete() {
			@Override public void run(String response, JSONObject json) {
				if (json == null) {
					operationFailure(AT.get("無法連線到伺服器"));
					return;
				}
				String result = json.optString("result", "");
				String file = json.optString("file", null);
				if (!result.equals("success") || file == null) {
					String error = json.optString("error", "");
					operationFailure(AT.get(error));
					return;
				}
				operationSuccess();
			}
		});
	}

	/**
	 * Lists the site's photo codes as thumbnails. A tap loads that thumbnail into the fragment's
	 * main image, and a long-press asks before calling the fragment's photo delete.
	 */
	public static class SitePhotoItem extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private Context context;
		protected SiteDetailFragment fragment;
		private ImageLoader imageloader;
		public SitePhotoItem(final SiteDetailFragment fragment, String[] data) {
			this.context = fragment.getActivity();
			this.fragment = fragment;
			imageloader = ImageLoader.getInstance();
			imageloader.init(ImageLoaderConfiguration.createDefault(context));
			update(data);
		}
		/**
		 * Swaps the backing array and redraws every row. The constructor calls it, so data is set
		 * before getItemCount is first used.
		 */
		public void update(String[] data) {
			this.data = data;
			notifyDataSetChanged();
		}

		public static class ViewHolder extends RecyclerView.ViewHolder {
			@BindView(R.id.iv_image) public ImageView iv_image;
			public ViewHolder(View view) {
				super(view);
				ButterKnife.bind(this, view);
			}
		}

		private String[] data;
		@Override public int getItemCount() {
			return data.length;
		}
		@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View root = LayoutInflater.from(context).inflate(R.layout.listitem_site_photo, null);
			return new ViewHolder(root);
		}
		@Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
			final ViewHolder holder = (ViewHolder)viewHolder;
			// Clearing first stops a recycled row from showing the previous photo while the new
			// thumbnail loads.
			resetView(holder);
			final String s_photoCode = data[index];
			// The thumbnail name follows the same every-dot rule as updateView, so "p.png" loads
			// "p-thumbnail.png".
			final String thumbnail = s_photoCode.replace(".", "-thumbnail.");
			imageloader.displayImage(Config.getBuild().IMAGE_SERVER + "/" + thumbnail, holder.iv_image);
			holder.iv_image.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// The large image also gets the thumbnail URL, not the full photo.
					imageloader.displayImage(Config.getBuild().IMAGE_SERVER + "/" + thumbnail, fragment.iv_image);
				}
			});
			holder.iv_image.setOnLongClickListener(new View.OnLongClickListener() {
				@Override public boolean onLongClick(View view) {
					new MaterialDialog.Builder(context)
					.title(AT.get("提示")).content(AT.get("要刪除圖片") + "?")
					.negativeText(AT.get("返回")).positiveText(AT.get("確定"))
					.onPositive(new SingleButtonCallback() { @Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						// The untransformed code is passed, matching what the server listed in
						// s_photoCode.
						fragment.xDeleteSitePhoto(s_photoCode);
					}}).show();
					return true;
				}
			});
		}
		public void resetView(ViewHolder holder) {
			holder.iv_image.setImageDrawable(null);
		}
	}

	// Web Service

	public static class XSiteDetail {
		/**
		 * Moshi writes public fields under their own names, so r_accesstoken and r_site_id become
		 * the JSON keys the endpoints receive.
		 */
		public String r_accesstoken;
		public String r_site_id;
		public XSiteDetail(String accesstoken, String site_id) {
			this.r_accesstoken = accesstoken;
			this.r_site_id = site_id;
		}
		/**
		 * The adapter is built for XSiteDetail, so subclasses without an override serialize only
		 * these two fields. A subclass that adds a field must override this to send it.
		 */
		public String toJsonString() {
			Moshi moshi = new Moshi.Builder().build();
			JsonAdapter<XSiteDetail> jsonAdapter = moshi.adapter(XSiteDetail.class);
			return jsonAdapter.toJson(this);
		}
	}
	/**
	 * Adds no fields. The inherited toJsonString sends only the token and site id.
	 */
	public static class XSiteOnline extends XSiteDetail {
		public XSiteOnline(String accesstoken, String site_id) {
			super(accesstoken, site_id);
		}
	}
	public static class XSiteOffline extends XSiteDetail {
		public XSiteOffline(String accesstoken, String site_id) {
			super(accesstoken, site_id);
		}
	}
	public static class XSitePhotoUpload extends XSiteDetail {
		public XSitePhotoUpload(String accesstoken, String site_id) {
			super(accesstoken, site_id);
		}
	}
	/**
	 * Moshi's class adapter includes superclass fields, so this body carries r_accesstoken,
	 * r_site_id and r_code.
	 */
	public static class XSitePhotoDelete extends XSiteDetail {
		public String r_code;
		public XSitePhotoDelete(String accesstoken, String site_id, String s_photoCode) {
			super(accesstoken, site_id);
			this.r_code = s_photoCode;
		}
		/**
		 * The override is needed so r_code appears. The inherited method would drop it.
		 */
		@Override public String toJsonString() {
			Moshi moshi = new Moshi.Builder().build();
			JsonAdapter<XSitePhotoDelete> jsonAdapter = moshi.adapter(XSitePhotoDelete.class);
			return jsonAdapter.toJson(this);
		}
	}

	public static class XSiteVideoUpload extends XSiteDetail {
		public XSiteVideoUpload(String accesstoken, String site_id) {
			super(accesstoken, site_id);
		}
	}
	public static class XSiteBannerUpload extends XSiteDetail {
		public XSiteBannerUpload(String accesstoken, String site_id) {
			super(accesstoken, site_id);
		}
	}
	public static class XSiteQrcodeUpload extends XSiteDetail {
		public XSiteQrcodeUpload(String accesstoken, String site_id) {
			super(accesstoken, site_id);
		}
	}
	/**
	 * r_token is the whole number typed into the add-token dialog, for example 25.
	 */
	public static class XSiteAddToken extends XSiteDetail {
		public int r_token;
		public XSiteAddToken(String accesstoken, String site_id, int r_token) {
			super(accesstoken, site_id);
			this.r_token = r_token;
		}
		@Override public String toJsonString() {
			Moshi moshi = new Moshi.Builder().build();
			JsonAdapter<XSiteAddToken> jsonAdapter = moshi.adapter(XSiteAddToken.class);
			return jsonAdapter.toJson(this);
		}
	}
	public static class XSiteBannerDelete extends XSiteDetail {
		public String r_code;
		public XSiteBannerDelete(String accesstoken, String site_id, String s_code) {
			super(accesstoken, site_id);
			this.r_code = s_code;
		}
		@Override public String toJsonString() {
			Moshi moshi = new Moshi.Builder().build();
			JsonAdapter<XSiteBannerDelete> jsonAdapter = moshi.adapter(XSiteBannerDelete.class);
			return jsonAdapter.toJson(this);
		}
	}
	public static class XSiteQrcodeDelete extends XSiteDetail {
		public String r_code;
		public XSiteQrcodeDelete(String accesstoken, String site_id, String s_code) {
			super(accesstoken, site_id);
			this.r_code = s_code;
		}
		@Override public String toJsonString() {
			Moshi moshi = new Moshi.Builder().build();
			JsonAdapter<XSiteQrcodeDelete> jsonAdapter = moshi.adapter(XSiteQrcodeDelete.class);
			return jsonAdapter.toJson(this);
		}
	}

	/**
	 * A non-null message is shown after two blank lines. A null message falls back to the generic
	 * failure text. The dialog changes no state.
	 */
	public void operationFailure(String message) {
		new MaterialDialog.Builder(activity)
			.title(AT.get("提示")).content(message != null ? "\n\n" + message : AT.get("操作失敗"))
			.positiveText(AT.get("確定")).show();
	}
	/**
	 * cancelable(false) means only the button closes it, and that button reloads. Each successful
	 * change therefore ends with fresh data on screen.
	 */
	public void operationSuccess() {
		new MaterialDialog.Builder(activity)
			.title(AT.get("提示")).content(AT.get("操作成功")).cancelable(false)
			.positiveText(AT.get("返回")).onPositive(new SingleButtonCallback() { @Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				xLoadSiteData();
			}}).show();
	}
	/**
	 * Finishes the host activity only through the positive button. Dismissing the dialog another
	 * way leaves the screen open.
	 */
	public void operationFailureExit() {
		new MaterialDialog.Builder(activity)
			.title(AT.get("提示")).content(AT.get("操作失敗, 請重新登入"))
			.positiveText(AT.get("確定")).onPositive(new SingleButtonCallback() { @Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				activity.finish();
			}}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel or any result other than RESULT_OK is ignored, so no upload runs without a
		// chosen file.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// Each upload branch reads the "path" string array from the returned Intent. Codes with no
		// branch here, such as ACTION_SITE_EDIT_DESCRIPTION, do nothing.
		switch(requestCode) {
		case ACTION_SITE_EDIT_PHOTO_CAMERA:
		case ACTION_SITE_EDIT_PHOTO_GALLERY: {
			String[] path = data.getStringArrayExtra("path");
			xUploadSitePhoto(path);
			break;
		}
		case ACTION_SITE_EDIT_VIDEO_CAMERA:
		case ACTION_SITE_EDIT_VIDEO_GALLERY: {
			String[] path = data.getStringArrayExtra("path");
			xUploadSiteVideo(path);
			break;
		}
		case ACTION_SITE_EDIT_BANNER_CAMERA:
		case ACTION_SITE_EDIT_BANNER_GALLERY: {
			String[] path = data.getStringArrayExtra("path");
			xUploadSiteBanner(path);
			break;
		}
		case ACTION_SITE_EDIT_QRCODE_CAMERA:
		case ACTION_SITE_EDIT_QRCODE_GALLERY: {
			String[] path = data.getStringArrayExtra("path");
			xUploadSiteQrcode(path);
			break;
		}
		case ACTION_SITE_DETAIL_EDIT: {
			xLoadSiteData();
			break;
		}
		}
	}
	//	上線
	@OnClick(R.id.ll_online) public void onSiteOnlineClick() {
		// When updateView stored "True", this goes online at once. Otherwise it only shows a
		// notice and sends no request.
		Activity context = getActivity();
		String paidMonthlyFee = Config.sitePaidMonthlyFee(context);
		if (paidMonthlyFee.equals("True")) {
			setSiteOnline();
			return;
		}
		String content = "CONFIRM_SITE_ONLINE";
		// Supervisors see a different notice key: "CONFIRM_SITE_ONLINE" becomes
		// "CONFIRM_SITE_ONLINE2".
		if (Config.userType(activity).equalsIgnoreCase("Supervisor")) {
			content += "2";
		}
		new MaterialDialog.Builder(context)
			.title(AT.get("提示"))
			.content(AT.get(content))
			.positiveText(AT.get("確定"))
			.show();
	}
	/**
	 * On success the reload flips which of ll_online and ll_offline is visible. On failure the
	 * server's "error" is shown.
	 */
	private void setSiteOnline() {
		String URI = "/R-SITE-ONLINE";
		XSiteOnline xdata = new XSiteOnline(Config.accesstoken(activity),
											Config.siteId(activity));
		String jsonString = xdata.toJsonString();
		HttpOK.post(activity, URI, jsonString, new HttpOK.Complete() {
			@Override public void run(String response, JSONObject json) {
				if (json == null) {
					operationFailure(AT.get("無法連線到伺服器"));
					return;
				}
				String result = json.optString("result", "");
				if (!result.equals("success")) {
					String error = json.optString("error", "");
					operationFailure(AT.get(error));
					return;
				}
				operationSuccess();
			}
		});
	}
	//	落線
	@OnClick(R.id.ll_offline) public void onSiteOfflineClick() {
		// Going offline has no fee check, only a confirm dialog whose positive button sends the
		// request.
		Activity context = getActivity();
		new MaterialDialog.Builder(context)
			.title(AT.get("提示"))
			.content(AT.get("CONFIRM_SITE_OFFLINE"))
			.negativeText(AT.get("取消"))
			.positiveText(AT.get("確定")).onPositive(new SingleButtonCallback() {
				@Override public void onClick(MaterialDialog dialog, DialogAction which) {
					setSiteOffline();
				}
			}).show();
	}
	/**
	 * Mirrors setSiteOnline against the offline endpoint, with the same failure handling and a
	 * reload on success.
	 */
	private void setSiteOffline() {
		String URI = "/R-SITE-OFFLINE";
		XSiteOffline xdata = new XSiteOffline(Config.accesstoken(activity),
												Config.siteId(activity));
		String jsonString = xdata.toJsonString();
		HttpOK.post(activity, URI, jsonString, new HttpOK.Complete() {
			@Override public void run(String response, JSONObject json) {
				if (json == null) {
					operationFailure(AT.get("無法連線到伺服器"));
					return;
				}
				String result = json.optString("result", "");
				if (!result.equals("success")) {
					String error = json.optString("error", "");
					operationFailure(AT.get(error));
					return;
				}
				operationSuccess();
			}
		});
	}
}
