/*
 * Mutable holder for one anime's detail data: its episode list, genre names and genre locations,
 * aired text, status and summary. Setters store the given lists by reference, so later changes a
 * caller makes to such a list show through the getters.
 */
package com.ralvano.app.bean;

import java.util.ArrayList;

public class AnimeDetail {
    /**
     * Held exactly as passed in; null until setEpisodes is called.
     */
    private ArrayList<EpisodeProduct> episodes;
    private ArrayList<String> genres;
    private String aired;
    private String status;
    private String summary;
    private ArrayList<String> genreLocations;

    public String getSummary() {
        return this.summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setEpisodes(ArrayList<EpisodeProduct> episodes) {
        this.episodes = episodes;
    }

    public ArrayList<EpisodeProduct> getEpisodes() {
        return this.episodes;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setGenres(ArrayList<String> genres) {
        this.genres = genres;
    }

    public String getStatus() {
        return this.status;
    }

    public void setAired(String aired) {
        this.aired = aired;
    }

    public void setGenreLocations(ArrayList<String> genreLocations) {
        this.genreLocations = genreLocations;
    }

    public String getAired() {
        return this.aired;
    }

    public ArrayList<String> getGenres() {
        return this.genres;
    }
}
