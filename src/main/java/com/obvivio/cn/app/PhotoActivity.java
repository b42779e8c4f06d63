/*
 * Obtains one picture from the camera or gallery, lets the user paint a grid mosaic on it in a
 * MosaicView, and returns the result to the caller as a String[] "path" extra. setControl reads
 * the options from the launching Intent and calls BL.cameraStart or BL.galleryStart. A permission
 * answer comes back through onRequestPermissionsResult, and picks come back through
 * onActivityResult. A single picked file is recorded in f_cameraFile, written to two temp files
 * and loaded into iv_image, and onSubmitClick then returns the edited file. Multiple picks or
 * skipMosaic return the picked paths unedited; refusals and failed picks finish with
 * RESULT_CANCELED.
 */
package com.obvivio.cn.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obvivio.cn.app.component.BaseAppCompatActivity;
import com.obvivio.cn.app.lib.BL;
import com.obvivio.cn.app.lib.thirdparty.MosaicView;

import java.io.File;
import java.util.UUID;

public class PhotoActivity extends BaseAppCompatActivity {

    // Set from Intent extras
    public boolean isCamera = true;
    public boolean isGallery = true;

    // Camera and Gallery request codes
    private static final int ACT_CAMERA = 0xA001; // Camera
    private static final int ACT_GALLERY = 0xA002; // Gallery
    /**
     * Holds the picked file from either the camera or the gallery; it stays null until a result
     * arrives, which lets onSubmitClick ignore early taps.
     */
    public File f_cameraFile;       // Camera

    // Image Loader
    public ImageLoader imageloader; // Photo

    // Effect Processing
    public boolean skipMosaic = false;
    /**
     * Overridden by the extra of the same name and handed to BL.load together with the picked
     * file's path.
     */
    public int imageMaxLengthOfSide = 1200;
    /**
     * Non-null only once a picture has been loaded for editing; it is both a copy of the loaded
     * bitmap and the out path given to iv_image.
     */
    public String s_processedPath;  // Effect edit

