/*
 * Shows one Girl record fetched from the server and lets the user change it: photos, videos, a QR
 * code image, the info page and online status. xLoadGirlData posts the access token and girl id
 * held by Config, keeps the first returned record in girlData and passes the records to
 * updateView, which fills the bound views and a GirlPhotoItem gallery adapter. Edits go out in one
 * of two ways. Picker activities return their results through onActivityResult, which uploads the
 * chosen files, or a request is posted directly. Each request ends in operationSuccess, which
 * toasts and reloads so the screen matches the server, or in operationFailure, which shows a
 * dialog. The nested X classes are the JSON request bodies.
 */
package com.obvivio.cn.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obvivio.cn.app.data.AT;
import com.obvivio.cn.app.data.Config;
import com.obvivio.cn.app.data.Girl;
import com.obvivio.cn.app.lib.HttpOK;
import com.squareup.moshi.Moshi;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * No state is saved. girlData starts null after every creation and stays null until a load
 * succeeds, which is why the menu handler and the online control check it first.
 */
public class GirlDetailFragment extends Fragment {

	/**
	 * Taken from getActivity in onCreateView. Every request, dialog and fragment switch goes
	 * through it, so it must be set before init runs.
	 */
	private MainActivity	activity;
	private ImageLoader		imageloader;
	private Girl			girlData;

	@BindView(R.id.tv_info)
	public TextView			tv_info;
	@BindView(R.id.tv_gid)
	public TextView			tv_gid;
	@BindView(R.id.tv_name)
	public TextView			tv_name;
	@BindView(R.id.tv_site)
	public TextView			tv_site;
	@BindView(R.id.tv_modify_at)
	public TextView			tv_modify_at;
	@BindView(R.id.tv_payment_to)
	public TextView			tv_payment_to;
	@BindView(R.id.iv_image)
	public ImageView		iv_image;
	@BindView(R.id.iv_qrcode)
	public ImageView		iv_qrcode;
	@BindView(R.id.tv_video)
	public TextView			tv_video;
	@BindView(R.id.tv_photo)
	public TextView			tv_photo;
	@BindView(R.id.ll_online)
	public LinearLayout		ll_online;
	@BindView(R.id.ll_offline)
	public LinearLayout		ll_offline;
	@BindView(R.id.rv_gallery)
	public RecyclerView		rv_gallery;

	private final static int	ACT_CAMERA			= 0x0a001;
	private final static int	ACT_GALLERY			= 0x0a002;
	private final static int	ACT_CAMERA_VIDEO	= 0x0a003;
	/**
	 * Request codes for startActivityForResult. onActivityResult matches RESULT_OK results against
	 * them to choose which upload runs.
	 */
	public final static int		ACTION_GIRL_DELETE_QRCODE			= 0x0033;
	public final static int 	ACTION_GIRL_EDIT_QRCODE_CAMERA		= 0x0031;
	public final static int 	ACTION_GIRL_EDIT_QRCODE_GALLERY		= 0x0032;
	public final static int 	ACTION_GIRL_EDIT_VIDEO_CAMERA		= 0x0012;
	public final static int 	ACTION_GIRL_EDIT_VIDEO_GALLERY		= 0x0013;
	public final static int 	ACTION_GIRL_EDIT_VIDEO_LIST			= 0x0011;
	public final static int 	ACTION_GIRL_EDIT_PHOTO_CAMERA		= 0x0004;
	public final static int 	ACTION_GIRL_EDIT_PHOTO_GALLERY		= 0x0005;
	public final static int 	ACTION_GIRL_DETAIL_EDIT				= 0x0001;
					
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onPrepareOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The host menu carries four groups of items, and only the girl-detail group stays visible
		// while this fragment is shown.
		menu.findItem(R.id.i_site_list_menu).setVisible(false);
		menu.findItem(R.id.i_site_detail_menu).setVisible(false);
		menu.findItem(R.id.i_girl_list_menu).setVisible(false);
		menu.findItem(R.id.i_girl_detail_menu).setVisible(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Assigned before init because init and the load it starts both use activity.
		activity = (MainActivity)getActivity();
		return init(inflater);
	}

