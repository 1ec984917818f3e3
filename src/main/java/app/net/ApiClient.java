package app.net;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends requests to the connect server and reads their JSON answers.
 */
public class ApiClient {
    private static final ApiClient instance = new ApiClient();

    public static ApiClient getInstance() {
        return instance;
    }

    /** The JSON answer, or null when the request failed, timed out or did not answer JSON. */
    public JSONObject request(String url, Map<String, String> headers, HashMap<String, String> params, boolean post) {
        ApiRequest.Response response = new ApiRequest(post ? 2 : 1, params).execute(url);
        if (response == null || response.timedOut) {
            return null;
        }
        try {
            return new JSONObject(response.body);
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONObject post(String url, HashMap<String, String> params) {
        return request(url, null, params, true);
    }

    /** The two form parameters of a request. */
    public static HashMap<String, String> params(String key1, String value1, String key2, String value2) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key1, value1);
        map.put(key2, value2);
        return map;
    }
}
