/*
 * POSTs a string body with Hutool and returns the response body as text.
 */
package com.eltavel.sdk.util;

import cn.hutool.http.HttpUtil;

public class HttpUtils {
    /**
     * POST JSON，返回响应体
     */
    public static String post(String url, String json) {
        return HttpUtil.post(url, json);
    }
}
