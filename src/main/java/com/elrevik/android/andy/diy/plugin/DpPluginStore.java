/*
 * Keeps the registered plugins in a name map for lookup and in a list that keeps registration
 * order. loadPlugins runs run on a background pool thread. run reads the asset config, drops
 * comment and blank lines, and parses the rest as JSON holding a toast flag, an array of plugin
 * class names and a per-plugin configs object. Each class is created by reflection, registered,
 * and given its config as a string map. When loading ends, DpPluginManager.updatePlugins is called
 * so the manager can pick up the new plugins.
 */
package com.elrevik.android.andy.diy.plugin;

import android.app.Application;
import android.os.AsyncTask;

import com.elrevik.android.andy.diy.Dany;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 管理所有的插件
 */
public final class DpPluginStore implements Runnable {

    // 通过配置文件，反射加载
    private static final String ASSETS_PLUGIN_CONFIG = "diyp_plugins.txt";

    // 单例
    private static final DpPluginStore STORE = new DpPluginStore();

    /**
     * Name lookup for findPlugin. The list keeps registration order, which is the config file
     * order. Both are synchronized, because the loader thread writes them while the main thread
     * reads them.
     */
    private final Map<String, DpPlugin<?>> pluginsMap = Collections.synchronizedMap(new HashMap<>());

    private final List<DpPlugin<?>> plugins = Collections.synchronizedList(new ArrayList<>());

    private DpPluginStore() {
    }

    // 异步加载
    static void loadPlugins() {
        // init returns before any plugin exists, and readers see the store fill in while this
        // runs.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(STORE);
    }

    /**
     * 根据插件名字，获取 {@link DpPlugin} 插件
     *
     * @param name 插件名字
     * @param <T>  返回值范型
     * @return 插件
     */
    @SuppressWarnings("all")
    public static <T> DpPlugin<T> findPlugin(final String name) {
        // An unknown name gives null. T is not checked, so a wrong type only fails where the
        // plugin is used.
        return (DpPlugin<T>) STORE.pluginsMap.get(name);
    }

    static List<DpPlugin<?>> plugins() {
        // The copy lets callers iterate without holding the lock while the loader thread keeps
        // adding plugins.
        return new ArrayList<>(STORE.plugins);
    }

    private void registerPlugin(final DpPlugin<?> plugin) {
        final String name = plugin.getPluginName();

        // Inside run this exception is caught for each plugin, so a second class reporting the
        // same name is logged and skipped, and the first one stays.
        if (pluginsMap.containsKey(name)) {
            throw new RuntimeException("已经注册过了");
        }

        pluginsMap.put(name, plugin);
        plugins.add(plugin);
    }

    // 子线程里面加载配置文件
    @Override
    public void run() {
        final Application application = Dany.app();

        // A non-empty map means an earlier run already loaded, so a repeated init loads nothing.
        // Without an Application the assets can't be read. Neither early return notifies the
        // manager.
        if (!pluginsMap.isEmpty() || application == null) {
            return;
        }

        InputStream in;
        try {
            in = application.getAssets().open(ASSETS_PLUGIN_CONFIG);
        } catch (Exception e) {
            e.printStackTrace();
            // With no config file the manager is still told, so its activity list becomes an empty
            // list rather than staying null.
            DpPluginManager.updatePlugins();
            return;
        }

        // 开始读取配置文件
        try (BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
            final StringBuilder json = new StringBuilder();
            String line;
            String trim;

            while ((line = br.readLine()) != null) {
                trim = line.trim();

                // 过滤注释
                if (trim.startsWith("#") || trim.isEmpty()) {
                    continue;
                }

                json.append(trim);
            }

            final JSONObject js = new JSONObject(json.toString());

            // 是否启用 Toast 提示
            int toast = js.optInt("toast");
            // optInt gives 0 when the key is absent or not a number, so toasts stay off unless the
            // config sets a non-zero value such as 1.
            Dany.setToastEnable(toast != 0);

            // 插件列表
            final JSONArray plugins = js.optJSONArray("plugins");

            // 插件配置
            final JSONObject configs = js.optJSONObject("configs");

            // 加载插件
            final int size = plugins == null ? 0 : plugins.length();
            String pluginName;

            // 通过反射创建插件实例
            for (int i = 0; i < size; i++) {
                // A missing plugins array gives size 0, and nothing loads.
                pluginName = plugins.optString(i);
                System.err.println("Load Plugin: " + pluginName);

                try {
                    final Class<?> clazz = Class.forName(pluginName);
                    // Classes that aren't DpPlugin are skipped silently. newInstance needs a
                    // public no-arg constructor, and any failure is caught below so one bad entry
                    // doesn't stop the rest.
                    if (DpPlugin.class.isAssignableFrom(clazz)) {
                        final DpPlugin<?> plugin = (DpPlugin<?>) clazz.newInstance();

                        // 注册
                        registerPlugin(plugin);

                        // 开始解析配置
                        if (configs == null) {
                            // Registration happens before config parsing, so a plugin without a
                            // config entry is still registered; it just never gets setConfigs.
                            continue;
                        }

                        // Configs are looked up by getPluginName(), not by the class name from the
                        // plugins array.
                        final JSONObject conf = configs.optJSONObject(plugin.getPluginName());
                        if (conf == null) {
                            continue;
                        }

                        Map<String, String> map = new HashMap<>();
                        Iterator<String> keys = conf.keys();
                        String key;
                        String value;

                        while (keys.hasNext()) {
                            key = keys.next();
                            // Every value becomes a string: numbers become their text form and
                            // nested objects their JSON text.
                            value = conf.optString(key);
                            map.put(key, value);
                        }

                        plugin.setConfigs(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // An I/O or JSON syntax error ends reading, but plugins already registered stay and
            // updatePlugins below still runs.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // This runs on the pool thread, so onAppInit is called off the main thread when triggered
        // from here.
        DpPluginManager.updatePlugins();
    }
}
