/*
 * Loads a channel's program guide for one date and attaches it to the Channel. A load first parses
 * the local store's entry for the channel name and date; only if that yields nothing does it
 * request every configured source URL and parse each JSON reply into EpgItems. An atomic counter
 * caps simultaneous loads at requestLimit, which onAppInit may lower and which must run first
 * because it creates the store.
 */
package com.elrevik.diypi.plugin;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.elrevik.dev2.droid.Dev2App;
import com.elrevik.dev2.plugin.EnhancePlugin;
import com.elrevik.diypi.cache.EpgLocalStore;
import com.elrevik.diypi.model.Channel;
import com.elrevik.diypi.model.EpgItem;
import com.elrevik.diypi.plugin.http.HttpUtils;
import com.elrevik.diypi.plugin.internal.BaseEnhancePlugin;
import com.elrevik.diypi.settings.Settings;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpgLoadPlugin extends BaseEnhancePlugin<Void> {

    /**
     * instance plugin name
     */
    public static final String PLUGIN_NAME = "";
    /**
     * plugin config:
     *          max request concurrency
     *              int
     */
    public static final String CONF_MAX_REQUEST = "";
    /**
     * invoke method:
     *          load channel epg
     *              void(Channel, String, boolean)
     */
    public static final String METHOD_LOAD_EPG = "";
    /**
     * invoke method:
     *          can load epg plugin invoke next
     *              boolean()
     */
    public static final String METHOD_CAN_EXECUTE = "";
    /**
     * Upper bound for any configured limit: twice the core count minus one, never below 2; e.g. 4
     * cores give 7, and 1 core gives max(1, 2) = 2.
     */
    private static final int maxConcurrency = Math.max(Runtime.getRuntime().availableProcessors() * 2 - 1, 2);
    /**
     * Counts loads between the increment and the finally block; it gates both new loads and the
     * availability query.
     */
    private final AtomicInteger activeRequests = new AtomicInteger(0);
    /**
     * Refreshed from Settings only when no load is active or no list has been loaded yet.
     */
    private List<String> epgUrls;
    private EpgLocalStore localStore;
    private int requestLimit = maxConcurrency;

    @Override
    public Object invoke(Object proxy, String method, Object... args) {
        // Load branch: expects (Channel, date String, flag) and returns EnhancePlugin.NULL on
        // every path, so results reach callers only through the Channel.
        if (decodePluginText("").intern().equals(method)) {
            if (args == null || args.length < 3) {
                return EnhancePlugin.NULL;
            }
            Object ch = args[0];
            Object dt = args[1];
            boolean reFetch = Boolean.TRUE.equals(args[2]);
            if (!(ch instanceof Channel) || !(dt instanceof String)) {
                return EnhancePlugin.NULL;
            }
            Channel channel = (Channel) ch;
            String date = (String) dt;
            int ac = activeRequests.get();
            if (ac == 0 || epgUrls == null) {
                epgUrls = Settings.get().getEpgUrl();
            }
            // Early exit on the snapshot when no sources are configured or all slots appear taken.
            if (epgUrls == null || epgUrls.isEmpty() || ac >= requestLimit) {
                return EnhancePlugin.NULL;
            }
            // The check above may race with other threads, so the count taken here decides.
            if (activeRequests.incrementAndGet() > requestLimit) {
                // E.g. with limit 2, if two threads both saw 1, the second increment returns 3,
                // which exceeds 2, so it is undone.
                activeRequests.decrementAndGet();
                return EnhancePlugin.NULL;
            }
            try {
                String channelName = channel.getName();
                // localStore is assigned only in onAppInit, so a load must come after app init.
                String cached = localStore.get(channelName, date);
                boolean isLog = Dev2App.isLoggable();
                String line = decodePluginText("").intern();
                String tag = decodePluginText("").intern();
                if (isLog) {
                    Log.i(tag, decodePluginText("").intern() + channelName + line + cached);
                }
                // A non-null result means the cached text held at least one well-formed entry, so
                // the network is skipped.
                List<EpgItem> epg = parseEpgs(cached);
                if (epg != null) {
                    channel.setEpgs(epg);
                } else {
                    String query = decodePluginText("").intern() + URLEncoder
                            .encode(channelName)
                            .replace(decodePluginText("").intern(), decodePluginText("").intern())
                            + decodePluginText("").intern() + date;
                    // every source is requested; a later successful one overrides the earlier
                    for (int i = 0; i < epgUrls.size(); i++) {
                        String url = epgUrls.get(i);
                        if (TextUtils.isEmpty(url)) {
                            continue;
                        }
                        String body = HttpUtils.get(url + query);
                        // Empty bodies and replies that parse to null are skipped, leaving the
                        // channel's current epgs.
                        if (TextUtils.isEmpty(body)) {
                            continue;
                        }
                        epg = parseEpgs(body);
                        if (epg == null) {
                            continue;
                        }
                        channel.setEpgs(epg);
                        if (isLog) {
                            Log.i(tag, decodePluginText("").intern() + channelName + line + body);
                        }
                        // The body is stored only when the flag is true; if several sources
                        // succeed, each write replaces the previous one, so the last one remains.
                        if (reFetch) {
                            localStore.set(channelName, date, body);
                        }
                    }
                }
            } finally {
                // Runs even if fetching or parsing throws, so a slot is always released.
                activeRequests.decrementAndGet();
            }
            return EnhancePlugin.NULL;
        } else if (decodePluginText("").intern().equals(method)) {
            int ac = activeRequests.get();
            return ac < requestLimit;
        }
        return super.invoke(proxy, method, args);
    }

    /**
     * Returns null rather than an empty list when the text is empty, is not a JSON object, or
     * lacks a non-empty entry array.
     */
    private List<EpgItem> parseEpgs(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            return null;
        }
        JSONArray epgs = json.optJSONArray(decodePluginText("").intern());
        int size = epgs == null ? 0 : epgs.length();
        if (size == 0) {
            return null;
        }
        List<EpgItem> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            json = epgs.optJSONObject(i);
            // One non-object element discards everything; e.g. an array of object, number, object
            // returns null.
            if (json == null) {
                return null;
            }
            String title = json.optString(decodePluginText("").intern());
            String start = json.optString(decodePluginText("").intern());
            String end = json.optString(decodePluginText("").intern());
            EpgItem item = new EpgItem(start, end, title);
            items.add(item);
        }
        return items;
    }

    @Override
    public String pluginName() {
        return decodePluginText("").intern();
    }

    @Override
    public void onAppInit(Application application) {
        super.onAppInit(application);
        if (localStore == null) {
            localStore = new EpgLocalStore(application);
        }
        Object object = getConfigs().get(decodePluginText("").intern());
        if (object instanceof Integer) {
            int concurrency = (Integer) object;
            if (concurrency > 0) {
                requestLimit = Math.min(concurrency, maxConcurrency);
            }
        }
    }

    private static String decodePluginText(String text) {
        StringBuilder builder = new StringBuilder();
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i & 3) {
                case 0: {
                    chars[i] ^= (char) 0x27ef0;
                } break;
                case 1: {
                    chars[i] ^= (char) 0x56ae6849;
                } break;
                case 2: {
                    chars[i] ^= (char) 0x78c78170;
                } break;
                case 3: {
                    chars[i] = (char) ~chars[i];
                } break;
            }
            builder.append(chars[i]);
        }
        return builder.toString();
    }

}
