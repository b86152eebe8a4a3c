/*
 * Gets an ad's app file and starts its installation. startDownload passes the click URL to a
 * ResourceDownloader whose listener calls install once the file exists. install first listens for
 * the package to be added, then opens the system installer on a content URI for the file. The
 * install start is reported just before the installer opens, and the success is reported when the
 * matching package arrives.
 */
package com.pelnotra.yomobads.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.pelnotra.yomobads.ad.AdData;
import com.pelnotra.yomobads.ad.DownloadListener;
import com.pelnotra.yomobads.ad.ResourceDownloader;

import java.io.File;

/**
 * Downloads the app an ad offers (its click URL), hands it to the installer through
 * PelnotraFileProvider and reports the install start, then the install success when the ad's
 * bundle is added.
 */
public class DownloadManager {

    private static DownloadManager instance;

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void startDownload(final AdData ad) {
        new ResourceDownloader("", ad.getClickUrl(), new DownloadListener() {
            @Override
            public void onFileReady(String path) {
                install(ad, path);
            }

            @Override
            public void onFileError(String url, String code) {
                Log.d("PelnotraAds", "app download failed: " + url);
            }
        });
    }

    private void install(final AdData ad, String path) {
        Context context = ThreadUtils.getAppContext();
        IntentFilter packageAdded = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: URI, so without this scheme the filter would
        // match none of them.
        packageAdded.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Other packages are ignored and leave the receiver registered; it unregisters
                // itself only when the ad's own bundle arrives.
                if (ad.getBundleId().equals(intent.getData().getSchemeSpecificPart())) {
                    context.unregisterReceiver(this);
                    ad.reportInstallSuccess();
                }
            }
        }, packageAdded);
        // The authority must match the one the app's provider is declared with, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".pelnotra.fileprovider",
                new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The installer needs the read grant to open the content URI, and NEW_TASK because an
        // application context has no task to start into.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        ad.reportInstallStart();
        context.startActivity(intent);
    }
}
