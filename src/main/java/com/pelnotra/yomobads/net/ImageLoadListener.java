/*
 * Receives an image load's outcome: the decoded bitmap or an error message.
 */
package com.pelnotra.yomobads.net;

import android.graphics.Bitmap;

public interface ImageLoadListener {

    void onImageLoaded(Bitmap bitmap);

    void onImageLoadFailed(String errMsg);
}
