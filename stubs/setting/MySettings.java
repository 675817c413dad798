// Stand-in for the host player app's settings.
package setting;

public class MySettings {

    private static final MySettings SETTINGS = new MySettings();

    /** Index of the chosen row of the host's 解码方式 menu. */
    private int mediaCodec;

    public static MySettings get() {
        return SETTINGS;
    }

    public int getMediaCodec() {
        return mediaCodec;
    }

    public void setMediaCodec(int mediaCodec) {
        this.mediaCodec = mediaCodec;
    }
}
