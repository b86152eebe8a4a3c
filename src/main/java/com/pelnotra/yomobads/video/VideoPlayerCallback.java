package com.pelnotra.yomobads.video;

/**
 * What the player tells its screen: the position while playing (both in milliseconds), the end,
 * or a failure.
 */
public interface VideoPlayerCallback {

    /**
     * Called only while playing, once the duration is known.
     */
    void onProgress(int max, int progress);

    void onError(String msg);

    void onComplete();
}
