/*
 * Callback for a server request: onDataLoaded receives the parsed JSON response, and onError
 * signals a failure.
 */
package com.garnera.ganalucky.utilerias;

import org.json.JSONObject;

public interface ListenerAQuery {
    void onDataLoaded(JSONObject data);
    void onError();
 }
