/*
 * Runs a plain GET on AsyncTask's shared thread pool and hands the body to the callback on that
 * pool thread, not on the main thread. The body is decoded as UTF-8. A status other than 200, or
 * any exception, gives null instead.
 */
package com.elrevik.android.andy.diy.http;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 简单的 HTTP 工具，请求在子线程里执行，回调也在该子线程
 */
public final class HttpUtils {

    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    private HttpUtils() {
    }

    /**
     * 异步 GET 请求
     *
     * @param tag      原样交给回调的标记
     * @param url      地址
     * @param callback 回调，成功时为响应内容，任何失败为 null
     */
    public static void get(final Object tag, final String url, final HttpCallback callback) {
        // The callback runs on the pool thread, so code that touches views must post back to the
        // main thread itself.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> callback.onResponse(tag, get(url)));
    }

    private static String get(final String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Only 200 counts as success; any other code, such as 204 or 404, returns null without
            // reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            try (InputStream in = connection.getInputStream()) {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // The server's declared charset is ignored. An empty body gives an empty string,
                // not null.
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // This runs on every path, including the early null return and the exception path.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
