/*
 * Exercises site photos, banner, QR code and videos from start to finish against the server that
 * fresh() prepares once per class. Each test logs in, taps through the site detail screen and its
 * source chooser, and plays the phone's part itself: the camera writes a file, the app's picker
 * ticks rows, and the Album provider answers media-store queries. Results are checked on the
 * returned pictures' pixels and in the server's R-SITE-DETAIL record for site 2. phone() must run
 * before each test because it writes the files the picker and provider hand out.
 */
package com.obvivio.cn.app;

import static com.obvivio.cn.app.StandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obvivio.cn.app.data.AT;
import com.obvivio.cn.app.data.Config;
import com.obvivio.cn.app.lib.BL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Job 8: site photos, banner, QR code and videos, with the phone's camera, album and files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {
    /**
     * Static because Robolectric creates the Album provider itself, and its query can only reach
     * the files written in phone() through these fields.
     */
    static File albumPicture, albumVideo;

    /** The phone's media store: one picture and one video in the album. */
    public static class Album extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the projection and selection and always gives one row with only the DATA column,
         * the video file for any URI whose text contains "video" and the picture otherwise.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            c.addRow(new Object[]{(uri.toString().contains("video") ? albumVideo : albumPicture).getPath()});
            return c;
        }
        /** The media scan of a file the camera is to write: the file stays where it is. */
        @Override public android.os.Bundle call(String method, String path, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @BeforeClass
    public static void server() throws Exception {
        fresh();
    }

    @Before
    public void phone() throws Exception {
        // Granted up front so the camera and picker screens skip their permission request;
        // refusedPermissionCancelsThePickerScreen denies one afterwards.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // DCIM holds other.jpg and other.mp4, the files the tests pick by name as "other path"
        // choices, next to the album files in the cache directory.
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        albumPicture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
        writePicture(albumPicture);
        albumVideo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.mp4");
        // The album video is plain text bytes, enough for upload and byte-for-byte comparison.
        Files.write(albumVideo.toPath(), "album video".getBytes());
        writePicture(new File(dcim, "other.jpg"));
        Files.write(new File(dcim, "other.mp4").toPath(), "other video".getBytes());
        // "media" is the MediaStore authority, so the app's media-store queries and calls land in
        // Album.
        Robolectric.buildContentProvider(Album.class).create("media");
    }

    /** A grey picture that changes from pixel to pixel, so that a mosaic shows. */
    static void writePicture(File file) throws Exception {
        Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 600; y++) for (int x = 0; x < 800; x++) b.setPixel(x, y, 0xFF000000 | 0x010101 * ((x * 3 + y * 2) % 256));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /**
     * The mommy account's login lands on its site's detail; a non-empty name shows the detail has
     * finished loading, so its views are safe to tap.
     */
    static SiteDetailFragment mommySite(MainActivity main) throws Exception {
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof SiteDetailFragment
                && ((SiteDetailFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_content)).tv_name.getText().length() > 0);
        return (SiteDetailFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    /**
     * The dialog's list is never laid out in a test, so no view holders exist and
     * findViewHolderForAdapterPosition would give null; measuring and laying it out at 600 by 1000
     * creates rows for the first positions. The tests use 0 for camera, 1 for album, 2 for another
     * path and 3 for the video list.
     */
    static void choose(int which) {
        RecyclerView list = ((MaterialDialog) dialog()).getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1000);
        list.findViewHolderForAdapterPosition(which).itemView.performClick();
    }

    /** The phone's camera: writes the shot where the request asks and answers OK. */
    static void camera(Activity asking, byte[] shot) throws Exception {
        // The photo or video screen started the camera for a result; the output URI it passed is
        // where the app expects the file, so the answer carries no data intent.
        Intent request = shadowOf(asking).getNextStartedActivityForResult().intent;
        File out = new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        if (shot == null) writePicture(out); else Files.write(out.toPath(), shot);
        shadowOf(asking).receiveResult(request, Activity.RESULT_OK, null);
    }

    /** Ticks the listed files whose paths end with the given names in the app's picker and confirms. */
    static void pick(Activity asking, String... names) throws Exception {
        // The picker's layout is read by position: the first child of its root is the file list
        // and the second is the confirm button.
        BL.GalleryActivity gallery = open(asking, BL.GalleryActivity.class);
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        for (String name : names) {
            // Every row whose text ends with the name is clicked, so a name matching several rows
            // ticks them all.
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getItemAtPosition(i).toString().endsWith(name)) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        ((ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // The gallery's own result code and intent are relayed to the asking screen as the answer
        // to its pending request.
        shadowOf(asking).receiveResult(shadowOf(asking).getNextStartedActivityForResult().intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    /**
     * A horizontal swipe along the view's middle row from the left edge through the centre to the
     * right edge, events 10 ms apart, in the view's own coordinates because the events go straight
     * to it.
     */
    static void stroke(View v) {
        long t = SystemClock.uptimeMillis();
        int y = v.getHeight() / 2;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, v.getWidth() / 2f, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, v.getWidth(), y, 0));
    }

    /**
     * Largest difference over the red, green and blue bytes, alpha ignored; 0xFF212121 against
     * 0xFF3A3A3A gives 25.
     */
    static int diff(int a, int b) {
        return Math.max(Math.abs((a >> 16 & 255) - (b >> 16 & 255)), Math.max(Math.abs((a >> 8 & 255) - (b >> 8 & 255)), Math.abs((a & 255) - (b & 255))));
    }

    /**
     * Site 2 is the site the mommy account manages; reading it from the server shows what an
     * upload really stored.
     */
    static JSONObject site(MainActivity main) throws Exception {
        return ask("R-SITE-DETAIL", "{\"r_accesstoken\":\"" + Config.accesstoken(main) + "\",\"r_site_id\":\"2\"}").getJSONArray("data").getJSONObject(0);
    }

    /** Hands the photo screen's answer back and waits for the upload's success. */
    static void upload(MainActivity main, Activity screen) throws Exception {
        waitFor(screen::isFinishing);
        returnResult(main, screen);
        press(dialogWith(AT.get("操作成功")), DialogAction.POSITIVE);
    }

    /**
     * One camera shot is taken, stroked across the middle and submitted; points away from the
     * stroke must survive, points under it must be averaged into cells, and the upload must add
     * one photo to the detail's strip.
     */
    @Test
    public void cameraPhotoIsMosaickedUnderTheStrokeOnlyAndUploaded() throws Exception {
        MainActivity main = login("mommy", "mommy123");
        SiteDetailFragment detail = mommySite(main);
        int photos = site(main).getJSONArray("r_photo_code").length();
        detail.tv_photo.performClick();
        choose(0);
        PhotoActivity photo = open(main, PhotoActivity.class);
        camera(photo, null);
        stroke(photo.iv_image);
        photo.b_submit.performClick();
        Bitmap source = BitmapFactory.decodeFile(photo.f_cameraFile.getPath());
        Bitmap result = BitmapFactory.decodeFile(shadowOf(photo).getResultIntent().getStringArrayExtra("path")[0]);
        assertEquals(source.getWidth(), result.getWidth());
        // (10, 10) and (405, 585) lie far above and below the middle row, so they must match the
        // source within JPEG error.
        assertTrue(diff(source.getPixel(10, 10), result.getPixel(10, 10)) < 12);
        assertTrue(diff(source.getPixel(405, 585), result.getPixel(405, 585)) < 12);
        // Under the stroke a 20-pixel cell is one colour, where the source changes by 45; the cell takes its centre colour.
        assertTrue(diff(result.getPixel(405, 305), result.getPixel(414, 314)) < 12);
        // The cell spanning 400 to 419 and 300 to 319 takes the centre value at (410, 310), 1850
        // mod 256 = 58, while the source at (405, 305) is 33, so the difference is 25.
        assertTrue(diff(source.getPixel(405, 305), result.getPixel(405, 305)) > 20);
        upload(main, photo);
        waitFor(() -> detail.rv_gallery.getAdapter().getItemCount() == photos + 1);
    }

    /**
     * Album and another path each give one unpainted picture, checked at three points, including
     * one that a mosaic would have changed, and the server gains two photos. Long-pressing the
     * first strip cell and confirming then removes one.
     */
    @Test
    public void albumAndOtherPathPhotosComeBackUnchangedWithoutPaintAndLongPressDeletes() throws Exception {
        MainActivity main = login("mommy", "mommy123");
        SiteDetailFragment detail = mommySite(main);
        int photos = site(main).getJSONArray("r_photo_code").length();
        String[] picked = {"album.jpg", "other.jpg"};
        for (int which = 1; which <= 2; which++) {
            detail.tv_photo.performClick();
            choose(which);
            PhotoActivity photo = open(main, PhotoActivity.class);
            pick(photo, picked[which - 1]);
            photo.b_submit.performClick();
            Bitmap source = BitmapFactory.decodeFile(photo.f_cameraFile.getPath());
            Bitmap result = BitmapFactory.decodeFile(shadowOf(photo).getResultIntent().getStringArrayExtra("path")[0]);
            // A picked file is used where it lies rather than copied to a camera file.
            assertTrue(photo.f_cameraFile.getPath().endsWith(picked[which - 1]));
            for (int[] p : new int[][]{{10, 10}, {414, 314}, {600, 400}}) assertTrue(diff(source.getPixel(p[0], p[1]), result.getPixel(p[0], p[1])) < 12);
            upload(main, photo);
        }
        assertEquals(photos + 2, site(main).getJSONArray("r_photo_code").length());
        waitFor(() -> detail.rv_gallery.getAdapter().getItemCount() == photos + 2);
        RecyclerView strip = detail.rv_gallery;
        // The strip's first cell is created and bound by hand because the strip may have no
        // laid-out children to press.
        RecyclerView.ViewHolder cell = strip.getAdapter().createViewHolder(strip, 0);
        strip.getAdapter().bindViewHolder(cell, 0);
        cell.itemView.findViewById(R.id.iv_image).performLongClick();
        press(dialogWith(AT.get("要刪除圖片")), DialogAction.POSITIVE);
        press(dialogWith(AT.get("操作成功")), DialogAction.POSITIVE);
        assertEquals(photos + 1, site(main).getJSONArray("r_photo_code").length());
    }

    /**
     * The banner and QR code each take one picked file; deleting the banner from the menu empties
     * its code on the server.
     */
    @Test
    public void bannerAndQrCodeUploadOneFileAndDelete() throws Exception {
        MainActivity main = login("mommy", "mommy123");
        SiteDetailFragment detail = mommySite(main);
        detail.iv_banner.performClick();
        PhotoActivity banner = open(main, PhotoActivity.class);
        writePicture(new File(Environment.getExternalStorageDirectory(), "DCIM/second.jpg"));
        // maxSelection is 1: the second tick is taken back.
        pick(banner, "other.jpg", "second.jpg");
        assertEquals(1, shadowOf(banner).getResultIntent().getStringArrayExtra("path").length);
        upload(main, banner);
        String code = site(main).getString("r_banner_image_code");
        assertTrue(code.endsWith(".jpg"));
        detail.iv_qrcode.performClick();
        PhotoActivity qr = open(main, PhotoActivity.class);
        // A name with a space shows no extension, so the file goes without a content type.
        writePicture(new File(Environment.getExternalStorageDirectory(), "DCIM/qr code.jpg"));
        pick(qr, "qr code.jpg");
        upload(main, qr);
        assertNotEquals("", site(main).getString("r_qr_image_code"));
        // Waiting for the detail to show its name again before using the menu; the menu waits
        // while the detail has no site.
        waitFor(() -> detail.tv_name.getText().length() > 0);
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.i_site_delete_banner));
        press(dialogWith(AT.get("操作成功")), DialogAction.POSITIVE);
        assertEquals("", site(main).getString("r_banner_image_code"));
    }

    /**
     * One video comes from the camera and one each from album and another path, each pick trying
     * extra names including a picture. The video list then plays the first row, the camera's
     * video, and deletes a row.
     */
    @Test
    public void videosFromCameraAlbumAndPathAreUploadedListedPlayedAndDeleted() throws Exception {
        MainActivity main = login("mommy", "mommy123");
        SiteDetailFragment detail = mommySite(main);
        detail.tv_video.performClick();
        choose(0);
        VideoActivity camera = open(main, VideoActivity.class);
        // The bytes are text, so the player test below can compare the file the player gets with
        // what the camera wrote.
        camera(camera, "camera video".getBytes());
        upload(main, camera);
        for (int which = 1; which <= 2; which++) {
            detail.tv_video.performClick();
            choose(which);
            VideoActivity video = open(main, VideoActivity.class);
            // maxSelection is 1: a second tick is taken back.
            pick(video, which == 1 ? "album.mp4" : "other.mp4", "other.jpg", which == 1 ? "other.mp4" : "album.mp4");
            assertEquals(1, shadowOf(video).getResultIntent().getStringArrayExtra("path").length);
            upload(main, video);
        }
        assertEquals(3, site(main).getJSONArray("r_video_code").length());

        detail.tv_video.performClick();
        choose(3);
        SiteVideoActivity list = open(main, SiteVideoActivity.class);
        waitFor(() -> list.lv_video.getAdapter() != null && list.lv_video.getAdapter().getCount() == 3);
        View row = list.lv_video.getAdapter().getView(0, null, list.lv_video);
        row.findViewById(R.id.tv_play).performClick();
        VideoPlayerActivity player = open(list, VideoPlayerActivity.class);
        // The first row is the camera video, uploaded first; the player is handed a local file
        // holding the same bytes, and the VideoView is set to play that path.
        assertEquals("camera video", new String(Files.readAllBytes(new File(player.getIntent().getStringExtra("path")).toPath())));
        assertEquals(player.getIntent().getStringExtra("path"), shadowOf(player.vv_video).getVideoPath());

        row.findViewById(R.id.ll_menu).performClick();
        // The popup's click listener is called directly with its delete item, since a popup menu
        // shown by Robolectric has no views to tap.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.i_delete));
        press((MaterialDialog) dialog(), DialogAction.POSITIVE);
        waitFor(() -> list.lv_video.getAdapter().getCount() == 2);
    }

    /**
     * With storage access refused, a picker-mode photo screen asks for permission, ignores submit
     * while no picture has arrived, and on the refusal finishes cancelled.
     */
    @Test
    public void refusedPermissionCancelsThePickerScreen() throws Exception {
        start();
        shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, new Intent().putExtra("isCamera", false)).setup().get();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(photo).getNextStartedActivity().getAction());
        // Submit before any picture has come does nothing.
        photo.b_submit.performClick();
        // Idling the main looper runs anything submit posted, so a finish scheduled by submit
        // would show here.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(photo.isFinishing());
        // -1 is PackageManager.PERMISSION_DENIED.
        photo.onRequestPermissionsResult(0xA002, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        assertTrue(photo.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(photo).getResultCode());
    }
}
