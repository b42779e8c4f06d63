/*
 * Covers a site's girl list and a girl's detail screen, reached from the mommy login through the
 * site detail. Before each test, MediaTest's phone() setup runs; the tests then walk the fragments
 * in R.id.fl_content with shown(), girlList() and openGirl(). Results are checked both on screen
 * and on the server, through girl() and ask(), which read records back with the stored access
 * token. One test switches to a server answering from a map to feed an empty and a short reply.
 */
package com.obvivio.cn.app;

import static com.obvivio.cn.app.MediaTest.*;
import static com.obvivio.cn.app.StandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obvivio.cn.app.data.AT;
import com.obvivio.cn.app.data.Config;
import com.obvivio.cn.app.data.Girl;
import com.obvivio.cn.app.lib.HttpOK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/** Jobs 9 and 10: girl list and girl detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GirlTest {
    @BeforeClass
    public static void server() throws Exception {
        // Runs once, so changes made by one test, such as Bella's price or Cleo's online state,
        // stay for later tests.
        fresh();
    }

    @Before
    public void phone() throws Exception {
        // Reuses MediaTest's per-test setup, so the same phone state holds here.
        new MediaTest().phone();
    }

    /**
     * The fragment now in the content frame, or null when there is none.
     */
    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    /**
     * Joins each row's s_nameChi with a space and trims the last one: rows Bella and Cleo give
     * "Bella Cleo", and an empty grid gives "".
     */
    static String names(GridView grid) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) b.append(((Girl) grid.getAdapter().getItem(i)).s_nameChi).append(' ');
        return b.toString().trim();
    }

    static GirlListFragment girlList(MainActivity main) throws Exception {
        // Waits until the site detail has its name, so the girls link acts on a loaded site.
        waitFor(() -> shown(main) instanceof SiteDetailFragment && ((SiteDetailFragment) shown(main)).tv_name.getText().length() > 0);
        ((SiteDetailFragment) shown(main)).tv_girls.performClick();
        // The grid counts as ready only once its adapter is set.
        waitFor(() -> shown(main) instanceof GirlListFragment && ((GirlListFragment) shown(main)).gv_girl.getAdapter() != null);
        return (GirlListFragment) shown(main);
    }

    static GirlDetailFragment openGirl(MainActivity main, String name) throws Exception {
        GridView grid = girlList(main).gv_girl;
        // The position comes from the space-split names, so the name must be a single word present
        // in the grid; "Cleo" in "Bella Cleo" gives 1.
        int position = java.util.Arrays.asList(names(grid).split(" ")).indexOf(name);
        // The row's view is built from the adapter and passed with its position as both position
        // and id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        waitFor(() -> shown(main) instanceof GirlDetailFragment && ((GirlDetailFragment) shown(main)).tv_name.getText().length() > 0);
        return (GirlDetailFragment) shown(main);
    }

    static JSONObject girl(MainActivity main, String id) throws Exception {
        // Reads the girl's record straight from the server and returns the first entry of data.
        return ask("R-GIRL-DETAIL", "{\"r_accesstoken\":\"" + Config.accesstoken(main) + "\",\"r_girl_id\":\"" + id + "\"}").getJSONArray("data").getJSONObject(0);
    }

    @Test
    public void listShowsOnlineStateAndSearches() throws Exception {
        MainActivity main = login("mommy", "mommy123");
        GirlListFragment list = girlList(main);
        // Site 2 lists two girls, in this order.
        assertEquals("Bella Cleo", names(list.gv_girl));
        // The first row's line state shows the online label.
        assertEquals(AT.get("已開網"), ((android.widget.TextView) list.gv_girl.getAdapter().getView(0, null, list.gv_girl).findViewById(R.id.tv_line_state)).getText().toString());
        // Far from the end of a long grid the add button hides.
        Field scroll = AbsListView.class.getDeclaredField("mOnScrollListener");
        scroll.setAccessible(true);
        ((AbsListView.OnScrollListener) scroll.get(list.gv_girl)).onScroll(list.gv_girl, 0, 4, 20);
        waitFor(() -> !list.fab.isShown());
        list.onOptionsItemSelected(new RoboMenuItem(R.id.i_search_girl));
        MaterialDialog search = (MaterialDialog) dialog();
        // Part of a name is enough: "Cle" leaves only Cleo.
        search.getInputEditText().setText("Cle");
        press(search, DialogAction.POSITIVE);
        waitFor(() -> names(list.gv_girl).equals("Cleo"));
    }

    @Test
    public void createChecksRequiredFieldsAddsAndDeleteRemovesTheRow() throws Exception {
        MainActivity main = login("mommy", "mommy123");
        GirlListFragment list = girlList(main);
        list.fab.performClick();
        GirlCreateActivity create = open(main, GirlCreateActivity.class);
        // Three status entries have loaded and the loading dialog has closed.
        waitFor(() -> create.gvh.sp_girl_status_id.getCount() == 3 && !dialog().isShowing());
        // Submitting with the short name empty shows the required-field message.
        create.b_submit.performClick();
        waitFor(() -> findText(create.getWindow().getDecorView(), AT.get("「簡稱(中)」不能留空")) != null);
        create.gvh.et_name_chi.setText("Dora");
        create.gvh.et_title_chi.setText("Dora at Moonlight");
        create.gvh.sp_girl_status_id.setSelection(1);
        create.b_submit.performClick();
        waitFor(create::isFinishing);
        // The finished activity's result is passed back to main, and the list reloads.
        returnResult(main, create);
        waitFor(() -> names(list.gv_girl).equals("Bella Cleo Dora"));

        // Row 2 is Dora; her trash icon asks first, and after confirming both the list and the
        // server total fall back to two.
        list.gv_girl.getAdapter().getView(2, null, list.gv_girl).findViewById(R.id.tv_trash).performClick();
        press((MaterialDialog) dialog(), DialogAction.POSITIVE);
        waitFor(() -> names(list.gv_girl).equals("Bella Cleo"));
        assertEquals(2, ask("R-GIRL-LIST", "{\"r_accesstoken\":\"" + Config.accesstoken(main) + "\",\"r_site_id\":\"2\"}").getInt("total"));
    }

    @Test
    public void editAndVideosTakeTheEntriesThatTheAnswerHolds() throws Exception {
        Map<String, String> answers = new ConcurrentHashMap<>();
        // One status entry, and a detail answer with no records.
        answers.put("R-GIRL-STATUS-LIST", "{\"result\":\"success\",\"data\":[{\"r_id\":\"1\",\"r_name_chi\":\"上班\"}],\"total\":1}");
        answers.put("R-GIRL-DETAIL", "{\"result\":\"success\",\"data\":[],\"total\":0}");
        pointAt(answering(answers));
        // The record is gone: a notice, and the loading dialog closes.
        Robolectric.buildActivity(GirlDetailEditActivity.class).setup();
        MaterialDialog notice = dialogWith(AT.get("操作失敗"));
        // The loading flag is still set, yet every shown dialog but the notice is closed.
        assertTrue(HttpOK.showLoadingDialog);
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertTrue(shown == notice || !shown.isShowing());
        press(notice, DialogAction.POSITIVE);

        // Fewer entries than the total: the list shows those there are; a video not on the server
        // gives a notice.
        answers.put("R-GIRL-DETAIL", "{\"result\":\"success\",\"data\":[{\"r_id\":\"12\",\"r_video_code\":[\"gone.mp4\"]}],\"total\":2}");
        // The total says 2 but data holds one, and the list follows data: one row.
        GirlVideoActivity videos = Robolectric.buildActivity(GirlVideoActivity.class).setup().get();
        waitFor(() -> videos.lv_video.getAdapter() != null && videos.lv_video.getAdapter().getCount() == 1);
        // Its only video is missing on the server, so playing it brings the failure notice.
        videos.lv_video.getAdapter().getView(0, null, videos.lv_video).findViewById(R.id.tv_play).performClick();
        dialogWith(AT.get("操作失敗"));
    }

    @Test
    public void editChangesTheDetail() throws Exception {
        MainActivity main = login("mommy", "mommy123");
        GirlDetailFragment detail = openGirl(main, "Bella");
        // Bella's id is 12.
        assertEquals("ID# 12", detail.tv_gid.getText().toString());
        detail.tv_info.performClick();
        GirlDetailEditActivity edit = open(main, GirlDetailEditActivity.class);
        // The form is filled from the server once the price shows 900.
        waitFor(() -> edit.gvh.et_price.getText().toString().equals("900"));
        assertEquals("上班", edit.gvh.sp_girl_status_id.getSelectedKey());
        edit.gvh.et_title_chi.setText("Bella the Star");
        edit.gvh.et_price.setText("950");
        edit.b_submit.performClick();
        waitFor(edit::isFinishing);
        // The result passed back to main reloads the detail with the new title.
        returnResult(main, edit);
        waitFor(() -> detail.tv_name.getText().toString().endsWith("Bella the Star"));
        // The server now holds the new price.
        assertEquals("950", girl(main, "12").getString("r_price"));
    }

    @Test
    public void onlineCostsOneSiteCardUnlessWithinTheCardPeriod() throws Exception {
        MainActivity main = login("mommy", "mommy123");
        GirlDetailFragment detail = openGirl(main, "Cleo");
        // Cards are site 2's free plus paid balance, summed before going online.
        int cards = Integer.parseInt(SiteTest.siteJson(main, "2").getString("r_token_balance_free")) + Integer.parseInt(SiteTest.siteJson(main, "2").getString("r_token_balance"));
        detail.ll_online.performClick();
        // Going online the first time must be confirmed.
        press(dialogWith(AT.get("CONFIRM_GIRL_ONLINE")), DialogAction.POSITIVE);
        // The shown payment end must end with a dash and the server's r_payment_to from its sixth
        // character on.
        waitFor(() -> "Y".equals(girl(main, "13").getString("r_is_online")) && detail.tv_payment_to.getText().toString().endsWith("-" + girl(main, "13").getString("r_payment_to").substring(5)));
        detail.ll_offline.performClick();
        // Going offline may ask as well; positive is pressed only when such a dialog is showing.
        if (dialog() instanceof MaterialDialog && dialog().isShowing() && ((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE) != null) press((MaterialDialog) dialog(), DialogAction.POSITIVE);
        waitFor(() -> "N".equals(girl(main, "13").getString("r_is_online")));
        waitFor(() -> detail.tv_name.getText().length() > 0);
        // Back online within the period, with no confirm pressed.
        detail.ll_online.performClick();
        waitFor(() -> "Y".equals(girl(main, "13").getString("r_is_online")));
        // Of the two times online, only one card was spent.
        assertEquals(cards - 1, Integer.parseInt(SiteTest.siteJson(main, "2").getString("r_token_balance_free")) + Integer.parseInt(SiteTest.siteJson(main, "2").getString("r_token_balance")));
    }

    @Test
    public void photoQrCodeAndVideoUploadAndTheMenuMovesAround() throws Exception {
        MainActivity main = login("mommy", "mommy123");
        GirlDetailFragment detail = openGirl(main, "Bella");
        // Photo count before the upload, to compare after it.
        int photos = girl(main, "12").getJSONArray("r_photo_code").length();
        detail.tv_photo.performClick();
        // Choice 2 leads to PhotoActivity; further on, choice 0 leads to VideoActivity and choice
        // 3 to the video list.
        choose(2);
        PhotoActivity photo = open(main, PhotoActivity.class);
        pick(photo, "other.jpg");
        photo.b_submit.performClick();
        waitFor(photo::isFinishing);
        returnResult(main, photo);
        waitFor(() -> girl(main, "12").getJSONArray("r_photo_code").length() == photos + 1);
        detail.iv_qrcode.performClick();
        PhotoActivity qr = open(main, PhotoActivity.class);
        pick(qr, "other.jpg");
        // The QR picture is sent on picking alone, with no submit click.
        waitFor(qr::isFinishing);
        returnResult(main, qr);
        // The QR code is no longer girl12qr.png.
        waitFor(() -> !girl(main, "12").getString("r_qr_image_code").equals("girl12qr.png"));
        detail.tv_video.performClick();
        choose(0);
        VideoActivity video = open(main, VideoActivity.class);
        camera(video, "girl video".getBytes());
        waitFor(video::isFinishing);
        returnResult(main, video);
        // The girl now has one video, and the list shows it.
        waitFor(() -> girl(main, "12").getJSONArray("r_video_code").length() == 1);
        detail.tv_video.performClick();
        choose(3);
        GirlVideoActivity videos = open(main, GirlVideoActivity.class);
        waitFor(() -> videos.lv_video.getAdapter() != null && videos.lv_video.getAdapter().getCount() == 1);

        waitFor(() -> detail.tv_name.getText().length() > 0);
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.i_girl_delete_qrcode));
        // Deleting the QR code leaves its code empty.
        waitFor(() -> girl(main, "12").getString("r_qr_image_code").isEmpty());
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.i_girl_webview));
        Intent page = shadowOf(main).getNextStartedActivity();
        // The web page item starts an activity on the girl's page under Config.Build.WEBSITE, with
        // her id 12.
        assertEquals(Config.Build.WEBSITE + "index.php?page=girl&no=12", page.getDataString());
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.i_other_girls));
        waitFor(() -> shown(main) instanceof GirlListFragment);
        // Other girls returns to the list; changeFragment brings the detail back without a click.
        main.changeFragment(MainActivity.FRAGMENT_GIRL_DETAIL);
        waitFor(() -> shown(main) instanceof GirlDetailFragment && ((GirlDetailFragment) shown(main)).tv_name.getText().length() > 0);
        // Go to site opens site 2's detail.
        shown(main).onOptionsItemSelected(new RoboMenuItem(R.id.i_goto_site));
        waitFor(() -> shown(main) instanceof SiteDetailFragment);
        assertEquals("2", Config.siteId(main));
    }
}
