/*
 * Gives plugins shared state and helpers: the target passed to init, a string config map, a
 * main-looper handler held in a static field, toasts posted through that handler, a main-process
 * check and plugin-scoped storage keys. toast shows nothing until onAppInit has created the
 * handler, which happens only in the main process.
 */
package com.elrevik.android.andy.diy.plugin.internal;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import com.elrevik.android.andy.diy.Dany;
import com.elrevik.android.andy.diy.plugin.DpPlugin;

import java.util.List;
import java.util.Map;

public abstract class BaseDpPlugin<T> implements DpPlugin<T> {

    private T target;
    private Map<String, String> configs;

    /**
     * Static, so one handler serves every plugin instance; it stays null in any process other than
     * the main one.
     */
    public static Handler handler;

    @Override
    public void onAppInit(Application app) {
        if (null == handler) {
            if (isMainProcess(app)) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
    }

    @Override
    public void init(T target) {
        this.target = target;
    }

    @Override
    public T getTarget() {
        return target;
    }

    @Override
    public void setConfigs(Map<String, String> configs) {
        this.configs = configs;
    }

    public String getConfig(String key) {
        // Returns null both when no map was set and when the key is absent.
        return null == configs ? null : configs.get(key);
    }

    protected void toast(String msg) {
        Context context = Dany.app();
        if (isToastEnable() && !TextUtils.isEmpty(msg) && null != handler && null != context) {
            // Posting to the main looper lets toast be called from any thread.
            handler.post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
        }
    }

    protected boolean isToastEnable() {
        return Dany.isToastEnable();
    }

    protected boolean isMainProcess(final Context context) {
        int pid = Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = activityManager.getRunningAppProcesses();
        if (runningApps == null || runningApps.isEmpty()) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo info : runningApps) {
            if (info.pid == pid) {
                // Only the entry with this pid decides, and the process counts as main only when
                // its name equals the package name.
                return context.getPackageName().equals(info.processName);
            }
        }
        return false;
    }

    protected String storageKey(String key) {
        // For example, key index in a plugin named Shw.BreakNet becomes Shw.BreakNet@index, so
        // plugins sharing storage do not collide.
        return getPluginName() + '@' + key;
    }
}
