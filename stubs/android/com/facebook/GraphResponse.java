/* Stand-in for the Facebook SDK's GraphResponse (sign-in service, not rebuilt): the answer of a
 * stand-in GraphRequest; its JSON object is null when there was no account to answer. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
