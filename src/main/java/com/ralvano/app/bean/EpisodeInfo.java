package com.ralvano.app.bean;

/**
 * Episode row holder. Watched, favourite and stream URL flags are set here; only favourite has a
 * getter.
 */
public class EpisodeInfo {
    private String name;
    private String path;
    private String imageUrl;
    private boolean watched;
    private boolean favorite;
    private String streamUrl;

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWatched(boolean watched) {
        this.watched = watched;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
