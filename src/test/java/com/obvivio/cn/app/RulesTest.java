/*
 * Checks the shared rules the screens depend on: AT's translation lookup and listeners, Config's
 * user type, Waterfall's step order, MaterialSpinner's hint position, the Site and Girl JSON
 * mapping, bitmap bounding, picker result filtering and the square layout. It also covers the site
 * list's empty view and its connection-failure notice against the server fresh() prepares.
 * Language and server settings are static, so tests that change them put back what the others
 * expect.
 */
package com.obvivio.cn.app;

import static com.obvivio.cn.app.StandIn.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;

import com.obvivio.cn.app.component.SquareRelativeLayout;
import com.obvivio.cn.app.data.AT;
import com.obvivio.cn.app.data.Config;
import com.obvivio.cn.app.data.Girl;
import com.obvivio.cn.app.data.Site;
import com.obvivio.cn.app.lib.BL;
import com.obvivio.cn.app.lib.Waterfall;
import com.obvivio.cn.app.lib.thirdparty.BitmapUtil;
import com.obvivio.cn.app.lib.thirdparty.MaterialSpinner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Jobs 11 and 12 and the rules the other jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The application context, enough for Config's stored values and for creating views
     * off-screen.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        fresh();
    }

    @Test
    public void atTranslatesAndFallsBackToTheKeyForMissingOrEmptyTexts() {
        // zh-CN and an unknown locale both select schi, where 確定 comes back as the key itself;
        // en-US selects eng.
        try {
            assertEquals("no such key", AT.get("no such key"));
            AT.set("eng");
            assertEquals("OK", AT.get("確定"));
            AT.set("zh-CN");
            assertEquals("schi", AT.getLangCode());
            assertEquals("確定", AT.get("確定"));
            AT.set("fr-FR");
            assertEquals("schi", AT.getLangCode());
            AT.set("en-US");
            assertEquals("eng", AT.getLangCode());
        } finally {
            // AT's language is static and shared by later tests in the same JVM, so tchi is
            // restored even when an assertion fails.
            AT.set("tchi");
        }
    }

    /**
     * A listener that throws must not stop the next one from hearing, and setting the language
     * already in force must not notify again; after unRegister, no change reaches the list.
     */
    @Test
    public void atTellsEachListenerOnceEvenWhenOneFails() {
        List<String> heard = new ArrayList<>();
        AT.LanguageChangeRegisterRecord failing = AT.register("確定", text -> { throw new RuntimeException("listener fails"); });
        AT.LanguageChangeRegisterRecord record = AT.register("確定", heard::add);
        try {
            AT.set("eng");
            AT.set("eng");
            assertEquals(List.of("OK"), heard);
        } finally {
            AT.unRegister(failing);
            AT.unRegister(record);
            AT.set("tchi");
        }
        AT.set("eng");
        AT.set("tchi");
        assertEquals(1, heard.size());
    }

    @Test
    public void userTypeKeepsTheThreeKnownTypesAndStoresOthersAsNormal() {
        // MOMMY and Supervisor are stored as given, while an unlisted type such as Agent is read
        // back as Normal.
        Config.userType(context, "MOMMY");
        assertEquals("MOMMY", Config.userType(context));
        Config.userType(context, "Supervisor");
        assertEquals("Supervisor", Config.userType(context));
        Config.userType(context, "Agent");
        assertEquals("Normal", Config.userType(context));
    }

    @Test
    public void waterfallRunsStepsInOrderAndStopsWhereNextIsNotCalled() {
        List<Integer> ran = new ArrayList<>();
        // Each step receives next and a Handler; the second never calls next, so the third never
        // runs.
        Waterfall.job(
                (Runnable next, Handler h) -> { ran.add(1); next.run(); },
                (Runnable next, Handler h) -> { ran.add(2); },
                (Runnable next, Handler h) -> { ran.add(3); next.run(); });
        assertEquals(List.of(1, 2), ran);
        // A step added by end while another runs starts once that one calls next.
        List<Integer> later = new ArrayList<>();
        Runnable[] pending = new Runnable[1];
        // end is added after job has started its first step; that step keeps next in pending, and
        // only running it starts the end step.
        Waterfall.job((Runnable next, Handler h) -> { later.add(1); pending[0] = next; })
                .end((Runnable next, Handler h) -> later.add(2));
        assertEquals(List.of(1), later);
        pending[0].run();
        assertEquals(List.of(1, 2), later);
    }

    @Test
    public void materialSpinnerCountsTheHintAtPositionZero() {
        // Position 0 holds the hint, so two entries give a count of 3 and the hint's value is
        // empty.
        MaterialSpinner spinner = new MaterialSpinner(context);
        spinner.setEntryData(new String[]{"港島", "九龍"}, new String[]{"1", "2"});
        assertEquals(3, spinner.getCount());
        assertEquals("", spinner.getSelectedValue());
        // setSelection matches by value ("2") or by key ("港島"); an unknown text leaves the
        // previous selection, so the value stays "1".
        spinner.setSelection("2");
        assertEquals(2, spinner.getSelectedItemPosition());
        assertEquals("九龍", spinner.getSelectedKey());
        spinner.setSelection("港島");
        assertEquals("1", spinner.getSelectedValue());
        spinner.setSelection("none");
        assertEquals("1", spinner.getSelectedValue());
        assertEquals("港島", spinner.getAdapter().getItem(1));
    }

    @Test
    public void siteAndGirlMapTheServersKeys() {
        // Server keys with the r_ prefix fill the s_ fields, withinCardPeriod keeps its own name,
        // and toJsonString writes the r_ keys back; text that is not JSON gives null.
        Site site = Site.fromJsonString("{\"r_id\":\"7\",\"r_name_chi_short\":\"ML\",\"r_payment_from\":\"---\",\"r_photo_code\":[\"a.png\",\"b.png\"],\"r_video_code\":[]}");
        assertEquals("7", site.s_id);
        assertEquals("ML", site.s_nameChiShort);
        assertArrayEquals(new String[]{"a.png", "b.png"}, site.s_photoCode);
        assertTrue(site.toJsonString().contains("\"r_name_chi_short\":\"ML\""));
        Girl girl = Girl.fromJsonString("{\"r_id\":\"12\",\"withinCardPeriod\":\"True\",\"r_is_online\":\"Y\",\"r_size_cup\":\"B\"}");
        assertEquals("True", girl.withinCardPeriod);
        assertEquals("Y", girl.s_isOnline);
        assertEquals("B", girl.s_sizeCup);
        assertNull(Site.fromJsonString("{not json"));
    }

    @Test
    public void siteListShowsTheEmptyViewForNoSitesAndANoticeWithoutConnection() throws Exception {
        // The news account has no sites, so the grid's adapter is empty and the empty view shows.
        SiteListFragment list = SiteTest.siteList(login("news", "news123"));
        assertEquals(0, list.gv_site.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.tv_empty.getVisibility());

        // Pointing the server at an unreachable local address makes initSiteList's request fail,
        // which must show the connection notice.
        Config.Build.SERVER = "http://127.0.0.1:9/app";
        list.initSiteList();
        dialogWith(AT.get("無法連線到伺服器"));
    }

    /**
     * Native graphics are needed so PNG encoding and decoding produce real pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loadBoundsTheLongerSideAndReceiversIgnoreOtherRequests() throws Exception {
        File file = new File(context.getCacheDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(3000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The longer side is bounded to 1200 and the height follows the ratio: 3000 by 1000
        // becomes 1200 by 400.
        Bitmap loaded = BL.load(file.getPath(), 1200);
        assertEquals(1200, loaded.getWidth());
        assertEquals(400, loaded.getHeight());
        assertEquals(-1, BitmapUtil.getImageSize(new File(context.getCacheDir(), "none.png").getPath()).width);
        // Each receiver must ignore a request code that is not its own; the gallery receiver also
        // ignores a result code of 0, Activity.RESULT_CANCELED, with no data.
        BL.cameraReceive(0xA002, -1, new Intent(), path -> fail("not the camera's request"));
        BL.galleryReceive(0xA001, -1, new Intent(), paths -> fail("not the gallery's request"));
        String[][] got = new String[1][];
        BL.galleryReceive(0xA002, 0, null, paths -> got[0] = paths);
        assertNull(got[0]);
    }

    @Test
    public void squareLayoutTakesTheWidthOrWithItsAttributeTheHeight() {
        // With relateHeight the measured width follows the 100-pixel height; without it the height
        // follows the 300-pixel width.
        SquareRelativeLayout square = new SquareRelativeLayout(context, Robolectric.buildAttributeSet().addAttribute(R.attr.relateHeight, "true").build());
        square.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        assertEquals(100, square.getMeasuredWidth());
        SquareRelativeLayout plain = new SquareRelativeLayout(context, Robolectric.buildAttributeSet().build());
        plain.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        assertEquals(300, plain.getMeasuredHeight());
    }
}
