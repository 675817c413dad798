package com.elrevik.android.andy.diy.http;

/**
 * {@link HttpUtils} 请求结果回调
 */
public interface HttpCallback {

    /**
     * @param tag      请求时传入的标记
     * @param response 响应内容，请求失败时为 null
     */
    void onResponse(Object tag, String response);
}
