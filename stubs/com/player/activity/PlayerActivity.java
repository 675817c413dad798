// Stand-in for the host player app's player screen; the real one plays the chosen channel.
package com.player.activity;

import android.app.Activity;

public class PlayerActivity extends Activity {

    /** How many times the channel was reloaded. */
    public int reloads;

    /** Reloads the current channel. */
    public void q() {
        reloads++;
    }
}