	public View init(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_girl_detail, null);
		ButterKnife.bind(this, view);
		imageloader = ImageLoader.getInstance();
		// The shared ImageLoader gets default settings here, before updateView makes any
		// displayImage call.
		imageloader.init(ImageLoaderConfiguration.createDefault(activity));
		// A load starts on every view creation. Its response fills the views bound just above, so
		// binding has to come first.
		xLoadGirlData();
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item reads girlData, which is set only after a successful load.
		if ( girlData == null ) {
			return super.onOptionsItemSelected(item);
		}
		switch (item.getItemId()) {
		case R.id.i_goto_site:
			// Both site items pass the girl's site id to Config before changing fragment.
			Config.siteId(activity, girlData.s_siteId);
			activity.changeFragment(MainActivity.FRAGMENT_SITE_DETAIL);
			break;
		case R.id.i_other_girls:
			Config.siteId(activity, girlData.s_siteId);
			activity.changeFragment(MainActivity.FRAGMENT_GIRL_LIST);
			break;
		case R.id.i_girl_webview: {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Example: with girl id 42, the browser opens WEBSITE followed by
			// index.php?page=girl&no=42.
			intent.setData(Uri.parse(Config.getBuild().WEBSITE+"index.php?page=girl&no="+girlData.s_id));
			startActivity(intent);
			break;
		}
		case R.id.i_girl_delete_qrcode:
			// Deletes the QR code named in the loaded record. A long press on the QR image sends
			// the same request.
			xDeleteGirlQrcode(girlData.s_qrImageCode);
			break;
		}
		// Handled items also fall through to the superclass call, so its result is what gets
		// returned.
		return super.onOptionsItemSelected(item);
	}

	@OnClick(R.id.btn_qrcode_custom)
	public void openEditQrcode() {
		// Opens the picker with camera and gallery both off, a limit of one image and no mosaic
		// step. Its result comes back under ACTION_GIRL_EDIT_QRCODE_GALLERY and is uploaded as the
		// QR code.
		Intent intent = new Intent(activity, PhotoActivity.class);
		intent.putExtra("isCamera", false);
		intent.putExtra("isGallery", false);
		intent.putExtra("maxSelection", 1);
		intent.putExtra("skipMosaic", true);
		startActivityForResult(intent, ACTION_GIRL_EDIT_QRCODE_GALLERY);
	}

	@OnClick(R.id.tv_photo)
	public void openEditPhoto() {
		new MaterialDialog.Builder(activity)
		.title(AT.get("選擇方法"))
		.items(new String[]{AT.get("添加相片 (拍攝)"),AT.get("添加相片 (從相冊)"),AT.get("添加相片 (從其他路徑)")})
		.itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
			public boolean onSelection(MaterialDialog dialog,View view, int which, CharSequence text) {
				Intent intent = new Intent(activity, PhotoActivity.class);
				switch(which) {
					case 0:
						startActivityForResult(intent, ACTION_GIRL_EDIT_PHOTO_CAMERA);
						break;
					case 1:
						intent.putExtra("isCamera", false);
						intent.putExtra("isGallery", true);
						startActivityForResult(intent, ACTION_GIRL_EDIT_PHOTO_GALLERY);
						break;
					case 2:
						intent.putExtra("isCamera", false);
						intent.putExtra("isGallery", false);
						startActivityForResult(intent, ACTION_GIRL_EDIT_PHOTO_GALLERY);
						break;
				}
				return false;
			}
		})
		.show();
	}

	@OnClick(R.id.tv_video)
	public void openEditVideo() {
		new MaterialDialog.Builder(activity)
		.title(AT.get("選擇方法"))
		.items(new String[]{AT.get("添加影片 (拍攝)"),AT.get("添加影片 (從相冊)"),AT.get("添加影片 (從其他路徑)"),AT.get("查看已上載的影片")})
		.itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
			public boolean onSelection(MaterialDialog dialog,View view, int which, CharSequence text) {
				// The fourth choice (which == 3) opens the list of uploaded videos instead of the
				// recorder. It is started without a result, so no upload follows it.
				Intent intent = new Intent(activity, (which==3)?GirlVideoActivity.class:VideoActivity.class);
				switch(which) {
					case 0:
						startActivityForResult(intent, ACTION_GIRL_EDIT_VIDEO_CAMERA);
						break;
					case 1:
						intent.putExtra("isCamera", false);
						intent.putExtra("isGallery", true);
						startActivityForResult(intent, ACTION_GIRL_EDIT_VIDEO_GALLERY);
						break;
					case 2:
						intent.putExtra("isCamera", false);
						intent.putExtra("isGallery", false);
						startActivityForResult(intent, ACTION_GIRL_EDIT_VIDEO_GALLERY);
						break;
					case 3:
						startActivity(intent);
						break;
				}
				return false;
			}
		})
		.show();
	}

	@OnClick(R.id.tv_site)
	public void openSiteDetail() {
		activity.changeFragment(MainActivity.FRAGMENT_SITE_DETAIL);
	}

	@OnClick(R.id.tv_info)
	public void openEditInfo() {
		// The edit screen gets no extras. A RESULT_OK return triggers a reload through
		// onActivityResult.
		Intent intent = new Intent(activity, GirlDetailEditActivity.class);
		startActivityForResult(intent, ACTION_GIRL_DETAIL_EDIT);
	}

	/**
	 * Fills the screen from the first record only, and an empty array leaves every view as it was.
	 * The action bar title reads girlData, so this runs after xLoadGirlData has set that field.
	 */
	public void updateView(Girl[] data) {
		if ( data.length == 0 ) {
			return;
		}
		final Context context = getActivity();
		final Girl girl = data[0];
		if ( girl.s_photoCode.length > 0 ) {
			// The main image shows the first photo's thumbnail. For example, a code abc.jpg
			// becomes IMAGE_SERVER/abc-thumbnail.jpg.
			imageloader.displayImage(Config.getBuild().IMAGE_SERVER + "/" + girl.s_photoCode[0].replace(".", "-thumbnail."), iv_image);
		}
		// With a QR code present, a long press offers to delete it. Otherwise a blank image is
		// shown and the long-press listener is removed, because the view keeps its listener across
		// reloads.
		if ( !girl.s_qrImageCode.equals("") ) {
			imageloader.displayImage(Config.getBuild().IMAGE_SERVER + "/" + girl.s_qrImageCode, iv_qrcode);
			iv_qrcode.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					new MaterialDialog.Builder(context)
						.title(AT.get("提示"))
						.content(AT.get("要刪除微信二維碼")+"?")
						.negativeText(AT.get("返回"))
						.positiveText(AT.get("確定"))
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
								// The code captured here belongs to the record this view was
								// filled with.
								xDeleteGirlQrcode(girl.s_qrImageCode);
							}
						})
						.show();
					return true;
				}
			});
		} else {
			iv_qrcode.setImageResource(R.drawable.blank_qrcode);
			iv_qrcode.setOnLongClickListener(null);
		}
		activity.getSupportActionBar().setTitle(girlData.s_nameChi+" - "+AT.get("囡囡資料"));
		tv_name.setText(Config.siteName(activity)+" - "+girl.s_titleChi);
		tv_gid.setText("ID# "+girl.s_id);
		tv_modify_at.setText("最後編輯： "+girl.s_modify_at);
		tv_payment_to.setText("截數時間： "+girl.s_payment_to);

		// The two controls swap. A record marked Y shows only the offline control, and any other
		// value shows only the online one.
		if ( girl.s_isOnline.equals("Y") ) {
			ll_online.setVisibility(View.GONE);
			ll_offline.setVisibility(View.VISIBLE);
		} else {
			ll_online.setVisibility(View.VISIBLE);
			ll_offline.setVisibility(View.GONE);
		}

		// A new adapter is built on every refresh; update is not called on the old one.
		GirlPhotoItem item = new GirlPhotoItem(this, girl.s_photoCode);
		rv_gallery.setAdapter(item);
	}

	public void xLoadGirlData() {
		// The response must carry result success and a data array. Anything else goes to
		// operationFailure.
		HttpOK.post(activity, "/R-GIRL-DETAIL", new XGirlDetail(Config.accesstoken(activity), Config.girlId(activity)).toJsonString(), new HttpOK.Complete() {
			public void run(String msg, JSONObject json) {
				if ( json == null ) {
					operationFailure(AT.get("無法連線到伺服器"));
					return;
				}
				if ( json.optString("result","").equals("success") && json.optJSONArray("data")!=null ) {
					// A missing token count shows as 0, and the text is passed to
					// Config.tokenLeft.
					String tokenLeft = "剩餘格數："+json.optString("token", "0");
					Config.tokenLeft(activity, tokenLeft);
					int total = json.optJSONArray("data").length();
					// The array size comes from the length of "data", whatever "total" says. Each
					// entry i is read from the same index of "data".
					Girl[] data = new Girl[total];
					for ( int i = 0; i < total; i++ ) {
						data[i] = Girl.fromJsonString(json.optJSONArray("data").optJSONObject(i).toString());
					}
					// An empty data array leaves girlData at its earlier value, and updateView
					// then returns without change.
					if ( total > 0 ) {
						girlData = data[0];
					}
					updateView(data);
				} else {
					// Unlike the other requests, the load's error text goes to the dialog without
					// passing through AT.get.
					operationFailure(json.optString("error",""));
				}
			}
		});
	}

	/**
	 * Asks the server to remove one photo by its code. On success the whole record is reloaded, so
	 * the gallery is rebuilt from the new photo list.
	 */
	public void xDeleteGirlPhoto(String photoCode) {
		String sendText = new XGirlPhotoDelete(Config.accesstoken(activity), Config.girlId(activity), photoCode).toJsonString();
		HttpOK.post(activity, "/R-GIRL-PHOTO-DELETE", sendText, new HttpOK.Complete() {
			public void run(String msg, JSONObject json) {
				if ( json == null ) {
					operationFailure(AT.get("無法連線到伺服器"));
					return;
				}
				if ( !json.optString("result","").equals("success") ) {
					operationFailure(AT.get(json.optString("error","")));
					return;
				}
				operationSuccess();
			}
		});
	}

	public void xDeleteGirlQrcode(String qrcode) {
		String sendText = new XGirlQrcodeDelete(Config.accesstoken(activity), Config.girlId(activity), qrcode).toJsonString();
		HttpOK.post(activity, "/R-GIRL-QRCODE-DELETE", sendText, new HttpOK.Complete() {
			public void run(String msg, JSONObject json) {
				if ( json == null ) {
					operationFailure(AT.get("無法連線到伺服器"));
					return;
				}
				if ( !json.optString("result","").equals("success") ) {
					operationFailure(AT.get(json.optString("error","")));
					return;
				}
				operationSuccess();
			}
		});
	}

	/**
	 * Sends the request JSON together with one multipart file per path, so paths must not be null.
	 */
	public void xUploadGirlPhoto(String[] paths) {
		HashMap<String, File> multiPartMap = new HashMap<>();
		int i = 0;
		for(String s : paths) {
			// Each part key joins the current time with a running index. At time T the keys are
			// fileT_0, fileT_1 and so on, so paths read in the same millisecond still get distinct
			// map keys.
			multiPartMap.put("file"+System.currentTimeMillis()+"_"+(i++), new File(s));
		}
		HttpOK.post(activity, "/R-GIRL-PHOTO-UPLOAD", new XGirlPhotoUpload(Config.accesstoken(activity), Config.girlId(activity)).toJsonString(), multiPartMap, new HttpOK.Complete() {
			public void run(String msg, JSONObject json) {
				if ( json == null ) {
					operationFailure(AT.get("無法連線到伺服器"));
					return;
				}
				// Success also needs a file array in the response. A success without one is
				// reported as a failure.
				if ( json.optString("result","").equals("success") && json.optJSONArray("file")!=null ) {
					operationSuccess();
				} else {
					operationFailure(AT.get(json.optString("error","")));
				}
			}
		});
	}

	public void xUploadGirlVideo(String[] paths) {
		HashMap<String, File> multiPartMap = new HashMap<>();
		int i = 0;
		for(String s : paths) {
			multiPartMap.put("file"+System.currentTimeMillis()+"_"+(i++), new File(s));
		}
		HttpOK.post(activity, "/R-GIRL-VIDEO-UPLOAD", new XGirlVideoUpload(Config.accesstoken(activity), Config.girlId(activity)).toJsonString(), multiPartMap, new HttpOK.Complete() {
			public void run(String msg, JSONObject json) {
				if ( json == null ) {
					operationFailure(AT.get("無法連線到伺服器"));
					return;
				}
				if ( json.optString("result","").equals("success") && json.optJSONArray("file")!=null ) {
					operationSuccess();
				} else {
					operationFailure(AT.get(json.optString("error","")));
				}
			}
		});
	}

	public void xUploadGirlQrcode(String[] paths) {
		HashMap<String, File> multiPartMap = new HashMap<>();
		int i = 0;
		for(String s : paths) {
			multiPartMap.put("file"+System.currentTimeMillis()+"_"+(i++), new File(s));
		}
		HttpOK.post(activity, "/R-GIRL-QRCODE-UPLOAD", new XGirlQrcodeUpload(Config.accesstoken(activity), Config.girlId(activity)).toJsonString(), multiPartMap, new HttpOK.Complete() {
			public void run(String msg, JSONObject json) {
				if ( json == null ) {
					operationFailure(AT.get("無法連線到伺服器"));
					return;
				}
				// The QR upload checks for a file string here, not the file array that the photo
				// and video uploads expect.
				if ( json.optString("result","").equals("success") && json.optString("file", null)!=null ) {
					operationSuccess();
				} else {
					operationFailure(AT.get(json.optString("error","")));
				}
			}
		});
	}

	/**
	 * Every successful change ends here, and the reload that follows refreshes girlData and the
	 * screen.
	 */
	public void operationSuccess() {
		Toast.makeText(activity, AT.get("操作成功"), Toast.LENGTH_SHORT).show();
		xLoadGirlData();
	}

	public void operationFailure(String msg) {
		new MaterialDialog.Builder(activity)
		.title(AT.get("提示"))
		.content(AT.get("操作失敗")+(msg!=null?("\n\n"+msg):""))
		.positiveText(AT.get("確定"))
		.show();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers are ignored. Each upload reads a path string array extra from the
		// returned intent.
		if ( resultCode == Activity.RESULT_OK ) {
			switch(requestCode) {
				case ACTION_GIRL_DETAIL_EDIT:
					xLoadGirlData();
					break;
				case ACTION_GIRL_EDIT_PHOTO_CAMERA:
				case ACTION_GIRL_EDIT_PHOTO_GALLERY:
					xUploadGirlPhoto(data.getStringArrayExtra("path"));
					break;
				case ACTION_GIRL_EDIT_VIDEO_CAMERA:
				case ACTION_GIRL_EDIT_VIDEO_GALLERY:
					xUploadGirlVideo(data.getStringArrayExtra("path"));
					break;
				case ACTION_GIRL_EDIT_QRCODE_GALLERY:
				case ACTION_GIRL_EDIT_QRCODE_CAMERA:
					xUploadGirlQrcode(data.getStringArrayExtra("path"));
					break;
			}
		}
	}

	@OnClick(R.id.ll_online)
	public void onOnlineClick() {
		// This local shadows the field and serves only as the dialog's context.
		FragmentActivity activity = getActivity();
		// Nothing is known of the girl until a load has succeeded.
		if ( girlData == null ) {
			return;
		}

		// When withinCardPeriod is the string True, the request goes out at once. Any other value
		// needs the user to confirm first.
		if ( girlData.withinCardPeriod.equals("True") ) {
			setGirlOnline();
			return;
		}

		new MaterialDialog.Builder(activity)
		.title(AT.get("提示"))
		.content(AT.get("CONFIRM_GIRL_ONLINE"))
		.negativeText(AT.get("返回"))
		.positiveText(AT.get("確定"))
		.onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				setGirlOnline();
			}
		})
		.show();
	}

	/**
	 * Posts the base token and girl id body to the online endpoint, and success reloads the record
	 * so the controls swap.
	 */
	private void setGirlOnline() {
		String postData = new XGirlOnline(Config.accesstoken(activity), Config.girlId(activity)).toJsonString();
		HttpOK.post(activity, "/R-GIRL-ONLINE", postData, new HttpOK.Complete() {
			@Override
			public void run(String msg, JSONObject json) {
				if ( json == null ) {
					operationFailure(AT.get("無法連線到伺服器"));
					return;
				}
				if ( !json.optString("result","").equals("success") ) {
					operationFailure(AT.get(json.optString("error","")));
					return;
				}
				operationSuccess();
			}
		});
	}

	@OnClick(R.id.ll_offline)
	public void onOfflineClick() {
		// Goes offline at once, with no confirmation and no girlData check. The ids in the body
		// come from Config, not from the loaded record.
		String postData = new XGirlOffline(Config.accesstoken(activity), Config.girlId(activity)).toJsonString();
		HttpOK.post(activity, "/R-GIRL-OFFLINE", postData, new HttpOK.Complete() {
			@Override
			public void run(String msg, JSONObject json) {
				if ( json == null ) {
					operationFailure(AT.get("無法連線到伺服器"));
					return;
				}
				if ( !json.optString("result","").equals("success") ) {
					operationFailure(AT.get(json.optString("error","")));
					return;
				}
				operationSuccess();
			}
		});
	}

	/**
	 * Feeds the gallery from an array of photo codes. Each cell shows a thumbnail; a tap puts it
	 * in the fragment's main image, and a long press asks to delete it through the fragment.
	 */
	public static class GirlPhotoItem extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		protected GirlDetailFragment	fragment;
		private ImageLoader				imageloader;
		private String[]				data;
		private Context					context;

		public GirlPhotoItem(GirlDetailFragment fragment, final String[] data) {
			this.context = fragment.getActivity();
			this.fragment = fragment;
			this.imageloader = ImageLoader.getInstance();
			this.imageloader.init(ImageLoaderConfiguration.createDefault(this.context));
			this.update(data);
		}

		public void update(String[] data) {
			this.data = data;
			notifyDataSetChanged();
		}

		public int getItemCount() {
			// data must be non-null, since updateView passes the record's photo code array
			// straight in.
			return data.length;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View v = LayoutInflater.from(context).inflate(R.layout.listitem_girl_photo, null);
			return new ViewHolder(v);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
			final ViewHolder holder = (ViewHolder)viewHolder;

			// Holders are reused as the list scrolls, so the old image is cleared before the new
			// one loads.
			resetView(holder);

			// Captured as final so the listeners below act on the code bound at this position.
			final String s_photoCode = data[i];

			imageloader.displayImage(Config.getBuild().IMAGE_SERVER + "/" + s_photoCode.replace(".", "-thumbnail."), holder.iv_image);
			holder.iv_image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Shows the tapped photo's thumbnail in the fragment's main image, using the
					// same -thumbnail naming as the cell.
					imageloader.displayImage(Config.getBuild().IMAGE_SERVER + "/" + s_photoCode.replace(".", "-thumbnail."), fragment.iv_image);
				}
			});
			holder.iv_image.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					new MaterialDialog.Builder(context)
						.title(AT.get("提示"))
						.content(AT.get("要刪除圖片")+"?")
						.negativeText(AT.get("返回"))
						.positiveText(AT.get("確定"))
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
								// Deletion goes through the fragment, whose reload then builds a
								// fresh adapter.
								fragment.xDeleteGirlPhoto(s_photoCode);
							}
						})
						.show();
					return true;
				}
			});

		}

		public void resetView(ViewHolder holder) {
			holder.iv_image.setImageDrawable(null);
		}

		public static class ViewHolder extends RecyclerView.ViewHolder {
			@BindView(R.id.iv_image)
			public ImageView iv_image;
			public ViewHolder(View view) {
				super(view);
				ButterKnife.bind(this, view);
			}
		}
	}

	/**
	 * Moshi writes the public fields, giving a body with r_accesstoken and r_girl_id. Subclasses
	 * that add no fields reuse toJsonString, because the XGirlDetail adapter writes only these two
	 * fields.
	 */
	public static class XGirlDetail {
		public String r_accesstoken;
		public String r_girl_id;
		public XGirlDetail(String r_accesstoken, String r_girl_id) {
			this.r_accesstoken = r_accesstoken;
			this.r_girl_id = r_girl_id;
		}
		public String toJsonString() {
			return new Moshi.Builder().build().adapter(XGirlDetail.class).toJson(this);
		}
	}

	/**
	 * The uploads, online and offline requests send only the two base fields. The endpoint each
	 * one is posted to is what tells them apart.
	 */
	public static class XGirlPhotoUpload extends XGirlDetail {
		public XGirlPhotoUpload(String r_accesstoken, String r_girl_id) {
			super(r_accesstoken, r_girl_id);
		}
	}

	public static class XGirlVideoUpload extends XGirlDetail {
		public XGirlVideoUpload(String r_accesstoken, String r_girl_id) {
			super(r_accesstoken, r_girl_id);
		}
	}

	public static class XGirlQrcodeUpload extends XGirlDetail {
		public XGirlQrcodeUpload(String r_accesstoken, String r_girl_id) {
			super(r_accesstoken, r_girl_id);
		}
	}

	public static class XGirlPhotoDelete extends XGirlDetail {
		public String		r_code;
		public XGirlPhotoDelete(String r_accesstoken, String r_girl_id, String r_code) {
			super(r_accesstoken, r_girl_id);
			this.r_code = r_code;
		}
		/**
		 * Overridden because the inherited adapter for XGirlDetail would leave r_code out of the
		 * body.
		 */
		public String toJsonString() {
			return new Moshi.Builder().build().adapter(XGirlPhotoDelete.class).toJson(this);
		}
	}

	public static class XGirlQrcodeDelete extends XGirlDetail {
		public String		r_code;
		public XGirlQrcodeDelete(String r_accesstoken, String r_girl_id, String r_code) {
			super(r_accesstoken, r_girl_id);
			this.r_code = r_code;
		}
		/**
		 * Same override as in the photo delete, so r_code is sent with the token and girl id.
		 */
		public String toJsonString() {
			return new Moshi.Builder().build().adapter(XGirlQrcodeDelete.class).toJson(this);
		}
	}

	public static class XGirlOnline extends XGirlDetail {
		public XGirlOnline(String r_accesstoken, String r_girl_id) {
			super(r_accesstoken, r_girl_id);
		}
	}

	public static class XGirlOffline extends XGirlDetail {
		public XGirlOffline(String r_accesstoken, String r_girl_id) {
			super(r_accesstoken, r_girl_id);
		}
	}


}
