package com.obvivio.cn.app;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsLoginFormWithVersion() throws Exception {
        StandIn.start();
        EntryActivity a = Robolectric.buildActivity(EntryActivity.class).setup().get();
        StandIn.waitFor(() -> a.findViewById(R.id.tv_version) != null);
        assertTrue(((TextView) a.findViewById(R.id.tv_version)).getText().toString().contains("ver 7"));
    }
}
