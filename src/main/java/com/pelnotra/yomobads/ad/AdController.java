/*
 * Contract for an ad unit. It registers load, ad and video listeners, loads and shows with an
 * AdConfig, and exposes the unit's AdData.
 */
package com.pelnotra.yomobads.ad;

public interface AdController {

    void setLoadListener(IPelnotraLoadListener listener);

    void setAdListener(IPelnotraAdlistener listener);

    void setVideoListener(IPelnotraVideoListener listener);

    AdData getAdData();

    void load(AdConfig config);

    boolean isReady();

    void show(AdConfig config);
}
