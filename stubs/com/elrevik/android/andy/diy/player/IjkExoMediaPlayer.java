// Stand-in for the Exo-backed player: ExoPlayer is not served, so this one plays nothing.
package com.elrevik.android.andy.diy.player;

import android.content.Context;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkExoMediaPlayer implements IMediaPlayer {

    private final Context context;

    public IjkExoMediaPlayer(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
