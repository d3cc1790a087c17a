/*
 * Mutable record for one queued download: DownloadManager reads its file name and URL to start a
 * task, and DownloadFragment's handler writes its status, size and percent progress as messages
 * arrive.
 */
package com.selredex.vff.download;

public class DownloadItem {

    String url;
    String fileName;
    int progress;
    /**
     * DownloadFragment sets 0 when the item starts, 1 while bytes arrive and 2 when it is
     * finished.
     */
    int status;
    /**
     * Holds the content length the connection reported, which is -1 when the server gave none.
     */
    int size;

    public String getFileName() {
        return fileName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFileName(String name) {
        this.fileName = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getProgress() {
        return progress;
    }

    public int getSize() {
        return size;
    }
}
