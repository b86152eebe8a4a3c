/*
 * Receives the result of a login started elsewhere through the WeChat OpenSDK: the activity hands
 * each intent to IWXAPI, which calls back onReq or onResp. A successful login response carries an
 * authorization code, which is exchanged for an access token and openid and then for the user's
 * profile. The profile goes to the login listener registered on AdIncentSDK. Success and the
 * handled failures all end with finish(), so the activity lasts for one exchange only.
 */
package com.pelnotra.idlefort.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pelnotra.adincent.AdIncentSDK;
import com.pelnotra.adincent.config.AdIncentConfig;
import com.pelnotra.adincent.http.base.BaseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Compared against resp.getType() to pick out the auth response; any other response type just
     * closes the activity.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1; //登录
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private IWXAPI mWeixinAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument asks the SDK to check the calling app's signature before accepting
        // intents.
        mWeixinAPI = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        mWeixinAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest intent when this activity instance
        // is reused.
        setIntent(intent);
        mWeixinAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Incoming requests are not handled; the activity simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("-----","errStr: " + resp.errStr);
        Log.e("-----","openId: " + resp.openId);
        Log.e("-----","transaction: " + resp.transaction);
        Log.e("-----","errCode: " + resp.errCode);
       Log.e("-----","getType: " + resp.getType());
       Log.e("-----","checkArgs: " + resp.checkArgs());
        // Any non-OK code, such as a user cancel or denial, closes the activity without notifying
        // the login listener.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
        } else {
            //登录处理
            if (resp.getType() == RETURN_MSG_TYPE_LOGIN) {
                // The cast relies on a type 1 response being a SendAuth.Resp.
                String code = ((SendAuth.Resp) resp).code;
                //获取token
                getAccess_token(code);
            } else {
                finish();
            }
        }
    }

    private void getAccess_token(String code) {
        // The token-exchange URL combines the configured API base, the app id, the secret and the
        // one-time code from the auth response.
        String url = AdIncentConfig.wxApiUrl + "/sns/oauth2/access_token?appid=" + WX_APP_ID
                + "&secret=YOUR_WX_APP_SECRET&code=" + code + "&grant_type=authorization_code";
        AdIncentSDK.getWXAccessToken(url, new BaseCallback<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // getString throws JSONException when openid or access_token is missing, for
                    // example in an error reply, which takes the catch path and closes. unionid
                    // uses optString, so its absence gives an empty string instead.
                    String openid = jsonObject.getString("openid").trim();
                    String unionid = jsonObject.optString("unionid").trim();
                    String access_token = jsonObject.getString("access_token").trim();
                    //获取个人信息
                    getUserMesg(access_token, openid);
                } catch (JSONException e) {
                    e.printStackTrace();
                    finish();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                finish();
            }
        });
    }

    private void getUserMesg(String access_token, String openid) {
        AdIncentSDK.getWXUserInfo(access_token, openid, new BaseCallback<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String nickname = jsonObject.getString("nickname");
                    // sex may arrive as a number or a string; toString followed by parseInt
                    // handles both, so 1 and "1" each give 1.
                    int sex = Integer.parseInt(jsonObject.get("sex").toString());
                    String headimgurl = jsonObject.getString("headimgurl");
                    String openId = jsonObject.getString("openid");
                    //微信登录成功
                    Log.e("---", "用户基本信息:");
                    Log.e("---", "nickname:" + nickname);
                    Log.e("---", "sex:       " + sex);
                    Log.e("---", "headimgurl:" + headimgurl);
                    // The listener is optional; with none registered, the profile is dropped and
                    // the activity still closes.
                    if (AdIncentSDK.getInstance().getOnWXLoginListener() != null) {
                        // Passes the openid from the token step, not the openId parsed from this
                        // reply.
                        AdIncentSDK.getInstance().getOnWXLoginListener().onWXLoginSuccess(openid,nickname,headimgurl);
                    }
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    finish();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                finish();
            }
        });
    }

}
