package com.pelnotra.adincent.config;

import com.pelnotra.adincent.manager.UserSession;

/**
 * Account state of the logged-in user as the withdraw screen reads it.
 */
public class UserConfig {

    /**
     * 1 for a guest account, which must log in by QQ or WeChat before it can withdraw; 0 otherwise.
     */
    public static int getAccountState() {
        // Read from the session on every call, so it follows the latest login.
        return UserSession.getIsGuest();
    }
}
