package com.pelnotra.tgsdklib;

/**
 * 插屏广告的回调：加载成功或失败、展示成功、点击、关闭
 */
public interface TGADInterstitialListener {

    void onPreloadSuccess();

    void onPreloadFailed(String error);

    void onShowSuccess();

    void onADClick();

    void onADClose();

    void dataError(String error);
}
