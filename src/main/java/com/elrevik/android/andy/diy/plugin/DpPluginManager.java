/*
 * Connects the plugin store to the app: one shared instance is registered as the Activity
 * lifecycle callback, and init then starts the background plugin load. The static menu methods
 * each take a fresh snapshot of the store, keep only DpMenuPlugin instances and call them in
 * registration order. updatePlugins, run by the loader when it finishes and by the first
 * onActivityCreated if still needed, gives onAppInit to each plugin not seen before and caches the
 * DpActivityPlugin list. The lifecycle callbacks forward each event to that cached list and do
 * nothing while it is still null.
 */
package com.elrevik.android.andy.diy.plugin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.elrevik.android.andy.diy.Dany;
import com.elrevik.android.andy.diy.Menu;
import com.elrevik.android.andy.diy.ViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * DIY 插件管理类
 */
public final class DpPluginManager implements Application.ActivityLifecycleCallbacks {

    // 单例
    private static final DpPluginManager MANAGER = new DpPluginManager();

    /* 保存一份全局的 DpActivityPlugin 列表 */
    private volatile List<DpActivityPlugin<?>> activityPlugins;

    /* 已经执行过 onAppInit 的插件 */
    private final Set<DpPlugin<?>> initialised = new HashSet<>();

    /**
     * MANAGER is the only instance, so the unregister in init always removes the same object that
     * a previous init registered.
     */
    private DpPluginManager() {
    }

    /**
     * 执行插件管理类初始化
     *
     * @param application {@link Application} 对象
     */
    public static void init(final Application application) {
        // 注册 Activity 生命周期回调，作为通知总线，切记，这里必须解注册，防止重复注册
        application.unregisterActivityLifecycleCallbacks(MANAGER);
        application.registerActivityLifecycleCallbacks(MANAGER);

        // 加载插件，该加载通常是从配置文件里面加载
        DpPluginStore.loadPlugins();
    }

    /**
     * 通知所有 {@link DpMenuPlugin}
     * 进行高级菜单的创建
     */
    public static List<Menu> onMenuCreate() {
        // A fresh copy is taken on every call, so plugins the loader thread registers later appear
        // on the next call. A plugin whose createMenu returns null adds no menu.
        final List<DpPlugin<?>> plugins = DpPluginStore.plugins();
        final List<Menu> menus = new ArrayList<>();
        Menu menu;

        for (final DpPlugin<?> plugin : plugins) {
            if (!(plugin instanceof DpMenuPlugin)) {
                continue;
            }

            // 创建菜单条目
            menu = ((DpMenuPlugin<?>) plugin).createMenu();
            if (menu != null) {
                menus.add(menu);
            }
        }

        return menus;
    }

    /**
     * 通知所有 {@link DpMenuPlugin}
     * 进行高级子菜单的创建
     *
     * @param parent 父菜单
     * @return 是否有子菜单
     */
    public static boolean onMenuCreate(final Menu parent) {
        final List<DpPlugin<?>> plugins = DpPluginStore.plugins();
        // Every menu plugin is called even after one returns true, so the result is true if any
        // plugin answered true.
        boolean hasChild = false;

        for (final DpPlugin<?> plugin : plugins) {
            if (!(plugin instanceof DpMenuPlugin)) {
                continue;
            }

            // 子菜单
            if (((DpMenuPlugin<?>) plugin).createMenu(parent)) {
                hasChild = true;
            }
        }

        return hasChild;
    }

    /**
     * 通知所有 {@link DpMenuPlugin}
     * 将对应子菜单或某块显示的显示在 Activity 上面
     *
     * @param viewHolder AdapterView 上的 ViewHolder
     * @param parent     子菜单的父菜单
     * @param childIndex 子菜单的 item position
     */
    public static void displayMenuChild(final ViewHolder viewHolder, final Menu parent,
                                        final int childIndex) {
        final List<DpPlugin<?>> plugins = DpPluginStore.plugins();

        // Every menu plugin gets the same holder, parent and index, in store order, which is the
        // config file order.
        for (final DpPlugin<?> plugin : plugins) {
            if (!(plugin instanceof DpMenuPlugin)) {
                continue;
            }

            // 显示
            ((DpMenuPlugin<?>) plugin).displayChild(viewHolder, parent, childIndex);
        }
    }