    /**
     * Assigned when setControl calls ButterKnife.bind, which runs PhotoActivity_ViewBinding; they
     * are null before that and after unbind.
     */
    @BindView(R.id.iv_image) public MosaicView iv_image;
    @BindView(R.id.b_submit) public Button b_submit;
    @BindView(R.id.b_cancel) public Button b_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setControl();
    }

    /**
     * The layout must be set before ButterKnife.bind, because the binding looks its views up in
     * it; the flags are read before either start call so that the receive callbacks see them.
     */
    private void setControl() {
        setContentView(R.layout.activity_photo);
        ButterKnife.bind(this);

        imageloader = ImageLoader.getInstance();
        imageloader.init(ImageLoaderConfiguration.createDefault(this));

        Intent intent = getIntent();
        this.isCamera = intent.getBooleanExtra("isCamera", true);
        this.isGallery = intent.getBooleanExtra("isGallery", true);

        // Process
        this.skipMosaic = intent.getBooleanExtra("skipMosaic", false);
        this.imageMaxLengthOfSide = intent.getIntExtra("imageMaxLengthOfSide", 1200);

        // isCamera wins when both flags are true, so the gallery is used only when the caller
        // passes isCamera=false.
        if(isCamera) {
            BL.cameraStart(this);
        }
        else {
            BL.GalleryActivity.Option option = new BL.GalleryActivity.Option();
            // Defaults to 0 when the extra is absent; the value is passed on unchanged.
            option.maxSelection = getIntent().getIntExtra("maxSelection", 0);
            option.isGalleryImage = this.isGallery;
            BL.galleryStart(this, option);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first entry of grantResults is checked, and an empty array counts as a refusal.
        // Request codes other than the two constants fall through the switch and do nothing.
        switch(requestCode) {
            case ACT_CAMERA:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    BL.cameraStart(this);
                } else {
                    this.setResult(RESULT_CANCELED);
                    this.finish();
                }
                break;

            case ACT_GALLERY:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    BL.GalleryActivity.Option option = new BL.GalleryActivity.Option();
                    option.maxSelection = getIntent().getIntExtra("maxSelection", 0);
                    BL.galleryStart(this, option);
                } else {
                    this.setResult(RESULT_CANCELED);
                    this.finish();
                }
                break;
        }
    }

    @OnClick(R.id.b_submit)
    public void onSubmitClick() {
        Intent intent = new Intent();

        // With nothing loaded for editing, the untouched source path is returned. Before any
        // picture has been received (while the permission prompt is up, say) the tap does nothing.
        if(s_processedPath == null) {
            if(f_cameraFile == null) return;
            // Always sent as a one-element String[], the same shape as the multi-selection result,
            // so callers read a single extra type.
            intent.putExtra("path", new String[] { f_cameraFile.getAbsolutePath() });
        }
        else {
            // The return value of iv_image.save() is only logged; the path returned is
            // s_processedPath, the out path set on iv_image in onActivityResult.
            Log.v("JJ", "SAVE " + iv_image.save());
            intent.putExtra("path", new String[] { s_processedPath });
        }

        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * Ends with RESULT_CANCELED and no data, the same outcome as a refused permission or a failed
     * pick.
     */
    @OnClick(R.id.b_cancel)
    public void onCancelClick() {
        this.setResult(RESULT_CANCELED);
        this.finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed to both BL.cameraReceive and BL.galleryReceive; each callback
        // below either finishes the activity or loads the editor on its own.
        BL.cameraReceive(requestCode, resultCode, data, new BL.OnCameraReceive() {
            @Override
            public void receive(final String result) {
                // Failure
                if(result == null) {
                    PhotoActivity.this.setResult(RESULT_CANCELED);
                    PhotoActivity.this.finish();
                    return;
                }

                // Success
                f_cameraFile = new File(result);

                // Mosaic skipped: return the path directly, as the gallery branch does
                if(skipMosaic) {
                    Intent intent = new Intent();
                    intent.putExtra("path", new String[] { result });
                    PhotoActivity.this.setResult(RESULT_OK, intent);
                    PhotoActivity.this.finish();
                    return;
                }

                // Source copy and processed output
                String sourcePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "temp" + UUID.randomUUID().toString() + ".jpg").getAbsolutePath();
                s_processedPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "temp" + UUID.randomUUID().toString() + ".jpg").getAbsolutePath();

                // The bitmap is loaded once with imageMaxLengthOfSide and then written to both
                // paths.
                Bitmap bitmap = BL.load(f_cameraFile.getAbsolutePath(), imageMaxLengthOfSide);

                BL.toFile(bitmap, sourcePath);
                BL.toFile(bitmap, s_processedPath);

                // Effect
                iv_image.setSrcPath(sourcePath);
                iv_image.setOutPath(s_processedPath);
                iv_image.clear();
                {
                    iv_image.setEffect(MosaicView.Effect.GRID);
                    iv_image.setMosaicColor(0xFF4D4D4D);
                    iv_image.setMode(MosaicView.Mode.PATH);
                }
            }
        });

        BL.galleryReceive(requestCode, resultCode, data, new BL.OnGalleryReceive() {
            @Override
            public void receive(String[] paths) {
                // Failure
                if(paths == null || paths.length == 0) {
                    PhotoActivity.this.setResult(RESULT_CANCELED);
                    PhotoActivity.this.finish();
                }
                else {
                    // Multiple selection or mosaic skipped: return the paths directly
                    if(paths.length != 1 || skipMosaic) {
                        Intent intent = new Intent();
                        intent.putExtra("path", paths);
                        PhotoActivity.this.setResult(RESULT_OK, intent);
                        PhotoActivity.this.finish();
                        return;
                    }

                    // The gallery pick reuses f_cameraFile, so onSubmitClick and the load below
                    // treat camera and gallery pictures alike.
                    f_cameraFile = new File(paths[0]);

                    // Source copy and processed output
                    String sourcePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "temp" + UUID.randomUUID().toString() + ".jpg").getAbsolutePath();
                    s_processedPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "temp" + UUID.randomUUID().toString() + ".jpg").getAbsolutePath();

                    // From here the steps repeat the camera callback exactly, so a change to one
                    // must be made in both for the two sources to behave the same.
                    Bitmap bitmap = BL.load(f_cameraFile.getAbsolutePath(), imageMaxLengthOfSide);

                    BL.toFile(bitmap, sourcePath);
                    BL.toFile(bitmap, s_processedPath);

                    // Effect
                    iv_image.setSrcPath(sourcePath);
                    iv_image.setOutPath(s_processedPath);
                    iv_image.clear();
                    {
                        iv_image.setEffect(MosaicView.Effect.GRID);
                        iv_image.setMosaicColor(0xFF4D4D4D);
                        iv_image.setMode(MosaicView.Mode.PATH);
                    }
                }
            }
        });

    }

}
