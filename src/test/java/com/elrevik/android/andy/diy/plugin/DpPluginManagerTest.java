/*
 * Robolectric tests of the plug-in manager, run against the plug-ins and configs the app loads at
 * start. They check which plug-ins load and which config values they get. They check that activity
 * plug-ins bind to each new PlayerActivity and stop polling while it is stopped. They also check
 * that menus come back in config order and pass clicks and row display to their own plug-in.
 */
package com.elrevik.android.andy.diy.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.elrevik.android.andy.diy.Dany;
import com.elrevik.android.andy.diy.Menu;
import com.elrevik.android.andy.diy.PluginHost;
import com.elrevik.android.andy.diy.Storage;
import com.elrevik.android.andy.diy.ViewHolder;
import com.elrevik.android.andy.diy.plugin.internal.BaseDpPlugin;
import com.player.activity.PlayerActivity;
import com.player.diyp2020.plugin.BreakNetPlugin;
import com.player.diyp2020.plugin.MediaPlayerPlugin;
import com.player.diyp2020.plugin.SourceDownloadPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DpPluginManagerTest {

    @Before
    public void setUp() {
        // Loading runs on the background pool, so each test waits here before looking up any
        // plug-in.
        PluginHost.start();
    }

    @Test
    public void loadsThePluginsOfTheAssetWithTheirConfigs() {
        assertEquals(BreakNetPlugin.class, DpPluginStore.findPlugin("Shw.BreakNet").getClass());
        assertEquals(SourceDownloadPlugin.class, DpPluginStore.findPlugin("Shw.SourceDownload").getClass());
        assertEquals(MediaPlayerPlugin.class, DpPluginStore.findPlugin(MediaPlayerPlugin.PLUGIN_NAME).getClass());
        // An unknown name gives null rather than an exception.
        assertNull(DpPluginStore.findPlugin("Shw.None"));
        assertTrue(Dany.isToastEnable());
        BaseDpPlugin<?> download = (BaseDpPlugin<?>) DpPluginStore.findPlugin("Shw.SourceDownload");
        // The value comes from the plug-in's config; a key the config lacks reads as null.
        assertEquals("http://127.0.0.1/diyp/channels.txt", download.getConfig("url"));
        assertNull(download.getConfig("none"));

        // A second update, as when an activity opened while loading, starts no plug-in again.
        Storage.putBoolean("Shw.SourceDownload@auto_download", true);
        // With these flags, an auto-update would run if the plug-in started again. A null latest
        // toast shows that the repeated update did not start it.
        Storage.putString("Shw.SourceDownload@source", "http://127.0.0.1:1/list.txt");
        DpPluginManager.updatePlugins();
        PluginHost.settle();
        assertNull("no second auto-update", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activityPluginsFollowTheLifecycle() {
        // Sets a 1 MiB received-byte total before the activity exists, so that traffic checks have
        // a fixed starting value.
        ShadowTrafficStats.setTotalRxBytes(1 << 20);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).create();
        PlayerActivity activity = controller.get();
        // create() alone is enough to bind the new activity as the target of both activity
        // plug-ins.
        assertSame(activity, DpPluginStore.findPlugin("Shw.BreakNet").getTarget());
        assertSame(activity, DpPluginStore.findPlugin("Shw.SourceDownload").getTarget());

        controller.start().resume();
        // Row 1 of the first menu (the break-net menu) turns checking on; the reload count below
        // measures its effect.
        DpPluginManager.onMenuChildClicked(DpPluginManager.onMenuCreate().get(0), 1);
        controller.pause().stop();
        // Twenty seconds pass while the activity is stopped and traffic stays flat; zero reloads
        // shows the checking paused.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals("no polling in the background", 0, activity.reloads);

        controller.start().resume();
        // After resuming, 6.1 s is just past the 6 s point where the first reload falls when
        // traffic stays flat, so the count is exactly one.
        ShadowLooper.idleMainLooper(6_100, TimeUnit.MILLISECONDS);
        assertEquals(1, activity.reloads);
        controller.pause().stop().destroy();
    }

    @Test
    public void menusComeInConfigOrderAndReachTheirPlugin() {
        List<Menu> menus = DpPluginManager.onMenuCreate();
        // Two menus, in config order: break-net control first, then the extension menu holding the
        // download row.
        assertEquals(2, menus.size());
        assertEquals("断流控制", menus.get(0).name);
        // Ten rows: 关闭 followed by nine speed-and-time choices.
        assertEquals(10, menus.get(0).getChildSize());
        assertEquals("扩展菜单", menus.get(1).name);
        assertEquals("节目下载", menus.get(1).getChildName(0));

        Robolectric.buildActivity(PlayerActivity.class).create();
        // A click needs a created PlayerActivity as the target. Clicking row 3 makes it the chosen
        // row, so its display text is wrapped in 『』.
        DpPluginManager.onMenuChildClicked(menus.get(0), 3);
        TextView row = new TextView(Dany.app());
        DpPluginManager.displayMenuChild(new ViewHolder(row), menus.get(0), 3);
        assertEquals("『30K 15秒』", row.getText().toString());

        Menu other = new Menu("其他");
        // Menus the plug-ins don't know are left unchanged, with no rows added and false returned.
        assertFalse(DpPluginManager.onMenuCreate(other));
        assertEquals(0, other.getChildSize());
    }
}
