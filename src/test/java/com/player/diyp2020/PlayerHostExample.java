/*
 * Runs as a test but asserts nothing. It starts the plug-ins and opens a player so activity
 * plug-ins get a target. It then prints each plug-in menu, followed by a host codec menu after the
 * plug-ins have had the chance to add rows to it.
 */
package com.player.diyp2020;

import com.elrevik.android.andy.diy.Menu;
import com.elrevik.android.andy.diy.PluginHost;
import com.elrevik.android.andy.diy.plugin.DpPluginManager;
import com.player.activity.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The host's part: starts the plug-ins, opens the player and prints the menus.
 * Run with {@code mvn -B test -Dtest=PlayerHostExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerHostExample {

    @Test
    public void run() {
        PluginHost.start();
        // Activity plug-ins need a created, resumed player as target before their menus act on
        // anything.
        Robolectric.buildActivity(PlayerActivity.class).create().start().resume();

        for (Menu menu : DpPluginManager.onMenuCreate()) {
            print(menu);
        }

        Menu codecs = new Menu("解码方式");
        codecs.addItems(Arrays.asList("软解", "硬解"));
        // The returned flag is ignored; any added row shows up only in the printed list.
        DpPluginManager.onMenuCreate(codecs);
        print(codecs);
    }

    /**
     * Prints the menu name, then each row indented by two spaces.
     */
    private static void print(Menu menu) {
        System.out.println(menu.name);
        for (String item : menu.getItems()) {
            System.out.println("  " + item);
        }
    }
}
