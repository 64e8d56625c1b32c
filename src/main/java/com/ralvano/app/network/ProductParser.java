/*
 * Turns JSON objects holding a "products" array into lists of beans, one bean per array element,
 * in array order. As a side effect, the three AnimeProduct parsers also fill two shared maps in
 * AppState: genreLocations, from genre name to location, and animeByLocation, from the MD5 hex of
 * a product's location to the product. A later entry with the same key replaces an earlier one.
 * Fields read with getString or getInt are required and throw JSONException when missing, which
 * abandons the whole list; fields guarded by has are optional. A missing "products" key also
 * throws, while an empty array returns an empty list.
 */
package com.ralvano.app.network;

import com.ralvano.app.bean.AnimeProduct;
import com.ralvano.app.bean.EpisodeInfo;
import com.ralvano.app.bean.EpisodeProduct;
import com.ralvano.app.bean.OfflineVideo;
import com.ralvano.app.common.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductParser {
    /**
     * Requires episode, image_url and name on each product. path and location default to the empty
     * string, while genre lists and anime status stay unset when their keys are absent.
     */
    public static ArrayList<AnimeProduct> parseAnimeProducts(JSONObject productsJSON) throws JSONException {
        ArrayList<AnimeProduct> products = new ArrayList<>();
        JSONArray productArray = productsJSON.getJSONArray("products");
        AnimeProduct product = null;
        // A new bean is created for each element, so each list entry and each animeByLocation
        // value is a distinct object.
        for(int i=0; i < productArray.length(); i++) {
            product = new AnimeProduct();
            String jsonString = "";
            JSONObject productJSON = productArray.getJSONObject(i);

            product.setEpisode(productJSON.getString("episode"));
            product.setImageUrl(productJSON.getString("image_url"));
            product.setName(productJSON.getString("name"));
            if(productJSON.has("path")) {
                product.setPath(productJSON.getString("path"));
            } else {
                product.setPath("");
            }
            if(productJSON.has("genre")){
                // genre holds a JSON object serialized as a string, so it is parsed a second time;
                // it must contain the parallel arrays location and name.
                jsonString = productJSON.getString("genre");
                JSONObject genreObj = new JSONObject(jsonString);
                JSONArray locationArray = genreObj.getJSONArray("location");
                JSONArray nameArray = genreObj.getJSONArray("name");
                ArrayList<String> locationList = new ArrayList();
                ArrayList<String> nameList = new ArrayList();
                // The loop follows the length of the location array: name must have at least as
                // many entries or getString throws, and extra names are ignored. For location
                // "a","b" and name "Action","Drama", genreLocations maps Action to a and Drama to
                // b, and both lists get two entries in that order.
                for(int j=0; j < locationArray.length(); j++) {
                    nameList.add(nameArray.getString(j));
                    AppState.genreLocations.put(nameArray.getString(j), locationArray.getString(j));
                    locationList.add(locationArray.getString(j));
                }
                product.setGenreLocations(locationList);
                product.setGenreNames(nameList);
            }
            if(productJSON.has("anime_status")){
                product.setAnimeStatus(productJSON.getString("anime_status"));
            }
            if(productJSON.has("location")){
                product.setLocation(productJSON.getString("location"));
                // The key is hashed from the raw location string, so two products with the same
                // location share a key and the later one replaces the earlier one in the map.
                String animeKey = AppState.md5Hex(productJSON.getString("location"));
                AppState.animeByLocation.put(animeKey, product);
            } else {
                product.setLocation("");
            }

            // Added after the map registrations, so a later exception in the loop leaves the
            // earlier AppState entries in place even though the list itself is lost.
            products.add(product);
        }
        return products;
    }

    /**
     * Reads the same fields, applies the same defaults and fills the same AppState maps as
     * parseAnimeProducts, so the same input gives equivalent lists.
     */
    public static ArrayList<AnimeProduct> parseAnimeProductsAlt(JSONObject productsJSON) throws JSONException {
        ArrayList<AnimeProduct> products = new ArrayList<>();
        JSONArray productArray = productsJSON.getJSONArray("products");
        AnimeProduct product = null;
        for(int i=0; i < productArray.length(); i++) {
            product = new AnimeProduct();
            String jsonString = "";
            JSONObject productJSON = productArray.getJSONObject(i);

            product.setEpisode(productJSON.getString("episode"));
            product.setImageUrl(productJSON.getString("image_url"));
            product.setName(productJSON.getString("name"));
            if(productJSON.has("path")) {
                product.setPath(productJSON.getString("path"));
            } else {
                product.setPath("");
            }
            if(productJSON.has("genre")){
                jsonString = productJSON.getString("genre");
                JSONObject genreObj = new JSONObject(jsonString);
                JSONArray locationArray = genreObj.getJSONArray("location");
                JSONArray nameArray = genreObj.getJSONArray("name");
                ArrayList<String> locationList = new ArrayList();
                ArrayList<String> nameList = new ArrayList();
                for(int j=0; j < locationArray.length(); j++) {
                    nameList.add(nameArray.getString(j));
                    AppState.genreLocations.put(nameArray.getString(j), locationArray.getString(j));
                    locationList.add(locationArray.getString(j));
                }
                product.setGenreLocations(locationList);
                product.setGenreNames(nameList);
            }
            if(productJSON.has("anime_status")){
                product.setAnimeStatus(productJSON.getString("anime_status"));
            }
            if(productJSON.has("location")){
                product.setLocation(productJSON.getString("location"));
                String animeKey = AppState.md5Hex(productJSON.getString("location"));
                AppState.animeByLocation.put(animeKey, product);
            } else {
                product.setLocation("");
            }

            products.add(product);
        }
        return products;
    }

    /**
     * Reads name, image_url, desc (stored as the summary) and location as required fields and
     * never reads episode. Genre, status and the location map follow the same rules as
     * parseAnimeProducts.
     */
    public static ArrayList<AnimeProduct> parseAnimeProductsWithDesc(JSONObject productsJSON) throws JSONException {
        ArrayList<AnimeProduct> products = new ArrayList<>();
        JSONArray productArray = productsJSON.getJSONArray("products");
        AnimeProduct product = null;
        for(int i=0; i < productArray.length(); i++) {
            product = new AnimeProduct();
            String jsonString = "";
            JSONObject productJSON = productArray.getJSONObject(i);

            product.setName(productJSON.getString("name"));
            product.setImageUrl(productJSON.getString("image_url"));
            product.setSummary(productJSON.getString("desc"));
            product.setLocation(productJSON.getString("location"));
            if(productJSON.has("path")) {
                product.setPath(productJSON.getString("path"));
            } else {
                product.setPath("");
            }
            if(productJSON.has("genre")){
                jsonString = productJSON.getString("genre");
                JSONObject genreObj = new JSONObject(jsonString);
                JSONArray locationArray = genreObj.getJSONArray("location");
                JSONArray nameArray = genreObj.getJSONArray("name");
                ArrayList<String> locationList = new ArrayList();
                ArrayList<String> nameList = new ArrayList();
                for(int j=0; j < locationArray.length(); j++) {
                    nameList.add(nameArray.getString(j));
                    AppState.genreLocations.put(nameArray.getString(j), locationArray.getString(j));
                    locationList.add(locationArray.getString(j));
                }
                product.setGenreLocations(locationList);
                product.setGenreNames(nameList);
            }
            if(productJSON.has("anime_status")){
                product.setAnimeStatus(productJSON.getString("anime_status"));
            }
            if(productJSON.has("location")){
                product.setLocation(productJSON.getString("location"));
                String animeKey = AppState.md5Hex(productJSON.getString("location"));
                AppState.animeByLocation.put(animeKey, product);
            } else {
                product.setLocation("");
            }

            products.add(product);
        }
        return products;
    }

    /**
     * Only name is required. default_video_url stays unset when its key is absent, while broadcast
     * defaults to 0 and location to the empty string.
     */
    public static ArrayList<EpisodeProduct> parseEpisodeProducts(JSONObject productsJSON) throws JSONException {
        ArrayList<EpisodeProduct> products = new ArrayList<>();
        JSONArray productArray = productsJSON.getJSONArray("products");
        EpisodeProduct product = null;
        for(int i=0; i < productArray.length(); i++) {
            product = new EpisodeProduct();
            JSONObject productJSON = productArray.getJSONObject(i);

            product.setName(productJSON.getString("name"));
            if(productJSON.has("default_video_url")) {
                String url = productJSON.getString("default_video_url");
                // a placeholder URL means there is no default video
                if(url.length() > 0) {
                    // The comparison is exact, so any other spelling of that address is kept as
                    // the video URL.
                    if(url.equals("http://google.com")) {
                        url = "";
                    }
                }
                product.setDefaultVideoUrl(url);
            }
            // getInt also throws when the value cannot be read as a number, which abandons the
            // whole list.
            if(productJSON.has("broadcast")) {
                product.setBroadcast(productJSON.getInt("broadcast"));
            } else {
                product.setBroadcast(0);
            }
            if(productJSON.has("location")) {
                product.setLocation(productJSON.getString("location"));
            } else {
                product.setLocation("");
            }
            products.add(product);
        }
        return products;
    }

    /**
     * Every field is required. enabled and show arrive as integers and become true only for
     * exactly 1, so 0, 2 or -1 all give false.
     */
    public static ArrayList<EpisodeInfo> parseSkuProducts(JSONObject productsJSON) throws JSONException {
        ArrayList<EpisodeInfo> products = new ArrayList<>();
        JSONArray productArray = productsJSON.getJSONArray("products");
        EpisodeInfo product = null;
        for(int i=0; i < productArray.length(); i++) {
            product = new EpisodeInfo();
            JSONObject productJSON = productArray.getJSONObject(i);

            product.setValue(productJSON.getString("value"));
            product.setSku(productJSON.getString("sku"));
            product.setOffer(productJSON.getString("offer"));
            product.setMarket(productJSON.getString("market"));
            product.setEnabled(productJSON.getInt("enabled") == 1 ? true :  false);
            product.setShow(productJSON.getInt("show") == 1 ? true :  false);
            products.add(product);
        }
        return products;
    }

    /**
     * Reads the same fields as parseSkuProducts plus coins, into OfflineVideo beans, with the same
     * rule that only 1 means true for enabled and show.
     */
    public static ArrayList<OfflineVideo> parseAdFreeOffers(JSONObject productsJSON) throws JSONException {
        ArrayList<OfflineVideo> products = new ArrayList<>();
        JSONArray productArray = productsJSON.getJSONArray("products");
        OfflineVideo product = null;
        for(int i=0; i < productArray.length(); i++) {
            product = new OfflineVideo();
            JSONObject productJSON = productArray.getJSONObject(i);

            product.setCoins(productJSON.getString("coins"));
            product.setValue(productJSON.getString("value"));
            product.setSku(productJSON.getString("sku"));
            product.setOffer(productJSON.getString("offer"));
            product.setMarket(productJSON.getString("market"));
            product.setEnabled(productJSON.getInt("enabled") == 1 ? true :  false);
            product.setShow(productJSON.getInt("show") == 1 ? true :  false);
            products.add(product);
        }
        return products;
    }
}
