// Stand-in for the QQ sign-in SDK's UserInfo (com.tencent.connect), not served by any registry.
// getUserInfo answers the nickname and figure url of the account set by Tencent.setAccount when the
// token carries that account's openid and access token; otherwise it answers an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * Answers at once; the QQ SDK fetches the profile over the network first.
     */
    public void getUserInfo(IUiListener listener) {
        String[] account = Tencent.getAccount();
        if (account == null || !account[0].equals(token.openId) || !account[1].equals(token.accessToken)) {
            listener.onError(new UiError(100030, "not signed in", token.openId));
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("ret", 0);
            json.put("nickname", account[2]);
            json.put("figureurl_qq", account[3]);
            listener.onComplete(json);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }
}
