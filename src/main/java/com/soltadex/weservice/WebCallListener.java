package com.soltadex.weservice;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives the progress and the outcome of a call: the response code (200 = success), the
 * server's message, the rows and an extra tag ("DATABASE" for rows read from the cache).
 */
public interface WebCallListener {
    void onProgressUpdate(int progressCount);

    void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra);
}
