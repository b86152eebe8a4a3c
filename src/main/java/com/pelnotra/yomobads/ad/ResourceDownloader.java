/*
 * Resolves a remote file to a local cached path and tells a DownloadListener when the file is
 * usable. The constructor takes the file name from the URL, maps it to a local path and asks
 * FileDownloader for the remote size. An existing file is accepted if it matches the given MD5, or
 * else if it has the exact nonzero expected size; otherwise a download starts with this object
 * handed to FileDownloader. On a cache hit the listener is called before the constructor returns.
 * The object is Parcelable and writes and reads its nine fields in one fixed order.
 */
package com.pelnotra.yomobads.ad;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelnotra.yomobads.utils.FileDownloader;
import com.pelnotra.yomobads.utils.SdkTracker;

import java.io.File;

public class ResourceDownloader implements Parcelable {

    public static final Creator<ResourceDownloader> CREATOR = new Creator<ResourceDownloader>() {
        @Override
        public ResourceDownloader createFromParcel(Parcel in) {
            return new ResourceDownloader(in);
        }

        @Override
        public ResourceDownloader[] newArray(int size) {
            return new ResourceDownloader[size];
        }
    };
    private String fileName = "";
    private String md5 = "";
    private String url = "";
    private String filePath = "";
    /**
     * Remote size reported by FileDownloader for the URL. A value of 0 disables the size match, so
     * such a file can only be reused through its MD5.
     */
    private long expectedSize = 0L;
    /**
     * Local length, measured during the cache check when the MD5 check does not pass, or set from
     * outside through setFileSize.
     */
    private long fileSize = 0L;
    private boolean loaded = false;
    /**
     * True only when an existing file passed the MD5 or size check; the download path never sets
     * it.
     */
    private boolean verified = false;
    /**
     * True when the file name ends with apk. It is set only in the constructor and otherwise only
     * written to and read from a Parcel.
     */
    private boolean apk = false;

    /**
     * Reads the fields in the same order writeToParcel writes them. Changing one order without the
     * other shifts every later field.
     */
    protected ResourceDownloader(Parcel in) {
        fileName = in.readString();
        md5 = in.readString();
        url = in.readString();
        filePath = in.readString();
        expectedSize = in.readLong();
        fileSize = in.readLong();
        loaded = in.readByte() != 0;
        verified = in.readByte() != 0;
        apk = in.readByte() != 0;
    }

    public ResourceDownloader(String md5, final String url, final DownloadListener listener) {
        this.md5 = md5;
        this.url = url;

        // A null or empty URL leaves fileName empty, so apk is false and the local path is built
        // from an empty name.
        if (!TextUtils.isEmpty(url)) {
            fileName = parseFileName(url);
        }

        apk = fileName.endsWith("apk");

        filePath = SdkTracker.getFilePath(fileName);

        // The remote size is fetched before the cache check so that a file failing the MD5 check
        // can still match by length.
        expectedSize = FileDownloader.getInstance().getFileSize(url);

        File file = new File(filePath);
        if (file.exists()) {
            // MD5 is tried first. With no MD5, or on a mismatch, the file is kept only if its
            // length equals the nonzero expected size, for example 1048576 bytes on disk against
            // 1048576 expected.
            if (!TextUtils.isEmpty(md5) && SdkTracker.verifyMd5(filePath, md5)) {
                verified = true;
                if (listener != null) listener.onFileReady(filePath);
                return;
            } else {
                fileSize = file.length();
                if (fileSize == expectedSize && expectedSize != 0) {
                    verified = true;
                    if (listener != null) listener.onFileReady(filePath);
                    return;
                }
            }
        }
        // For a missing or rejected file, FileDownloader receives this object and reports back
        // through the callback, and a failure passes an empty error code to the listener.
        FileDownloader.getInstance().download(this, new FileDownloader.Callback() {
            @Override
            public void onSuccess() {
                if (listener != null) listener.onFileReady(filePath);
            }

            @Override
            public void onFailure() {
                if (listener != null) listener.onFileError(url, "");
            }
        });
    }

    @NonNull
    private String parseFileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    public String getUrl() {
        return url;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getExpectedSize() {
        return expectedSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(md5);
        dest.writeString(url);
        dest.writeString(filePath);
        dest.writeLong(expectedSize);
        dest.writeLong(fileSize);
        dest.writeByte((byte) (loaded ? 1 : 0));
        dest.writeByte((byte) (verified ? 1 : 0));
        dest.writeByte((byte) (apk ? 1 : 0));
    }
}
