/*
 * Adds one hook per Activity lifecycle step to a plug-in, and each hook receives the activity
 * whose event it is.
 */
package com.elrevik.android.andy.diy.plugin;

import android.app.Activity;

/**
 * 监听每个 {@link Activity} 生命周期的插件
 */
public interface DpActivityPlugin<T> extends DpPlugin<T> {

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
