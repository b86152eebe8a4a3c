package com.pelnotra.tgsdklib;

/**
 * 激励视频广告的回调：加载成功或失败、展示成功或失败、点击、关闭（是否看完，可以发奖励）
 */
public interface TGADSDKListener {

    void onPreloadSuccess();

    void onPreloadFailed(String error);

    void onShowSuccess();

    void onShowFailed(String error);

    void onADClick();

    void onADClose(boolean couldReward);

    void dataError(String error);
}
