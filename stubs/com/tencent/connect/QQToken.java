// Stand-in for the QQ sign-in SDK's token holder (what Tencent.getQQToken() hands to UserInfo),
// not served by any registry: it keeps the openid and access token the login gave.
package com.tencent.connect;

public class QQToken {
    public String openId;
    public String accessToken;
    public String expiresIn;
}
