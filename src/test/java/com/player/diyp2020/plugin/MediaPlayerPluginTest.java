/*
 * Tests the media-player plug-in. It appends an Exo row to the host menu named 解码方式. When the
 * stored codec setting selects that row and type 0 is asked for, it returns an IjkExoMediaPlayer
 * built on the video view's context. Other menus, other codec values and other player types get
 * null, so the host uses its own player.
 */
package com.player.diyp2020.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elrevik.android.andy.diy.Menu;
import com.elrevik.android.andy.diy.PluginHost;
import com.elrevik.android.andy.diy.player.IjkExoMediaPlayer;
import com.elrevik.android.andy.diy.plugin.DpPluginManager;
import com.elrevik.android.andy.diy.plugin.DpPluginStore;
import com.player.activity.PlayerActivity;
import com.player.views.media.IjkVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import setting.MySettings;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerPluginTest {

    private MediaPlayerPlugin plugin;
    private IjkVideoView videoView;

    @Before
    public void setUp() {
        PluginHost.start();
        plugin = (MediaPlayerPlugin) DpPluginStore.<IjkVideoView>findPlugin(MediaPlayerPlugin.PLUGIN_NAME);
        videoView = new IjkVideoView(Robolectric.buildActivity(PlayerActivity.class).create().get());
        // The target is set by hand to a view on a created player; the new player must share that
        // view's context.
        plugin.init(videoView);
    }

    @Test
    public void givesTheExoPlayerWhenItsRowIsChosen() {
        Menu codecs = codecMenu("解码方式");
        // Exo解码 is appended after the host's two rows, so it lands at index 2.
        assertTrue(DpPluginManager.onMenuCreate(codecs));
        assertEquals(Arrays.asList("软解", "硬解", "Exo解码"), codecs.getItems());

        // Codec value 2 selects the appended Exo row.
        MySettings.get().setMediaCodec(2);
        IjkExoMediaPlayer player = (IjkExoMediaPlayer) plugin.createPlayer(0);
        assertSame(videoView.getContext(), player.getContext());
        // The toast is posted to the main looper, so it appears only after idling.
        ShadowLooper.idleMainLooper();
        assertEquals("使用Exo解码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavesOtherMenusSettingsAndTypesToTheHost() {
        Menu other = codecMenu("画面比例");
        // Any menu with another name gets no row and a false result.
        assertFalse(DpPluginManager.onMenuCreate(other));
        assertEquals(2, other.getChildSize());

        // The codec menu is built first so the Exo row exists. Codec 1 then gives null, and type 1
        // gives null even with codec 2.
        DpPluginManager.onMenuCreate(codecMenu("解码方式"));
        MySettings.get().setMediaCodec(1);
        assertNull(plugin.createPlayer(0));
        MySettings.get().setMediaCodec(2);
        assertNull(plugin.createPlayer(1));
    }

    private static Menu codecMenu(String name) {
        Menu menu = new Menu(name);
        menu.addItems(Arrays.asList("软解", "硬解"));
        return menu;
    }
}
