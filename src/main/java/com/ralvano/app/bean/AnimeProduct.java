/*
 * Describes one anime entry in a catalogue list and carries it between Android components through
 * Parcelable. Identity rests on location: equals and hashCode read only that field, while
 * compareTo orders by name. writeToParcel and the Parcel constructor must write and read the same
 * six strings in the same order, or fields shift into each other on the way back.
 */
package com.ralvano.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AnimeProduct implements Parcelable, Comparable {
    private String name;
    private ArrayList<String> genreLocations;
    private String imageUrl;
    private ArrayList<String> genreNames;
    private String animeStatus;
    private String location;
    private String summary;
    private String path;
    private String episode;

    /**
     * Android calls this to rebuild instances from a Parcel; each one goes through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<AnimeProduct> CREATOR = new Parcelable.Creator<AnimeProduct>() {

        public AnimeProduct createFromParcel(Parcel in) {
            return new AnimeProduct(in);
        }

        public AnimeProduct[] newArray(int size) {
            return new AnimeProduct[size];
        }
    };

    /**
     * Starts both genre lists empty so callers can add to them without a null check; the other
     * strings stay null.
     */
    public AnimeProduct() {
        this.genreLocations = new ArrayList<>();
        this.genreNames = new ArrayList<>();
    }

    /**
     * The genre lists and animeStatus are not parcelled, so after a round trip the genre lists are
     * null, not empty lists.
     */
    public AnimeProduct(Parcel p) {
        this.name = p.readString();
        this.imageUrl = p.readString();
        this.location = p.readString();
        this.summary = p.readString();
        this.path = p.readString();
        this.episode = p.readString();
    }

    /**
     * Plain String ordering by name; throws NullPointerException if either name is null.
     */
    public int compareByName(AnimeProduct o) {
        return this.name.compareTo(o.name);
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGenreLocations(ArrayList<String> genreLocations) {
        this.genreLocations = genreLocations;
    }

    public ArrayList<String> getGenreLocations() {
        return this.genreLocations;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setGenreNames(ArrayList<String> genreNames) {
        this.genreNames = genreNames;
    }

    public ArrayList<String> getGenreNames() {
        return this.genreNames;
    }

    public void setAnimeStatus(String animeStatus) {
        this.animeStatus = animeStatus;
    }

    /**
     * Raw Comparable, so a non-AnimeProduct argument fails with ClassCastException.
     */
    public int compareTo(Object o) {
        return compareByName((AnimeProduct) o);
    }

    public String getAnimeStatus() {
        return this.animeStatus;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int describeContents() {
        return 0;
    }

    public String getLocation() {
        return this.location;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Two products are equal when their locations match, whatever their names or other fields; two
     * null locations also count as equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        String otherLocation = ((AnimeProduct) obj).location;
        return this.location == null ? otherLocation == null : this.location.equals(otherLocation);
    }

    public String getSummary() {
        return this.summary;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public String getEpisode() {
        return this.episode;
    }

    /**
     * Builds the hash from location alone, matching equals. Example for location "a" (char 97):
     * 7*31+97 = 314, plus 31 gives 345; on long strings the int arithmetic wraps. A null location
     * throws NullPointerException here.
     */
    public int hashCode() {
        int hash = 7;
        for (int index = 0; index < this.location.length(); index++) {
            hash = (hash * 31) + this.location.charAt(index);
        }
        return hash + 31;
    }

    public String toString() {
        return "Product [location=" + this.location + ", name=" + this.name + ", imageUrl=" + this.imageUrl + "]";
    }

    /**
     * Order here must match the Parcel constructor: name, imageUrl, location, summary, path,
     * episode.
     */
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(getName());
        p.writeString(getImageUrl());
        p.writeString(getLocation());
        p.writeString(getSummary());
        p.writeString(getPath());
        p.writeString(getEpisode());
    }
}
