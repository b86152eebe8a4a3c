package com.pelnotra.adincent.listener;

/**
 * Result of a WeChat login; on success the ids and token are passed back.
 */
public interface OnWXLoginListener {
    void onWXLoginSuccess(String openId, String accessToken, String unionId);

    void onWXLoginFailed();
}
