/*
 * Lets callers start a download by URL and ask whether one runs.
 */
package com.evrodor.module.base.model.config;

public interface Downloader {

    boolean isDownloading(String url);

    void startDownload(String url,String desc);
}
