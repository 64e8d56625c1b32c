package com.ralvano.app.bean;

/**
 * Plain holder for a downloaded or purchased video; completed and purchaseDate have setters only,
 * so they are write-only here.
 */
public class OfflineVideo {
    private String videoName;
    private String localPath;
    private String downloadStatus;
    private String downloadUrl;
    private boolean completed;
    private String purchaseDate;
    private boolean purchased;

    public String getVideoName() {
        return this.videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public String getDownloadStatus() {
        return this.downloadStatus;
    }

    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public boolean isPurchased() {
        return this.purchased;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
