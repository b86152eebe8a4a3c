// Stand-in for the QQ sign-in SDK's Tencent (com.tencent.tauth), not served by any registry.
// There is no QQ app here: login answers as a user who cancels, unless a test's own call of
// setAccount has set the account that signs in; then it answers the login (openid, access_token,
// expires_in) and UserInfo answers that account's nickname and figure url.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    // openid, access token, nickname, figure url of the account that signs in; null: the user cancels
    private static String[] account;

    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public static void setAccount(String openId, String accessToken, String nickname, String figureUrl) {
        account = openId == null ? null : new String[]{openId, accessToken, nickname, figureUrl};
    }

    public static String[] getAccount() {
        return account;
    }

    /**
     * Answers at once, unlike the QQ SDK, whose answer comes after QQ's sign-in screen through
     * onActivityResultData, which is empty here.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        if (account == null) {
            listener.onCancel();
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("ret", 0);
            json.put("openid", account[0]);
            json.put("access_token", account[1]);
            json.put("expires_in", "7776000");
            listener.onComplete(json);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }

    public void setOpenId(String openId) {
        token.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.accessToken = accessToken;
        token.expiresIn = expiresIn;
    }

    public QQToken getQQToken() {
        return token;
    }

    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
    }
}
