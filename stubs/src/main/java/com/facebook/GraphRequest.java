/*
 * Answered on the calling thread from local settings, with no network call; whatever goes wrong
 * while answering, the exception's message becomes the response's error.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

import standin.signin.SignInSettings;

/**
 * Stand-in for the Facebook SDK (stubs/; the real SDK is served only as Android archives): only
 * the members the SDK's FacebookHelper calls. The Graph API it answers holds the user, friends and
 * game requests of stubs/signin.properties: "me" (the fields asked for), "me/friends" and
 * "me/apprequests". A request needs the current, unexpired access token.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject() == null ? null : response.getJSONObject().optJSONArray("data"), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public GraphResponse executeAndWait() {
        GraphResponse response;
        try {
            response = new GraphResponse(answer(), null);
        } catch (Exception e) {
            response = new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
        SignInSettings.log("facebook", "graph " + graphPath + " -> " + (response.getError() == null
                ? response.getJSONObject() : response.getError().getErrorMessage()));
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }

    private JSONObject answer() throws Exception {
        AccessToken current = AccessToken.getCurrentAccessToken();
        // This is stricter than the SDK, which sends whatever token the request holds. Here the
        // token must also equal the current one, so a request made before a new login fails.
        if (accessToken == null || current == null || !current.getToken().equals(accessToken.getToken())
                || accessToken.isExpired()) {
            throw new FacebookException("An active access token must be used to query information about the current user.");
        }
        JSONArray friends = new JSONArray();
        for (String[] friend : SignInSettings.list("facebook.friends", 2)) {
            friends.put(new JSONObject().put("id", friend[0]).put("name", friend.length > 1 ? friend[1] : ""));
        }
        switch (graphPath) {
            case "me":
                List<String> fields = Arrays.asList(parameters.getString("fields", "id,name").split(","));
                JSONObject me = new JSONObject();
                for (String field : fields) {
                    String value = SignInSettings.get("facebook." + field.trim());
                    if (!value.isEmpty()) {
                        me.put(field.trim(), value);
                    }
                }
                return me;
            case "me/friends":
                return new JSONObject().put("data", friends);
            case "me/apprequests":
                JSONArray requests = new JSONArray();
                for (String[] request : SignInSettings.list("facebook.apprequests", 3)) {
                    JSONObject from = new JSONObject().put("id", request[1]);
                    for (int i = 0; i < friends.length(); i++) {
                        if (friends.getJSONObject(i).getString("id").equals(request[1])) {
                            from.put("name", friends.getJSONObject(i).getString("name"));
                        }
                    }
                    requests.put(new JSONObject().put("id", request[0]).put("from", from)
                            .put("message", request.length > 2 ? request[2] : ""));
                }
                return new JSONObject().put("data", requests);
            // Other paths fail here even where the Graph API would answer them.
            default:
                throw new FacebookException("Unknown path components: /" + graphPath);
        }
    }
}
