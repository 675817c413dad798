// Stand-in for the player library's player interface, which no registry serves.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
}
