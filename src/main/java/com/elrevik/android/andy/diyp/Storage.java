/*
 * Persists the chosen stall-check index in a private SharedPreferences file, so that FakeReplay
 * restores it on init.
 */
package com.elrevik.android.andy.diyp;

import android.content.Context;
import android.content.SharedPreferences;

public class Storage {
    private static final String SP_NAME = "diyp_fake";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static int getReplayIndex(Context ctx) {
        // When nothing is saved, index 6 is used, which maps to 50 KB over 15 checks.
        return sp(ctx).getInt("replay", 6);
    }

    public static void setReplayIndex(Context ctx, int index) {
        sp(ctx).edit().putInt("replay", index).apply();
    }

}
