/*
 * Tracking event kinds: start, web click, load begin and load success.
 */
package com.pelnotra.tgsdklib.request;

/**
 * 广告上报的事件
 */
public enum TrackingType {
    START, WEBCLICK, LOADBEGIN, LOADSUCCESS
}
