package com.elrevik.android.andy.diy.plugin;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 能为宿主提供播放器的插件
 */
public interface IMediaPlayerPlugin {

    /**
     * @param type 播放器类型
     * @return 播放器，null 表示宿主使用自己的播放器
     */
    IMediaPlayer createPlayer(int type);
}
