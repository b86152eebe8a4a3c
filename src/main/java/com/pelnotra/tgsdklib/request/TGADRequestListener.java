/*
 * Result of one ad request: either the response JSON or an error message.
 */
package com.pelnotra.tgsdklib.request;

import org.json.JSONObject;

/**
 * 广告请求的回调，在请求线程中调用
 */
public interface TGADRequestListener {

    void onPreloadSuccess(JSONObject adInfoJson);

    void onPreloadFailure(String errorMsg);
}
