package com.elrevik.android.andy.diy.plugin.internal;

import android.app.Activity;

import com.elrevik.android.andy.diy.plugin.DpActivityPlugin;

/**
 * Menu plugin that also gets every activity's lifecycle. The hooks do nothing by default.
 */
public abstract class ActivityMenuPlugin<T> extends BaseMenuPlugin<T> implements DpActivityPlugin<T> {

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }
}