    /**
     * 通知所有 {@link DpMenuPlugin}
     * 点击子菜单
     *
     * @param parent     子菜单的父菜单
     * @param childIndex 子菜单的 item position
     */
    public static void onMenuChildClicked(final Menu parent, final int childIndex) {
        final List<DpPlugin<?>> plugins = DpPluginStore.plugins();

        for (final DpPlugin<?> plugin : plugins) {
            if (!(plugin instanceof DpMenuPlugin)) {
                continue;
            }

            // 处理点击事件，插件返回 true 则不再继续分发
            if (((DpMenuPlugin<?>) plugin).onChildClicked(parent, childIndex)) {
                break;
            }
        }
    }

    /**
     * 更新管理器中的插件
     */
    static void updatePlugins() {
        // Called by the store's loader thread when loading ends, and also lazily from
        // onActivityCreated. So it can run more than once, but each plugin is initialised once.
        MANAGER.upgradePlugins();
    }

    /**
     * Both the loader thread and the main thread can get here. The lock keeps the non-thread-safe
     * initialised set consistent and stops two threads from running onAppInit for the same plugin.
     * Because of the set, if one pass saw A and B and the next sees A, B and C, only C gets
     * onAppInit.
     */
    private synchronized void upgradePlugins() {
        final Application application = Dany.app();
        final List<DpPlugin<?>> plugins = DpPluginStore.plugins();

        // 初始化所有插件
        for (final DpPlugin<?> plugin : plugins) {
            // Only plugins registered since the last update get onAppInit.
            if (initialised.add(plugin)) {
                plugin.onAppInit(application);
            }
        }

        // 获取需要监听 Activity 生命周期的 DpActivityPlugin 插件
        this.activityPlugins = getActivityPlugins();
    }

    /**
     * Builds a new list each time instead of changing the current one. The volatile field is then
     * swapped as a whole, so a lifecycle loop on the main thread keeps iterating the old list
     * undisturbed.
     */
    private List<DpActivityPlugin<?>> getActivityPlugins() {
        final List<DpPlugin<?>> plugins = DpPluginStore.plugins();
        final List<DpActivityPlugin<?>> activityPlugins = new ArrayList<>();

        for (final DpPlugin<?> plugin : plugins) {
            if (!(plugin instanceof DpActivityPlugin)) {
                continue;
            }

            // 这是需要监听 Activity 生命周期事件的插件
            activityPlugins.add((DpActivityPlugin<?>) plugin);
        }

        return activityPlugins;
    }

    // 下面是 Activity 生命周期回调

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Null means no update has run yet, so this pulls in whatever plugins are registered so
        // far. After that the field is non-null even when it is empty, so later activities skip
        // this; plugins the loader adds afterwards arrive with the loader's own updatePlugins.
        if (activityPlugins == null) {
            updatePlugins();
        }

        if (activityPlugins != null) {
            for (final DpActivityPlugin<?> plugin : activityPlugins) {
                plugin.onCreate(activity);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Events that come before the first update are dropped, and only onActivityCreated forces
        // an update. A plugin added by a later update can get stop or destroy for an activity it
        // never saw created.
        if (activityPlugins != null) {
            for (final DpActivityPlugin<?> plugin : activityPlugins) {
                plugin.onStart(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activityPlugins != null) {
            for (final DpActivityPlugin<?> plugin : activityPlugins) {
                plugin.onResume(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activityPlugins != null) {
            for (final DpActivityPlugin<?> plugin : activityPlugins) {
                plugin.onPause(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activityPlugins != null) {
            for (final DpActivityPlugin<?> plugin : activityPlugins) {
                plugin.onStop(activity);
            }
        }
    }

    /**
     * Save-state events are not forwarded to plugins.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activityPlugins != null) {
            for (final DpActivityPlugin<?> plugin : activityPlugins) {
                plugin.onDestroy(activity);
            }
        }
    }
}
