/*
 * cameraStart and videoCameraStart check permissions, record the target file in the static
 * cameraFile and start the capture screen; passing onActivityResult's arguments to cameraReceive
 * or videoCameraReceive reads that same field back. galleryStart starts GalleryActivity with an
 * Option, and galleryReceive reads the chosen paths from the result extra. When a permission is
 * missing, each start method only requests it and returns, so the start has to be called again
 * once it is granted. load and toFile shrink a picture and write it out as JPEG.
 */
package com.obvivio.cn.app.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.SparseBooleanArray;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obvivio.cn.app.data.AT;
import com.obvivio.cn.app.lib.thirdparty.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * The phone's camera and the app's gallery picker, each started for a result and read back with
 * its receive method, plus the image helpers of the photo screens.
 */
public class BL {
    /** Request codes, used both for the permission requests and for the started screens. */
    public static final int ACT_CAMERA = 0xA001;
    public static final int ACT_GALLERY = 0xA002;
    public static final int ACT_CAMERA_VIDEO = 0xA003;

    /**
     * Camera capture also asks for write access, since the picture is saved to a file in external
     * storage.
     */
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /** The file the last started camera writes to. */
    private static File cameraFile = null;

    /**
     * Gets the file path, or null when the capture was not OK or no file was recorded.
     */
    public interface OnCameraReceive {
        void receive(String path);
    }

    /**
     * Gets the chosen paths, or null when the gallery was cancelled or returned no data.
     */
    public interface OnGalleryReceive {
        void receive(String[] paths);
    }

    /**
     * True only when every listed permission is granted; an empty list gives true.
     */
    private static boolean hasPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static Intent cameraIntent(String action, String extension) {
        // Each call replaces cameraFile with a new time-based name, so only the latest started
        // capture can be read back.
        cameraFile = new File(Environment.getExternalStorageDirectory(), "camera" + System.currentTimeMillis() + "." + extension);
        Intent intent = new Intent(action);
        // EXTRA_OUTPUT asks the capture app to write into this file instead of returning the
        // picture in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        return intent;
    }

