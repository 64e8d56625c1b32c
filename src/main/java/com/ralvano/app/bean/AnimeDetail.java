package com.ralvano.app.bean;

import java.util.ArrayList;

/**
 * Holder for a title's detail page. Lists are stored by reference, not copied, and are null until
 * set.
 */
public class AnimeDetail {
    private ArrayList<EpisodeProduct> episodes;
    private ArrayList<String> genres;
    private String coverUrl;
    private String description;
    private String title;
    private ArrayList<String> tags;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEpisodes(ArrayList<EpisodeProduct> episodes) {
        this.episodes = episodes;
    }

    public ArrayList<EpisodeProduct> getEpisodes() {
        return this.episodes;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGenres(ArrayList<String> genres) {
        this.genres = genres;
    }

    public String getDescription() {
        return this.description;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    public ArrayList<String> getGenres() {
        return this.genres;
    }
}
