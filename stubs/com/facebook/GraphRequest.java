// Stand-in for the Facebook SDK's GraphRequest (com.facebook): the "me" request is answered from the access token's
// account (id, email, name), limited to the asked "fields", on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        // No network call is made: the answer is built locally from the access token. It is posted
        // to the main looper, so the callback still runs later on the main thread, as it does with
        // the SDK.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = executeMe();
                if (mCallback != null) {
                    mCallback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private GraphResponse executeMe() {
        if (mAccessToken == null || mAccessToken.getToken() == null) {
            return new GraphResponse(null, new FacebookRequestError("An active access token must be used"));
        }
        Set<String> fields = null;
        String asked = mParameters == null ? null : mParameters.getString("fields");
        if (asked != null) {
            fields = new HashSet<>();
            for (String field : asked.split(",")) {
                fields.add(field.trim());
            }
        }
        JSONObject me = new JSONObject();
        try {
            put(me, fields, "id", mAccessToken.getUserId());
            put(me, fields, "email", mAccessToken.getToken());
            String name = mAccessToken.getUserName();
            if (name != null && name.length() > 0) {
                put(me, fields, "name", name);
                // first_name and last_name come from splitting name at its last space, so "Ann
                // Marie Lee" gives "Ann Marie" and "Lee". The Graph API reads these fields from
                // the profile instead.
                int space = name.lastIndexOf(' ');
                put(me, fields, "first_name", space < 0 ? name : name.substring(0, space));
                if (space >= 0) {
                    put(me, fields, "last_name", name.substring(space + 1));
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
        return new GraphResponse(me, null);
    }

    private static void put(JSONObject object, Set<String> fields, String name, String value) throws JSONException {
        // Without a "fields" parameter the Graph API answers id and name only.
        boolean wanted = fields == null ? name.equals("id") || name.equals("name") : fields.contains(name);
        if (wanted && value != null) {
            object.put(name, value);
        }
    }
}
