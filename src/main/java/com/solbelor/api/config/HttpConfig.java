/*
 * Default HTTP settings; getBaseUrl has no default and throws, so each usable subclass must
 * override it.
 */
package com.solbelor.api.config;

public class HttpConfig {
    public String getBaseUrl() {
        throw new UnsupportedOperationException();
    }

    public String getContentType() {
        return "application/example";
    }

    public String getCharset() {
        return "UTF-8";
    }

    public int getFlags() {
        return 0;
    }
}
