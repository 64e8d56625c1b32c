/*
 * String constants used as cache keys; being public static and non-final, any code can reassign
 * them.
 */
package com.ralvano.app.common;

public class CacheKeys {
    public static String animeProductKey = "ANIME_PRODUCT";
    public static String animeListMd5Key = "ANIME_LIST_MD5";
    public static String latestUpdateListMd5Key = "LATEST_UPDATE_LIST_MD5";
    public static String mostViewedListMd5Key = "MOST_VIEWED_LIST_MD5";
}
