/*
 * Reports whether an ad load succeeded or failed, with the ad type and error text.
 */
package com.pelnotra.yomobads.ad;

public interface IPelnotraLoadListener {

    void onLoadSuccess(PelnotraAdType adtype);

    void onLoadFailed(PelnotraAdType adtype, String error);

}
