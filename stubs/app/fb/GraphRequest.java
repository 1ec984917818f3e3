// Stand-in for the Facebook Android SDK's GraphRequest (the app.fb name GpnsUtils uses): a POST of JSON
// parameters to the Graph API at FacebookSdk's base URL (system property "facebook.graphUrl"), run on a thread.
package app.fb;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import app.fb.internal.StreamUtils;

public class GraphRequest {
    public interface Callback {
        void onCompleted(JSONObject response, Exception error);
    }

    public final String graphPath;
    public final JSONObject parameters;
    public final Callback callback;

    public GraphRequest(String graphPath, JSONObject parameters, Callback callback) {
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    /**
     * The access token is ignored, so unlike the Facebook SDK no token goes with the request.
     */
    public static GraphRequest newPostRequest(Object accessToken, String graphPath, JSONObject parameters, Callback callback) {
        return new GraphRequest(graphPath, parameters, callback);
    }

    public void executeAsync() {
        new Thread(() -> {
            JSONObject response = null;
            Exception error = null;
            try {
                URL url = new URL(System.getProperty("facebook.graphUrl", "http://127.0.0.1") + "/" + graphPath);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(parameters.toString().getBytes("UTF-8"));
                }
                response = new JSONObject(StreamUtils.readStream(conn.getInputStream()));
            } catch (Exception e) {
                error = e;
            }
            if (callback != null) callback.onCompleted(response, error);
        }).start();
    }
}
