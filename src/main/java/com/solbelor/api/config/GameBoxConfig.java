/*
 * HTTP settings for the game box server: a fixed base URL, JSON content type and UTF-8, with
 * getFlags left at 0.
 */
package com.solbelor.api.config;

public class GameBoxConfig extends HttpConfig {
    protected String baseUrl = "http://gamebox.example:8080/gamebox-server/";

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public String getContentType() {
        return "text/json";
    }

    @Override
    public String getCharset() {
        return "UTF-8";
    }
}
