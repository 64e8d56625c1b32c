/*
 * A parcelable episode holding four fields, several of them reached under more than one name.
 * getTitle returns the name and getUrl returns the location. setAccessFile also writes the
 * location, setDefaultVideoUrl and setLocalLocation both write the path, and setBroadcast writes
 * comingSoon. The parcel order is name, location, path, comingSoon, both when reading and when
 * writing.
 */
package com.ralvano.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One episode. Location is the store key of an online episode or the download URL of an offline
 * one; path is the default video URL or the local file location.
 */
public class EpisodeProduct implements Parcelable {
    private String name;
    private String location;
    private String path;
    /**
     * Set through setBroadcast and read through getComingSoon.
     */
    private int comingSoon;

    public static final Parcelable.Creator<EpisodeProduct> CREATOR = new Parcelable.Creator<EpisodeProduct>() {

        public EpisodeProduct createFromParcel(Parcel in) {
            return new EpisodeProduct(in);
        }

        public EpisodeProduct[] newArray(int size) {
            return new EpisodeProduct[size];
        }
    };

    public EpisodeProduct() {
    }

    /**
     * Must read in the same order writeToParcel writes: name, location, path, comingSoon.
     */
    public EpisodeProduct(Parcel p) {
        this.name = p.readString();
        this.location = p.readString();
        this.path = p.readString();
        this.comingSoon = p.readInt();
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return this.name;
    }

    public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getUrl() {
        return this.location;
    }

    public void setAccessFile(String accessFile) {
        this.location = accessFile;
    }

    public String getPath() {
        return this.path;
    }

    public void setDefaultVideoUrl(String defaultVideoUrl) {
        this.path = defaultVideoUrl;
    }

    /**
     * Shares the path field with setDefaultVideoUrl, so whichever is called last wins.
     */
    public void setLocalLocation(String localLocation) {
        this.path = localLocation;
    }

    public int getComingSoon() {
        return this.comingSoon;
    }

    public void setBroadcast(int broadcast) {
        this.comingSoon = broadcast;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Changing this order requires the same change in the Parcel constructor.
     */
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(this.name);
        p.writeString(this.location);
        p.writeString(this.path);
        p.writeInt(this.comingSoon);
    }
}
