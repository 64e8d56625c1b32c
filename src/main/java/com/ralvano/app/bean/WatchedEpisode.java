package com.ralvano.app.bean;

/**
 * One row of the watched_list table. The watch count is kept as text, as the table stores it.
 */
public class WatchedEpisode {
    private String animePath;
    private String episodeName;
    private String lastUpdated;
    private String watchCount;

    /**
     * A first watch: stamped now, count "1".
     */
    public WatchedEpisode(String animePath, String episodeName) {
        // lastUpdated is the decimal text of System.currentTimeMillis().
        this(animePath, episodeName, String.valueOf(System.currentTimeMillis()), "1");
    }

    /**
     * All values are kept as given; none is parsed or checked.
     */
    public WatchedEpisode(String animePath, String episodeName, String lastUpdated, String watchCount) {
        this.animePath = animePath;
        this.episodeName = episodeName;
        this.lastUpdated = lastUpdated;
        this.watchCount = watchCount;
    }

    public String getAnimePath() {
        return this.animePath;
    }

    public String getEpisodeName() {
        return this.episodeName;
    }

    public String getLastUpdated() {
        return this.lastUpdated;
    }

    public String getWatchCount() {
        return this.watchCount;
    }
}
