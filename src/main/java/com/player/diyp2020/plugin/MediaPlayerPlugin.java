/*
 * Adds an Exo decoding entry to the decoder menu, and supplies an IjkExoMediaPlayer for player
 * type 0 when the saved codec setting points at that entry. createMenu(Menu) must run before
 * createPlayer, since it records the entry's position that createPlayer compares against.
 */
package com.player.diyp2020.plugin;

import com.elrevik.android.andy.diy.Menu;
import com.elrevik.android.andy.diy.ViewHolder;
import com.elrevik.android.andy.diy.player.IjkExoMediaPlayer;
import com.elrevik.android.andy.diy.plugin.IMediaPlayerPlugin;
import com.elrevik.android.andy.diy.plugin.internal.BaseMenuPlugin;
import com.player.views.media.IjkVideoView;

import java.util.Collections;
import java.util.List;

import setting.MySettings;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerPlugin extends BaseMenuPlugin<IjkVideoView> implements IMediaPlayerPlugin {

    private static final String MENU_TITLE = "解码方式";
    public static final String PLUGIN_NAME = "Shw.Player";

    private final List<String> items = Collections.singletonList("Exo解码");

    /**
     * Position of the added entry in the decoder menu; stays -1 until createMenu(Menu) has added
     * it.
     */
    private int exoDecodeIndex = -1;

    @Override
    public String getPluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public boolean createMenu(Menu parent) {
        if (MENU_TITLE.equals(parent.name)) {
            // Read before adding, so it equals the new entry's position; for example, it is 2 when
            // the menu already holds two entries.
            exoDecodeIndex = parent.getChildSize();
            parent.addItems(items);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public IMediaPlayer createPlayer(int type) {
        if (type == 0
                && MySettings.get().getMediaCodec() == exoDecodeIndex) {
            toast("使用Exo解码");
            // Needs init to have been called, since the context comes from the target view.
            return new IjkExoMediaPlayer(getTarget().getContext());
        } else {
            return null;
        }
    }

    @Override
    public void displayChild(ViewHolder holder, Menu parent, int position) {

    }

    @Override
    public boolean onChildClicked(Menu parent, int position) {
        return false;
    }

}
