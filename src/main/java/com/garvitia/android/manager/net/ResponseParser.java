package com.garvitia.android.manager.net;

import com.google.gson.Gson;

import java.nio.charset.Charset;

/**
 * Turns a platform answer into its response class. An answer that is not the expected JSON gives
 * null, which callers report as a failed connection.
 */
public class ResponseParser {
    private static final Gson GSON = new Gson();

    public static <T> T ToResponse(byte[] body, Class<T> responseClass) {
        try {
            return GSON.fromJson(new String(body, Charset.forName("UTF-8")), responseClass);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
