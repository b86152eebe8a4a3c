/*
 * Download callbacks: a start notice, progress updates, and then either the saved file path or an
 * integer failure code.
 */
package com.pelnotra.tgsdklib.download;

/**
 * {@link ActivityDownloader} 的回调，失败码：2 下载失败，3 没有文件名或者activity已经不在
 */
public interface TGADDownloadListener {

    void willDownload();

    void onDownloading(float progress);

    void onDownloadSuccess(String path);

    void onDownloadFailure(int code);
}
