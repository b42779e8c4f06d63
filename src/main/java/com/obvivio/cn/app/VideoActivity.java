/*
 * Obtains one video for the calling screen, from either the camera or the gallery as chosen by the
 * "isCamera" extra. The result returns as RESULT_OK with a "path" String array, or as
 * RESULT_CANCELED when the permission is denied or nothing is received. A permission result
 * repeats the matching start call. The submit and cancel buttons end the screen directly with the
 * same extras.
 */
package com.obvivio.cn.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.obvivio.cn.app.component.BaseAppCompatActivity;
import com.obvivio.cn.app.lib.BL;
import com.obvivio.cn.app.lib.thirdparty.MosaicView;

import java.io.File;

public class VideoActivity extends BaseAppCompatActivity {
	// Permission
  private static final int ACT_CAMERA = 0x0A001;
	private static final int ACT_GALLERY = 0x0A002;

	// View
	@BindView(R.id.iv_image) public MosaicView iv_image;
	@BindView(R.id.b_submit) public Button b_submit;
	@BindView(R.id.b_cancel) public Button b_cancel;

	// Temp
	public File f_cameraFile;
	public String s_processedPath;
	// Flow
	public boolean isCamera = true;
	public boolean isGallery = true;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setControl();
  }

  private void setControl () {
    Intent it = getIntent();
    // Both extras default to true, and camera takes precedence. isGallery only feeds the gallery
    // option when isCamera is false.
    isCamera = it.getBooleanExtra("isCamera", true);
    isGallery = it.getBooleanExtra("isGallery", true);
    if (isCamera) {
      BL.videoCameraStart(this);
    } else {
			BL.GalleryActivity.Option option = new BL.GalleryActivity.Option();
			// Limits the picker to a single item, taken from external-storage videos but not
			// images.
			option.maxSelection = 1;
			option.isGalleryVideo = isGallery;
      option.isExternalStorageImage = false;
      option.isExternalStorageVideo = true;
			BL.galleryStart(this, option);
    }
	}

	/**
	 * Retries the same start once the permission is granted. A denial finishes the screen with
	 * RESULT_CANCELED.
	 */
	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case ACT_CAMERA: {
        // An empty grantResults array counts as a denial, as happens when the request is
        // interrupted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          BL.videoCameraStart(this);
        } else {
          setResult(Activity.RESULT_CANCELED);
					finish();
        }
      } break;
			case ACT_GALLERY: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          BL.GalleryActivity.Option option = new BL.GalleryActivity.Option();
          option.maxSelection = 1;
          // Unlike setControl, isGalleryVideo is set to true here whatever the isGallery extra
          // said.
          option.isGalleryVideo = true;
          option.isExternalStorageImage = false;
          option.isExternalStorageVideo = true;
					BL.galleryStart(this, option);
				} else {
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			} break;
    }
  }

	@OnClick(R.id.b_submit) public void onSubmitClick () {
		Intent it = new Intent();
		// When there is no processed path, f_cameraFile must be non-null, and its path is
		// returned.
		if (s_processedPath == null) {
			it.putExtra("path", new String[] { f_cameraFile.getAbsolutePath() });
		} else {
      // The result of save is only logged. The caller receives s_processedPath.
      Log.v("JJ", "SAVE " + iv_image.save());
			it.putExtra("path", new String[] { s_processedPath });
		}
		setResult(Activity.RESULT_OK, it);
		finish();
	}

	@OnClick(R.id.b_cancel) public void onCancelClick () {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

		// Camera
		BL.videoCameraReceive(requestCode, resultCode, data, new BL.OnCameraReceive() { public void receive (String path) {
			// A null path means nothing was captured, so the screen ends as canceled.
			if (path == null) { setResult(Activity.RESULT_CANCELED); finish(); return; }
      Log.d("info", "接收 " + path);
			Intent it = new Intent();
			it.putExtra("path", new String[] { path });
			setResult(Activity.RESULT_OK, it);
			finish();
		}});

		// Gallery
		BL.galleryReceive(requestCode, resultCode, data, new BL.OnGalleryReceive() { public void receive (final String [] paths) {
      // A null or empty selection cancels. Otherwise every selected path is returned in the given
      // order.
      if (paths == null || paths.length == 0) { setResult(Activity.RESULT_CANCELED); finish(); return; }
      final Intent it = new Intent();
      it.putExtra("path", paths);
      setResult(Activity.RESULT_OK, it);
      finish();
    }});
	}
}
