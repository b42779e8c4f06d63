/*
 * Drives the entry, register and main activities under Robolectric after fresh() runs once before
 * all tests, checking what each screen shows and which activity comes next. Most tests call
 * start() and build an activity, or log in through login(), then wait on a condition before
 * asserting, since screens fill in after the call that starts them. Dialogs are reached through
 * dialog() and dialogWith(), and buttons through findText() or press(). Only the update and
 * register tests read files: the downloaded update under Config.getFile() and LOG.
 */
package com.obvivio.cn.app;

import static com.obvivio.cn.app.StandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obvivio.cn.app.data.AT;
import com.obvivio.cn.app.data.Config;
import com.obvivio.cn.app.lib.JAlertDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 1 to 4: start, log in, register, main screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the class, so accounts and passwords changed by one test stay changed for
        // the tests after it.
        fresh();
    }

    @Test
    public void startShowsLoginFormWithVersion() throws Exception {
        start();
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        // The version label exists only once the login form is built, so the test waits for it
        // rather than reading it right after setup.
        waitFor(() -> entry.tv_version != null);
        // Checked verbatim; the 7 here is below the minimum of 8 that the update test sets.
        assertEquals("201812100144 : ver 7", entry.tv_version.getText().toString());
        assertTrue(entry.et_username.isShown());
    }

    @Test
    public void forcedUpdateDownloadsTheFileAndRefusesAForeignOne() throws Exception {
        // The update holds plain text, so whatever the app downloads from it cannot pass as a
        // package and must be refused.
        File update = File.createTempFile("update", ".apk");
        Files.write(update.toPath(), "not the app".getBytes());
        // A minimum version of 8, above the 7 on the version label, forces an update, and the temp
        // file is given as the update to send.
        pointAt(launch(new File("target/stand-in-update.log"), "--min-version", "8", "--update-file", update.getPath()));
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        dialogWith(AT.get("更新檔無效"));
        // With no version label, the login form was never built while the update blocked the
        // start.
        assertNull(entry.tv_version);
        // The bytes were still saved whole under update.apk before being refused.
        assertEquals("not the app", new String(Files.readAllBytes(new File(Config.getFile(), "update.apk").toPath())));
        // No activity is started for the refused file.
        assertNull(shadowOf(entry).getNextStartedActivity());

        // A file sent without a length is taken whole as well.
        press((MaterialDialog) dialog(), DialogAction.POSITIVE);
        // A second server answers from this map, keyed by request name or file name; its version
        // answer forces an update whose uri points back at that same server.
        Map<String, String> answers = new ConcurrentHashMap<>();
        String chunked = answering(answers);
        answers.put("R-CHECK-VERSION", "{\"result\":\"success\",\"is_force_update\":true,\"uri\":\"" + chunked + "update.apk\"}");
        answers.put("update.apk", "sent in chunks");
        pointAt(chunked);
        // A new entry activity runs the version check again, now against the second server.
        Robolectric.buildActivity(EntryActivity.class).setup();
        dialogWith(AT.get("更新檔無效"));
        assertEquals("sent in chunks", new String(Files.readAllBytes(new File(Config.getFile(), "update.apk").toPath())));
    }

    @Test
    public void loginShowsEachMessageThenTheMainScreen() throws Exception {
        start();
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        waitFor(() -> entry.et_username != null);
        entry.et_username.setText("news@example.com");
        entry.et_password.setText("news123");
        // The address typed logs in; the user name stored at the end is "news", not the whole
        // address.
        entry.b_login.performClick();
        // The two notices come one after another; each is known by the page its WebView last
        // loaded, and is confirmed before the next appears.
        for (String page : new String[]{"/notice/1", "/notice/2"}) {
            waitFor(() -> dialog() instanceof JAlertDialog && dialog().isShowing()
                    && shadowOf(webView()).getLastLoadedUrl().endsWith(page));
            // Main does not start while a notice is still open.
            assertNull(shadowOf(entry).peekNextStartedActivity());
            assertNotNull(findText(dialog().getWindow().getDecorView(), "Notice"));
            findText(dialog().getWindow().getDecorView(), AT.get("確定")).performClick();
        }
        // Only after the second notice is confirmed does main open.
        MainActivity main = open(entry, MainActivity.class);
        assertEquals("news", Config.username(main));
        assertEquals("Normal", Config.userType(main));
    }

    /**
     * The WebView inside the dialog now shown, or null if it holds none.
     */
    private static WebView webView() {
        return findWebView(dialog().getWindow().getDecorView());
    }

    /**
     * Depth-first search of the view tree: returns the first WebView met, children taken in index
     * order, or null when no branch holds one.
     */
    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    @Test
    public void loginRefusesUnknownUserAndWrongPassword() throws Exception {
        start();
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        waitFor(() -> entry.et_username != null);
        entry.et_username.setText("nobody");
        // Only a user name is typed, and the unknown name alone brings the not-found message.
        entry.b_login.performClick();
        dialogWith(AT.get("USER_NOT_FOUND"));
        // A known name with a wrong password brings a different message.
        entry.et_username.setText("agent");
        entry.et_password.setText("wrong");
        entry.b_login.performClick();
        dialogWith(AT.get("WRONG_PASSWORD"));
        // Neither failure starts another activity.
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void registerRefusesMismatchThenCreatesAnAccountThatLogsIn() throws Exception {
        start();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // System.nanoTime() gives a new address each run, so the first successful register is not
        // refused as existing.
        String mail = "new" + System.nanoTime() + "@example.com";
        register.et_username.setText(mail);
        register.et_cusername.setText("other@example.com");
        // The confirm field differs, so the form is refused locally with the mismatch message.
        register.b_register.performClick();
        dialogWith(AT.get("電郵地址和確認電郵地址不符"));
        register.et_cusername.setText(mail);
        // A matching pair registers and sends the mail.
        register.b_register.performClick();
        dialogWith(AT.get("EMAIL_SENT"));
        // The same address sent again is refused as existing.
        register.b_register.performClick();
        dialogWith(AT.get("USER_EXISTS"));
        // The password is read from the log line "to <address>: your password is <word>", and
        // group 1 is then used to log in.
        Matcher m = Pattern.compile("to " + Pattern.quote(mail) + ": your password is (\\w+)").matcher(new String(Files.readAllBytes(LOG.toPath())));
        assertTrue(m.find());
        assertEquals(mail, Config.username(login(mail, m.group(1))));
    }

    @Test
    public void mainScreenStartsByUserTypeAndFillsTheDrawer() throws Exception {
        MainActivity main = login("agent", "agent123");
        // The agent account has no login notices, so no JAlertDialog is left open.
        assertFalse("no login messages", dialog() instanceof JAlertDialog);
        // The agent's user type opens the site list; the test also waits until the token count
        // ends in 20.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof SiteListFragment
                && Config.tokenLeft(main).endsWith("20"));
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation, then the main looper is idled so pending work runs before the
        // header views are read.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("agent", ((TextView) main.findViewById(R.id.nav_username)).getText().toString());
        // The drawer shows the same count, 20, after its label.
        assertEquals("剩餘格數：20", ((TextView) main.findViewById(R.id.nav_token)).getText().toString());
        assertEquals(AT.get("使用指引"), ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_usage).getTitle().toString());

        // The mommy type opens one site's detail instead, with site id 2 stored.
        MainActivity mommy = login("mommy", "mommy123");
        waitFor(() -> mommy.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof SiteDetailFragment);
        assertEquals("2", Config.siteId(mommy));
    }

    @Test
    public void changePasswordChecksLocallyThenOnTheServer() throws Exception {
        MainActivity main = login("super", "super123");
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Each row holds the old, new and confirm passwords, then the expected toast key, or null
        // when no toast is checked.
        String[][] cases = {{"same", "x", "same", "新密碼不能和現時密碼相同"}, {"super123", "a", "b", "新密碼及確認新密碼不符"},
                {"super123", "", "", "新密碼不能留空"}, {"bad", "next456", "next456", null}, {"super123", "next456", "next456", null}};
        // One dialog is opened and reused for every row, so it must stay open after each refused
        // row.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_change_password));
        MaterialDialog d = (MaterialDialog) dialog();
        for (String[] c : cases) {
            ((EditText) d.findViewById(R.id.et_password)).setText(c[0]);
            ((EditText) d.findViewById(R.id.et_n_password)).setText(c[1]);
            ((EditText) d.findViewById(R.id.et_c_password)).setText(c[2]);
            // For the "bad" row the local checks pass and the server answers; the last row sends
            // the right old password.
            press(d, DialogAction.POSITIVE);
            if (c[3] != null) assertEquals(AT.get(c[3]), ShadowToast.getTextOfLatestToast());
            // The wrong old password is answered before the right one is sent.
            if (c[0].equals("bad")) dialogWith(AT.get("WRONG_PASSWORD"));
        }
        // Success shows its toast and closes the dialog.
        waitFor(() -> AT.get("操作成功").equals(ShadowToast.getTextOfLatestToast()) && !d.isShowing());
        // Logging in with the new password shows the server kept it.
        assertEquals("super", Config.username(login("super", "next456")));
    }

    @Test
    public void usageGuideShowsAndClosesAndLogoutFinishesAfterConfirm() throws Exception {
        MainActivity main = login("agent", "agent123");
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The usage guide opens as a JAlertDialog with both its message and its title.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_usage));
        JAlertDialog guide = (JAlertDialog) dialog();
        assertTrue(guide.isShowing());
        assertNotNull(findText(guide.getWindow().getDecorView(), AT.get("USING_GUILD")));
        assertNotNull(findText(guide.getWindow().getDecorView(), AT.get("使用指引")));
        ((Button) findText(guide.getWindow().getDecorView(), AT.get("確定"))).performClick();
        // Its confirm button closes it.
        assertFalse(guide.isShowing());

        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_logout));
        // Logout asks first; confirming finishes main.
        press(dialogWith(AT.get("確定要登出")), DialogAction.POSITIVE);
        assertTrue(main.isFinishing());
    }
}
