/*
 * Tests FakeReplay, which adds the break-stream group to the host's menu groups and then styles
 * and handles that group's rows through the host adapter. Each test starts a resumed
 * PlayerActivity and fills a fresh group list with addReplayItem. It then builds an adapter that
 * shows the first group and records each chosen row into told. select() makes a row view and
 * passes it through handlerSelect, as the adapter does when it shows a row.
 */
package com.elrevik.android.andy.diyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import c.e.c.l1;
import c.e.c.y0;

import com.player.activity.PlayerActivity;
import com.player.diyp2020.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FakeReplayTest {

    private ActivityController<PlayerActivity> controller;
    private PlayerActivity player;
    private y0 adapter;
    /**
     * Row indexes the adapter's listener received, in the order they were chosen.
     */
    private final List<Integer> told = new ArrayList<>();

    @Before
    public void setUp() {
        // Fixed starting total of 1 MiB received bytes; it never changes, so every tick counts as
        // slow traffic.
        ShadowTrafficStats.setTotalRxBytes(1 << 20);
        controller = Robolectric.buildActivity(PlayerActivity.class).create().start().resume();
        player = controller.get();
        List<l1> groups = new ArrayList<>();
        FakeReplay.addReplayItem(groups);
        adapter = new y0();
        adapter.c_4 = groups.get(0);
        adapter.d = player;
        // The listener goes in e; FakeReplay reports the chosen row through it.
        adapter.e = told::add;
    }

    @Test
    public void restoresTheDefaultAndReloadsAfterTheChosenRow() {
        assertEquals("断流控制", adapter.c_4.b);
        assertEquals(10, adapter.c_4.a.size());
        // init with no stored choice toasts that checking is on. Row 6 is then shown as the chosen
        // default.
        FakeReplay.instance().init(player);
        assertEquals("开启断流检测", ShadowToast.getTextOfLatestToast());
        TextView chosen = select(6);
        assertEquals("『50k以下15秒』", chosen.getText().toString());
        // The chosen row takes color006b and its text is wrapped in 『』; other rows keep their text
        // and take color004b.
        assertEquals(player.getColor(R.color.color006b), chosen.getCurrentTextColor());
        TextView row = select(1);
        assertEquals("30k以下5秒", row.getText().toString());
        assertEquals(player.getColor(R.color.color004b), row.getCurrentTextColor());

        // Clicking row 1 stores index 1 and tells the listener once. With traffic flat, the reload
        // then falls between 5.9 s and 6.1 s after the click.
        row.performClick();
        assertEquals(1, Storage.getReplayIndex(player));
        assertEquals(List.of(1), told);
        ShadowLooper.idleMainLooper(5_900, TimeUnit.MILLISECONDS);
        assertEquals(0, player.reloads);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1, player.reloads);

        controller.pause().stop().destroy();
        // Destroying the player must end the timer: 30 more seconds leave the reload count at 1.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("a closed player is not reloaded", 1, player.reloads);
    }

    @Test
    public void otherGroupsStayAloneAndRowZeroStops() {
        // A stored index of 3 is shown as chosen after init.
        Storage.setReplayIndex(player, 3);
        FakeReplay.instance().init(player);
        assertEquals("『30k以下15秒』", select(3).getText().toString());

        // A group with any other title is left alone: its row keeps plain text and has no click
        // handler, so performClick returns false.
        adapter.c_4 = new l1();
        adapter.c_4.b = "其他";
        adapter.c_4.a.add("行");
        TextView other = select(0);
        assertEquals("行", other.getText().toString());
        assertFalse(other.performClick());

        List<l1> groups = new ArrayList<>();
        FakeReplay.addReplayItem(groups);
        adapter.c_4 = groups.get(0);
        // Row 0 cancels checking, toasts that it did, stores 0, and causes no reload afterwards.
        select(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("取消断流检测", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(0, player.reloads);
        assertEquals(0, Storage.getReplayIndex(player));
    }

    /**
     * Builds a row view holding the group's text at index and lets FakeReplay style it and attach
     * its click behavior.
     */
    private TextView select(int index) {
        TextView view = new TextView(player);
        view.setText(adapter.c_4.a.get(index));
        FakeReplay.handlerSelect(adapter, new y0.a(view), index);
        return view;
    }
}
