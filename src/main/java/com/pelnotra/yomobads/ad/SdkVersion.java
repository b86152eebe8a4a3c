/*
 * Reports the SDK version as a fixed string constant.
 */
package com.pelnotra.yomobads.ad;

class SdkVersion {
    static String getVersion() {
        return "1.2.0";
    }
}
