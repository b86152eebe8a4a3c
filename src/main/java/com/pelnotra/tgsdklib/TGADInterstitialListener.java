/*
 * Interstitial callbacks. InterstitialAdManager delivers preload and show results on the UI
 * thread.
 */
package com.pelnotra.tgsdklib;

/**
 * 插屏广告的回调：加载成功或失败、展示成功
 */
public interface TGADInterstitialListener {

    void onPreloadSuccess();

    void onPreloadFailed(String error);

    void onShowSuccess();

    void dataError(String error);
}
