package com.elrevik.android.andy.diy;

import android.app.Application;
import android.content.Context;

import com.elrevik.android.andy.diy.plugin.DpPluginManager;

/**
 * {@link Application} 入口类
 */
public final class Dany {

    private static Application app;

    // Toast 是否显示
    private static boolean toastEnable;

    /**
     * Throws even when reached through reflection, so no instance ever exists.
     */
    private Dany() {
        throw new RuntimeException();
    }

    /**
     * 传递上下文或 {@link Application} 对象
     *
     * @param context 上下文
     */
    public static void init(final Context context) {
        // The cast throws if getApplicationContext() is not an Application. A null context throws
        // NullPointerException.
        app = (Application) (context instanceof Application ? context :
                context.getApplicationContext());

        // 所有的插件管理者在此初始化
        DpPluginManager.init(app);
    }


    /**
     * 获取 {@link Application} 对象
     *
     * @return {@link Application} 对象
     */
    public static Application app() {
        // Stays null until init runs.
        return app;
    }

    /**
     * 设置是否启用显示吐司 {@link android.widget.Toast}
     */
    public static void setToastEnable(final boolean toastEnable) {
        Dany.toastEnable = toastEnable;
    }

    /**
     * 是否启用显示吐司 {@link android.widget.Toast}
     */
    public static boolean isToastEnable() {
        return toastEnable;
    }

}
