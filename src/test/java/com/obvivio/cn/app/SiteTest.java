/*
 * Drives site list, detail, edit and remark screens through the app's fragments and activities,
 * then checks what the server holds with direct R-SITE-DETAIL and R-SITE-LIST requests. The
 * helpers here wait until a fragment has loaded before the tests read or tap its views, since
 * loading happens after the fragment appears. Accounts differ in what they see: agent has Sunrise
 * and Moonlight, super has Star, and mommy lands on Moonlight's detail.
 */
package com.obvivio.cn.app;

import static com.obvivio.cn.app.StandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obvivio.cn.app.data.AT;
import com.obvivio.cn.app.data.Config;
import com.obvivio.cn.app.data.Site;

import org.json.JSONObject;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 to 7: site list, site detail, site edit and remark. */
@RunWith(RobolectricTestRunner.class)
public class SiteTest {
    @BeforeClass
    public static void server() throws Exception {
        fresh();
    }

    /**
     * The grid gets its adapter only after the list request answers, so waiting for it means the
     * list has loaded.
     */
    static SiteListFragment siteList(MainActivity main) throws Exception {
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof SiteListFragment
                && ((SiteListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_content)).gv_site.getAdapter() != null);
        return (SiteListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    /**
     * Site names are joined with single spaces, so openSite's split only works for names without
     * spaces.
     */
    static String names(GridView grid) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) b.append(((Site) grid.getAdapter().getItem(i)).s_nameChi).append(' ');
        return b.toString().trim();
    }

    static SiteDetailFragment openSite(MainActivity main, String name) throws Exception {
        GridView grid = siteList(main).gv_site;
        // A name not in the grid gives -1, and getView at -1 then fails rather than opening some
        // other site.
        int position = java.util.Arrays.asList(names(grid).split(" ")).indexOf(name);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof SiteDetailFragment
                && ((SiteDetailFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_content)).tv_name.getText().length() > 0);
        return (SiteDetailFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    @Test
    public void listSearchesAndTheSearchTextIsOneToSixCharacters() throws Exception {
        MainActivity main = login("agent", "agent123");
        SiteListFragment list = siteList(main);
        assertEquals("Sunrise Moonlight", names(list.gv_site));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.i_search_site));
        MaterialDialog search = (MaterialDialog) dialog();
        // Seven characters are over the six-character limit, so the positive button stays
        // disabled.
        search.getInputEditText().setText("1234567");
        assertFalse(search.getActionButton(DialogAction.POSITIVE).isEnabled());
        search.getInputEditText().setText("Moon");
        press(search, DialogAction.POSITIVE);
        waitFor(() -> names(list.gv_site).equals("Moonlight"));
    }

    @Test
    public void createFromTheFabAddsToTheGridAndDeleteRemovesTheRow() throws Exception {
        MainActivity main = login("agent", "agent123");
        SiteListFragment list = siteList(main);
        list.fab.performClick();
        SiteCreateActivity create = open(main, SiteCreateActivity.class);
        // Three spinner entries are the hint plus two choices; the loading dialog must be closed
        // before the form is used.
        waitFor(() -> create.svh.sp_girl_type_id.getCount() == 3 && !dialog().isShowing());
        create.b_submit.performClick();
        waitFor(() -> findText(create.getWindow().getDecorView(), AT.get("「簡稱(中)」不能留空")) != null);
        create.svh.et_name_chi_short.setText("NS");
        create.svh.et_name_chi.setText("Newsite");
        // Position 0 of each spinner is the hint, so these pick real entries.
        create.svh.sp_girl_type_id.setSelection(1);
        create.svh.sp_location_id.setSelection(2);
        create.svh.sp_site_status_id.setSelection(1);
        create.b_submit.performClick();
        waitFor(create::isFinishing);
        returnResult(main, create);
        waitFor(() -> names(list.gv_site).equals("Sunrise Moonlight Newsite"));

        // Newsite was added last, at position 2.
        View row = list.gv_site.getAdapter().getView(2, null, list.gv_site);
        row.findViewById(R.id.tv_trash).performClick();
        press((MaterialDialog) dialog(), DialogAction.POSITIVE);
        waitFor(() -> names(list.gv_site).equals("Sunrise Moonlight"));
        // The server's total confirms the delete reached it, not just the grid.
        assertEquals(2, ask("R-SITE-LIST", "{\"r_accesstoken\":\"" + Config.accesstoken(main) + "\"}").getInt("total"));
    }

    @Test
    public void detailShowsTheSiteAndGoesOnlineOnlyWithPaidFee() throws Exception {
        MainActivity main = login("agent", "agent123");
        SiteDetailFragment detail = openSite(main, "Sunrise");
        assertEquals("ID# 1", detail.tv_gid.getText().toString());
        // Sunrise asks for confirmation before going online; the dialog is shown but not answered.
        detail.ll_online.performClick();
        dialogWith(AT.get("CONFIRM_SITE_ONLINE"));

        main.changeFragment(MainActivity.FRAGMENT_SITE_LIST);
        detail = openSite(main, "Moonlight");
        assertTrue(detail.tv_name.getText().toString().startsWith("Moonlight Club"));
        assertEquals(AT.get("月費到期日") + " : 2099-12-31", detail.tv_payment_to.getText().toString());
        assertEquals(AT.get("在線囡囡") + " : 1", detail.tv_online_count.getText().toString());
        assertEquals(1, detail.rv_gallery.getAdapter().getItemCount());
        detail.ll_offline.performClick();
        press(dialogWith(AT.get("CONFIRM_SITE_OFFLINE")), DialogAction.POSITIVE);
        press(dialogWith(AT.get("操作成功")), DialogAction.POSITIVE);
        // Status 2 after going offline, 1 after going online again; Moonlight, paid until
        // 2099-12-31, goes online with only the success notice.
        assertEquals("2", siteJson(main, "2").getString("r_site_status_id"));
        detail.ll_online.performClick();
        press(dialogWith(AT.get("操作成功")), DialogAction.POSITIVE);
        assertEquals("1", siteJson(main, "2").getString("r_site_status_id"));
    }

    /**
     * Reads a site's record straight from the server with the logged-in account's token.
     */
    static JSONObject siteJson(MainActivity main, String id) throws Exception {
        return ask("R-SITE-DETAIL", "{\"r_accesstoken\":\"" + Config.accesstoken(main) + "\",\"r_site_id\":\"" + id + "\"}").getJSONArray("data").getJSONObject(0);
    }

    @Test
    public void addCardsMovesThemFromTheUserAndMenuOpensPageAndGirls() throws Exception {
        MainActivity main = login("super", "super123");
        SiteDetailFragment detail = openSite(main, "Star");
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.i_site_add_token));
        MaterialDialog add = (MaterialDialog) dialog();
        add.getInputEditText().setText("500");
        press(add, DialogAction.POSITIVE);
        // 500 cards are more than the super account holds, so the server refuses.
        dialogWith(AT.get("AGENT_NOT_ENOUGH_TOKEN"));
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.i_site_add_token));
        add = (MaterialDialog) dialog();
        add.getInputEditText().setText("30");
        press(add, DialogAction.POSITIVE);
        press(dialogWith(AT.get("操作成功")), DialogAction.POSITIVE);
        assertEquals("30", siteJson(main, "3").getString("r_token_balance"));
        // The site now holds 30 and the account 70, so the 30 cards moved from an account that
        // held 100.
        assertEquals("70", ask("R-SITE-LIST", "{\"r_accesstoken\":\"" + Config.accesstoken(main) + "\"}").getString("token"));

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.i_site_webview));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The web page link names site 3, the Star site.
        assertTrue(page.getDataString().endsWith("page=site&no=3"));
        detail.tv_girls.performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof GirlListFragment);
    }

    @Test
    public void detailOfAGoneSiteKeepsItsViewsAndItsMenuWaits() throws Exception {
        MainActivity main = login("agent", "agent123");
        siteList(main);
        // From here the server answers the detail request with no site and 5 cards left, so the
        // detail has nothing to show.
        pointAt(answering(Map.of("R-SITE-DETAIL", "{\"result\":\"success\",\"data\":[],\"total\":0,\"token\":\"5\"}")));
        main.changeFragment(MainActivity.FRAGMENT_SITE_DETAIL);
        waitFor(() -> Config.tokenLeft(main).equals("剩餘格數：5"));
        SiteDetailFragment detail = (SiteDetailFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertEquals("", detail.tv_name.getText().toString());
        // With no site loaded, each of these menu items must do nothing instead of opening a
        // dialog.
        for (int item : new int[]{R.id.i_site_add_token, R.id.i_site_delete_banner, R.id.i_site_delete_qrcode}) {
            detail.onOptionsItemSelected(new RoboMenuItem(item));
        }
        assertFalse(dialog() != null && dialog().isShowing());
    }

    @Test
    public void editChangesTheDetailAndAnEmptyRequiredFieldSendsNothing() throws Exception {
        MainActivity main = login("mommy", "mommy123");
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof SiteDetailFragment
                && ((SiteDetailFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_content)).tv_name.getText().length() > 0);
        SiteDetailFragment detail = (SiteDetailFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        detail.tv_info.performClick();
        SiteDetailEditActivity edit = open(main, SiteDetailEditActivity.class);
        waitFor(() -> edit.svh.et_name_chi.getText().toString().equals("Moonlight"));
        assertEquals("九龍", edit.svh.sp_location_id.getSelectedKey());
        // An emptied required field shows its error and sends nothing, so the server keeps the old
        // name.
        edit.svh.et_name_chi.setText("");
        edit.b_submit.performClick();
        waitFor(() -> findText(edit.getWindow().getDecorView(), AT.get("「名稱(中)」不能留空")) != null);
        assertEquals("Moonlight", siteJson(main, "2").getString("r_name_chi"));
        edit.svh.et_name_chi.setText("Moonlight");
        edit.svh.et_title_chi.setText("Moonlight Club & Bar");
        edit.b_submit.performClick();
        waitFor(edit::isFinishing);
        returnResult(main, edit);
        // The detail shows the Chinese title after the edit screen's result is handed back.
        waitFor(() -> detail.tv_name.getText().toString().equals("Moonlight Club & Bar"));

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.i_site_remark));
        SiteDescriptionEditActivity remark = open(main, SiteDescriptionEditActivity.class);
        waitFor(() -> remark.et_remark_chi.getText().toString().equals("Parking at the back"));
        remark.et_remark_chi.setText("Parking in front");
        remark.b_submit.performClick();
        waitFor(remark::isFinishing);
        // The remark screen is not handed back to the main activity; its RESULT_OK and the
        // server's new remark are checked directly.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(remark).getResultCode());
        assertEquals("Parking in front", siteJson(main, "2").getString("r_remark_chi"));
    }
}
