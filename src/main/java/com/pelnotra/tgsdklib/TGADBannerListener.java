/*
 * Banner ad callbacks: shown, clicked, or failed to load with a message.
 */
package com.pelnotra.tgsdklib;

/**
 * Banner广告的回调
 */
public interface TGADBannerListener {

    void onShow();

    void onClicked();

    void onBannerLoadFailed(String error);
}
