package com.elrevik.android.andy.diy.plugin;

import android.app.Application;

import java.util.Map;

/**
 * DIY 插件，由 {@link DpPluginStore} 按配置文件反射创建并注册
 *
 * @param <T> 插件作用的目标类型
 */
public interface DpPlugin<T> {

    /**
     * 插件名字，注册和读取配置都以它为键
     */
    String getPluginName();

    /**
     * 插件加载完成后，在 {@link Application} 中初始化
     */
    void onAppInit(Application app);

    /**
     * 传入插件作用的目标
     */
    void init(T target);

    T getTarget();

    /**
     * 配置文件中该插件的配置
     */
    void setConfigs(Map<String, String> configs);
}
