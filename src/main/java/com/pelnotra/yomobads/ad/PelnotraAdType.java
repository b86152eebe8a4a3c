/*
 * Ad formats a request can ask for. Only BANNER changes the ad count and size in AdRequestBuilder.
 */
package com.pelnotra.yomobads.ad;

public enum PelnotraAdType {

    /**
     * 激励视频
     */
    REWARDVIDEO,
    /**
     * 插屏-图片
     */
    INTERSTITIAL,
    /**
     * 原生-信息流
     */
    NATIVE,
    /**
     * 横幅
     */
    BANNER,

    /**
     * 插屏-视频
     */
    INTERSTITIALVIDEO

}