    public static void cameraStart(Activity activity) {
        if (!hasPermissions(activity, CAMERA_PERMISSIONS)) {
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, ACT_CAMERA);
            return;
        }
        activity.startActivityForResult(cameraIntent(MediaStore.ACTION_IMAGE_CAPTURE, "jpg"), ACT_CAMERA);
    }

    public static void cameraReceive(int requestCode, int resultCode, Intent data, OnCameraReceive onReceive) {
        if (requestCode != ACT_CAMERA) return;
        // The callback runs for every camera result, with null when it was not OK; any other
        // request code returns without calling it.
        onReceive.receive(resultCode == Activity.RESULT_OK && cameraFile != null ? cameraFile.getAbsolutePath() : null);
    }

    public static void videoCameraStart(Activity activity) {
        // The permission request here uses ACT_CAMERA, while the capture result comes back under
        // ACT_CAMERA_VIDEO.
        if (!hasPermissions(activity, CAMERA_PERMISSIONS)) {
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, ACT_CAMERA);
            return;
        }
        activity.startActivityForResult(cameraIntent(MediaStore.ACTION_VIDEO_CAPTURE, "mp4"), ACT_CAMERA_VIDEO);
    }

    /**
     * Both the permission request and the result go through the fragment, under ACT_CAMERA_VIDEO.
     */
    public static void videoCameraStart(Fragment fragment) {
        if (!hasPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.requestPermissions(CAMERA_PERMISSIONS, ACT_CAMERA_VIDEO);
            return;
        }
        fragment.startActivityForResult(cameraIntent(MediaStore.ACTION_VIDEO_CAPTURE, "mp4"), ACT_CAMERA_VIDEO);
    }

    public static void videoCameraReceive(int requestCode, int resultCode, Intent data, OnCameraReceive onReceive) {
        if (requestCode != ACT_CAMERA_VIDEO) return;
        onReceive.receive(resultCode == Activity.RESULT_OK && cameraFile != null ? cameraFile.getAbsolutePath() : null);
    }

    public static void galleryStart(Activity activity, GalleryActivity.Option option) {
        if (!hasPermissions(activity, STORAGE_PERMISSIONS)) {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, ACT_GALLERY);
            return;
        }
        Intent intent = new Intent(activity, GalleryActivity.class);
        // Option is Serializable so it can travel in the intent extra.
        intent.putExtra("option", option);
        activity.startActivityForResult(intent, ACT_GALLERY);
    }

    public static void galleryReceive(int requestCode, int resultCode, Intent data, OnGalleryReceive onReceive) {
        if (requestCode != ACT_GALLERY) return;
        // Back leaves the result at RESULT_CANCELED with no data, so onReceive gets null.
        onReceive.receive(resultCode == Activity.RESULT_OK && data != null ? data.getStringArrayExtra("paths") : null);
    }

    /**
     * Decodes the picture so that its longer side is at most maxLengthOfSide; null when the file
     * cannot be decoded.
     */
    public static Bitmap load(String path, int maxLengthOfSide) {
        BitmapUtil.Size size = BitmapUtil.getImageSize(path);
        int longer = Math.max(size.width, size.height);
        // No positive side means there is nothing to decode, so null is returned.
        if (longer <= 0) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // inSampleSize doubles while the side halved again stays at or above the limit, then an
        // exact scale finishes. For a 3000 px side and limit 1000, 3000/2 = 1500 gives 2 and
        // 3000/4 = 750 stops, so about 1500 px is decoded and scaled by 1000/1500 down to 1000.
        while (longer / (options.inSampleSize * 2) >= maxLengthOfSide) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return null;
        float scale = (float) maxLengthOfSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // For a 4000 px side with limit 1000, sampling stops at 4, the decoded side is about 1000,
        // and the bitmap is returned as is.
        if (scale >= 1) return bitmap;
        // Each side is rounded and kept at least 1 px, with filtering on.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** Writes the picture as a JPEG; false when it cannot be written. */
    public static boolean toFile(Bitmap bitmap, String path) {
        // try-with-resources closes the stream even when compress fails; quality 100 is the
        // highest JPEG setting.
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Lists the pictures and videos of the chosen sources; the user ticks up to maxSelection of
     * them and confirms. The result carries their paths in "paths"; Back cancels.
     */
    public static class GalleryActivity extends Activity {

        /**
         * The defaults list only image files under external storage.
         */
        public static class Option implements Serializable {
            /** 0: any number. */
            public int maxSelection = 0;
            /** The phone's media store. */
            public boolean isGalleryImage = false;
            public boolean isGalleryVideo = false;
            /** Files found under external storage. */
            public boolean isExternalStorageImage = true;
            public boolean isExternalStorageVideo = false;
        }

        private ListView listView;
        /**
         * The index into paths matches the list position used by the checked-item array.
         */
        private ArrayList<String> paths;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The option extra is required, and galleryStart adds it to every intent it starts.
            final Option option = (Option) getIntent().getSerializableExtra("option");

            // A LinkedHashSet drops a path found twice, as by both the media store and the scan,
            // and keeps first-found order: media images, media videos, then the storage scan.
            LinkedHashSet<String> found = new LinkedHashSet<>();
            if (option.isGalleryImage) queryMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, found);
            if (option.isGalleryVideo) queryMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, found);
            if (option.isExternalStorageImage || option.isExternalStorageVideo) {
                scan(Environment.getExternalStorageDirectory(), option, found);
            }
            paths = new ArrayList<>(found);

            listView = new ListView(this);
            // Multiple choice lets the list keep its own checked state, read back on confirm.
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tick past maxSelection is taken back.
                    if (option.maxSelection > 0 && listView.getCheckedItemCount() > option.maxSelection) {
                        // With maxSelection 2, a third tick makes the count 3 and is unchecked
                        // again; 0 skips the check.
                        listView.setItemChecked(position, false);
                    }
                }
            });

            Button confirm = new Button(this);
            confirm.setText(AT.get("確定"));
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> chosen = new ArrayList<>();
                    // Collects checked positions in list order; a confirm with none ticked still
                    // returns RESULT_OK with an empty array.
                    SparseBooleanArray checked = listView.getCheckedItemPositions();
                    for (int i = 0; i < paths.size(); i++) {
                        if (checked.get(i)) chosen.add(paths.get(i));
                    }
                    Intent result = new Intent();
                    result.putExtra("paths", chosen.toArray(new String[0]));
                    setResult(RESULT_OK, result);
                    finish();
                }
            });

            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            // Height 0 with weight 1 gives the list all space above the button.
            root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            root.addView(confirm, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            setContentView(root);
        }

        private void queryMediaStore(Uri uri, LinkedHashSet<String> found) {
            // Only the DATA column, the file path, is read, with no filter or sort.
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor == null) return;
            while (cursor.moveToNext()) {
                found.add(cursor.getString(0));
            }
            cursor.close();
        }

        /**
         * Walks directories depth-first; a null from listFiles, as for an unreadable directory,
         * just skips it.
         */
        private void scan(File dir, Option option, LinkedHashSet<String> found) {
            File[] files = dir.listFiles();
            if (files == null) return;
            for (File file : files) {
                if (file.isDirectory()) {
                    scan(file, option, found);
                    continue;
                }
                // The MIME type comes from the lowercased extension alone; files whose extension
                // has no known type are skipped.
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase());
                if (mime == null) continue;
                if ((option.isExternalStorageImage && mime.startsWith("image/")) || (option.isExternalStorageVideo && mime.startsWith("video/"))) {
                    found.add(file.getAbsolutePath());
                }
            }
        }
    }
}
