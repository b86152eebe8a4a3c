/*
 * Receives display events of a shown ad: shown, clicked, closed, or failed to show.
 */
package com.pelnotra.yomobads.ad;

public interface IPelnotraAdlistener {

    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onAdShowFailed();

}
