/*
 * warmUp is given a URL before postJson sends to it. postJson reports through the listener.
 */
package com.pelnotra.tgsdklib.request;

import org.json.JSONObject;

/**
 * 发送广告请求
 */
interface RequestExecutor {

    void warmUp(String requestUrl);

    void postJson(String requestUrl, JSONObject requestObj, TGADRequestListener listener);
}
