/*
 * Tests the break-net plug-in through the manager. Its menu lists ten rows, from 关闭 to 70K 15秒,
 * and the chosen row shows in 『』 with color006b. While a player runs, each one-second tick with
 * too little received traffic counts toward a reload. Traffic is faked through ShadowTrafficStats
 * and time is driven through the main looper, so reload counts follow exactly from looper time.
 * The choice persists from one player to the next.
 */
package com.player.diyp2020.plugin;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.elrevik.android.andy.diy.Dany;
import com.elrevik.android.andy.diy.Menu;
import com.elrevik.android.andy.diy.PluginHost;
import com.elrevik.android.andy.diy.ViewHolder;
import com.elrevik.android.andy.diy.plugin.DpPluginManager;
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

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BreakNetPluginTest {

    private Menu menu;
    /**
     * Starting received-byte total, 1 MiB; tests add to it to fake incoming data.
     */
    private int traffic = 1 << 20;

    @Before
    public void setUp() {
        PluginHost.start();
        ShadowTrafficStats.setTotalRxBytes(traffic);
        // Menu 0 is the break-net control, following config order.
        menu = DpPluginManager.onMenuCreate().get(0);
    }

    @Test
    public void reloadsAfterSixSlowTicksOfRowOne() {
        assertEquals("断流控制", menu.name);
        assertEquals("关闭", menu.getChildName(0));
        assertEquals("70K 15秒", menu.getChildName(9));
        PlayerActivity player = openPlayer().get();

        // Row 1 means 30K within 5 s.
        DpPluginManager.onMenuChildClicked(menu, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("已开启断流检测", ShadowToast.getTextOfLatestToast());
        TextView chosen = display(1);
        assertEquals("『30K 5秒』", chosen.getText().toString());
        assertEquals(color(R.color.color006b), chosen.getCurrentTextColor());
        TextView other = display(2);
        assertEquals("30K 10秒", other.getText().toString());
        assertEquals(color(R.color.color004b), other.getCurrentTextColor());

        // Traffic never changes, so six slow ticks at 1 s through 6 s put the first reload between
        // 5.9 s and 6.1 s.
        ShadowLooper.idleMainLooper(5_900, TimeUnit.MILLISECONDS);
        assertEquals(0, player.reloads);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1, player.reloads);
        // After a reload the count starts over. At 11.1 s there is still one reload; the second
        // comes at 12 s, six ticks after the first.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, player.reloads);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, player.reloads);
    }

    @Test
    public void fastTrafficResetsTheCount() {
        PlayerActivity player = openPlayer().get();
        DpPluginManager.onMenuChildClicked(menu, 1);
        ShadowLooper.idleMainLooper(4_100, TimeUnit.MILLISECONDS);
        // At 4.1 s, 30 KiB arrive. The tick at 5 s sees that amount, which is not below 30K, and
        // resets the count.
        ShadowTrafficStats.setTotalRxBytes(traffic + 30 * 1024);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(0, player.reloads);
        // Six slow ticks from 6 s to 11 s give the reload between 10.1 s and 11.1 s.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, player.reloads);
    }

    @Test
    public void theChoiceComesBackWithOneLoopAndRowZeroStops() {
        ActivityController<PlayerActivity> first = openPlayer();
        DpPluginManager.onMenuChildClicked(menu, 1);
        // The first player is destroyed; its polling loop must end with it.
        first.pause().stop().destroy();

        PlayerActivity player = openPlayer().get();
        assertEquals("『30K 5秒』", display(1).getText().toString());
        ShadowLooper.idleMainLooper(5_900, TimeUnit.MILLISECONDS);
        // If the first player's loop were still running, ticks would be counted twice. A single
        // reload at 6 s shows that only one loop runs.
        assertEquals("one polling loop", 0, player.reloads);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1, player.reloads);

        // Row 0 (关闭) stops checking and is stored, so the next player shows it as the chosen row.
        DpPluginManager.onMenuChildClicked(menu, 0);
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(1, player.reloads);
        openPlayer();
        assertEquals("『关闭』", display(0).getText().toString());
    }

    private ActivityController<PlayerActivity> openPlayer() {
        return Robolectric.buildActivity(PlayerActivity.class).create().start().resume();
    }

    /**
     * Gives a row view holding the row's plain name, restyled by the manager as that row would be.
     */
    private TextView display(int row) {
        TextView view = new TextView(Dany.app());
        view.setText(menu.getChildName(row));
        DpPluginManager.displayMenuChild(new ViewHolder(view), menu, row);
        return view;
    }

    private static int color(int id) {
        return Dany.app().getColor(id);
    }
}
