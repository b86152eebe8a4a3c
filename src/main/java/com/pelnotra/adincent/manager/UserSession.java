/*
 * Stores the logged-in user's token, user id, invite code, nickname, avatar address and guest
 * fields in one private SharedPreferences file, and reads them back one by one. Every read and
 * write goes through prefs(), which takes its context from AdIncentSDK. saveUserInfo writes all
 * seven values in one edit, and isLoggedIn depends on the stored token alone.
 */
package com.pelnotra.adincent.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelnotra.adincent.AdIncentSDK;

/**
 * The logged-in user, kept in SharedPreferences so the login survives a restart.
 * Needs AdIncentSDK.init(context) first.
 */
public class UserSession {

    private static final String PREFS_NAME = "adincent_user_session";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_INVITE_CODE = "invite_code";
    private static final String KEY_NICK_NAME = "nick_name";
    private static final String KEY_HEADER_URL = "header_url";
    private static final String KEY_IS_GUEST = "is_guest";
    private static final String KEY_GUEST_ID = "guest_id";

    /**
     * Looked up on each call; Android returns the same SharedPreferences object for the same name
     * within a process.
     */
    private static SharedPreferences prefs() {
        return AdIncentSDK.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveUserInfo(String token, int userId, String inviteCode, String nickName,
                                    String headerUrl, int isGuest, int guestId) {
        // apply writes to disk in the background, but the in-memory values change at once, so a
        // getToken right after this already sees the new token.
        prefs().edit()
                .putString(KEY_TOKEN, token)
                .putInt(KEY_USER_ID, userId)
                .putString(KEY_INVITE_CODE, inviteCode)
                .putString(KEY_NICK_NAME, nickName)
                .putString(KEY_HEADER_URL, headerUrl)
                .putInt(KEY_IS_GUEST, isGuest)
                .putInt(KEY_GUEST_ID, guestId)
                .apply();
    }

    /**
     * A user is logged in once a token is kept.
     */
    public static boolean isLoggedIn() {
        // A saved empty token counts as logged out, the same as no token at all.
        return !TextUtils.isEmpty(getToken());
    }

    public static String getToken() {
        // The empty default makes isLoggedIn false when no token was ever saved.
        return prefs().getString(KEY_TOKEN, "");
    }

    public static String getInviteCode() {
        return prefs().getString(KEY_INVITE_CODE, "");
    }

    public static String getNickName() {
        return prefs().getString(KEY_NICK_NAME, "");
    }

    public static String getHeaderUrl() {
        return prefs().getString(KEY_HEADER_URL, "");
    }

    /**
     * 1 for a guest login, 0 for a QQ, WeChat or phone login (and for nobody logged in).
     */
    public static int getIsGuest() {
        return prefs().getInt(KEY_IS_GUEST, 0);
    }

    public static int getGuestId() {
        // 0 when nothing was saved.
        return prefs().getInt(KEY_GUEST_ID, 0);
    }
}
