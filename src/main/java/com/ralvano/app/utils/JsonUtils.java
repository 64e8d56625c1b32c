package com.ralvano.app.utils;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class JsonUtils {

    /**
     * The JSON text, URL-encoded (UTF-8), ready to append to an endpoint URL as its data value.
     */
    public static String toUrlParam(JSONObject json) {
        // URLEncoder uses form encoding, so a space becomes "+", not "%20".
        return URLEncoder.encode(json.toString(), StandardCharsets.UTF_8);
    }
}
