/*
 * Reports that video playback finished, or that it failed with an error message.
 */
package com.pelnotra.yomobads.ad;

public interface IPelnotraVideoListener {

    void onPlayFinish();

    void onPlayFailed(String error);

}
