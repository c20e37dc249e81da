/* Stand-in for the Facebook SDK's GraphRequest (sign-in service, not rebuilt): only the "me"
 * request. It answers the account named by the system properties facebook.id, facebook.name and
 * facebook.email, on the main thread. Like the Graph API it returns "id" plus the fields listed in
 * the "fields" parameter (default: name); token_for_business is "business-" + facebook.id. With
 * no current token or no facebook.id set, the callback gets a null object. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public void executeAsync() {
        final JSONObject object = answer();
        final GraphResponse response = new GraphResponse();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(object, response);
                }
            }
        });
    }

    private JSONObject answer() {
        String id = System.getProperty("facebook.id");
        if (accessToken == null || id == null || id.length() == 0) {
            return null;
        }
        String fields = parameters.getString("fields", "name");
        try {
            JSONObject object = new JSONObject();
            object.put("id", id);
            for (String field : fields.split(",")) {
                String name = field.trim();
                int dot = name.indexOf('.');
                if (dot >= 0) {
                    name = name.substring(0, dot);
                }
                if (name.equals("name")) {
                    putIfSet(object, "name", System.getProperty("facebook.name"));
                } else if (name.equals("email")) {
                    putIfSet(object, "email", System.getProperty("facebook.email"));
                } else if (name.equals("token_for_business")) {
                    object.put("token_for_business", "business-" + id);
                }
            }
            return object;
        } catch (JSONException e) {
            Log.e("GraphRequest", "could not build the me answer", e);
            return null;
        }
    }

    private static void putIfSet(JSONObject object, String key, String value) throws JSONException {
        if (value != null) {
            object.put(key, value);
        }
    }
}
