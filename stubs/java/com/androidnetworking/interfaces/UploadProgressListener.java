package com.androidnetworking.interfaces;

/** Stand-in for the Fast Android Networking library: told how much of an upload has been sent. */
public interface UploadProgressListener {

    void onProgress(long bytesUploaded, long totalBytes);
}
