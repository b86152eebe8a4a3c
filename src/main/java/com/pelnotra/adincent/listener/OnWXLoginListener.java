package com.pelnotra.adincent.listener;

/**
 * Result of a WeChat login; on success the user's openid, nickname and avatar are passed back.
 */
public interface OnWXLoginListener {
    void onWXLoginSuccess(String openId, String nickName, String avatar);

    void onWXLoginFailed();
}
