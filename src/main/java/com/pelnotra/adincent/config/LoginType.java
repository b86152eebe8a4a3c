package com.pelnotra.adincent.config;

/**
 * Ways a user can log in to the reward centre.
 */
public enum LoginType {
    /**
     * Ordinals run WX 0, QQ 1, GUEST 2, which are not the loginType numbers the backend takes
     * (WeChat 1, QQ 2).
     */
    WX,
    QQ,
    GUEST
}
