/*
 * init must run after ThreadUtils.init and before any path is built, since both path methods join
 * the folder it sets with a name. verifyMd5 checks a downloaded file against an expected hash, and
 * unzip unpacks a package into a folder. copy is the shared byte pump that unzip and
 * FileDownloader use.
 */
package com.pelnotra.yomobads.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The SDK's file store: one folder in the app's files (shared through PelnotraFileProvider) that
 * holds the downloaded videos, pages and apps, with the checks and unpacking they need.
 */
public class SdkTracker {

    private static File dir;

    public static void init() {
        dir = new File(ThreadUtils.getAppContext().getFilesDir(), "pelnotra");
        dir.mkdirs();
    }

    public static String getFilePath(String fileName) {
        return dir + File.separator + fileName;
    }

    /**
     * The folder a page package was unpacked into.
     */
    public static String resolvePath(String name) {
        return dir + File.separator + name;
    }

    public static boolean verifyMd5(String path, String md5) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            // %032x pads with leading zeros, so a digest starting with a zero byte still gives 32
            // hex digits; the case of the expected value does not matter.
            return String.format("%032x", new BigInteger(1, digest.digest())).equalsIgnoreCase(md5);
        } catch (Exception e) {
            // Any failure, including a missing file or a null path, counts as a mismatch.
            return false;
        }
    }

    public static void unzip(String zipPath, String targetDir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(targetDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // An archive may hold a file without a separate entry for its folder, so the
                // parent folder is created for each file.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(zip, out);
                }
            }
        }
    }

    /**
     * Copies in 8 KB chunks until the end of the stream; it closes neither stream, so the caller
     * owns both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static void reportVideo(String videoPath) {
        Log.d("PelnotraAds", "play video: " + videoPath);
    }
}
