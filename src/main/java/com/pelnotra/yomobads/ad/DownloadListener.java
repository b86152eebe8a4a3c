/*
 * Callback for a file fetch: it receives either the local path of the ready file, or the failed
 * URL with an error code.
 */
package com.pelnotra.yomobads.ad;

public interface DownloadListener {
    void onFileReady(String path);

    void onFileError(String url, String code);
}
