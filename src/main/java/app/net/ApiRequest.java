/*
 * Sends one form-encoded HTTP request and reads the whole reply as UTF-8 text. The constructor
 * fixes the method code and parameters. execute builds the form from them and sends it as a POST
 * body when method is 2, or appends it as a query string otherwise. It then returns a Response
 * holding the body, or one with timedOut set when the 15-second connect or read limit is hit.
 */
package app.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * One form-encoded HTTP request to the connect server (method 2 is POST, else GET).
 */
public class ApiRequest {
    public interface Callback {
        void onResponse(JSONObject response);
    }

    public static class Response {
        public boolean timedOut;
        public String body;
    }

    public final int method;
    public final Map<String, String> params;

    public ApiRequest(int method, Map<String, String> params) {
        this.method = method;
        this.params = params;
    }

    /** The answer's body, error answers included; null when the server could not be reached. */
    public Response execute(String url) {
        Response response = new Response();
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) form.append('&');
                // Pairs follow the map's iteration order; String.valueOf turns a null value into
                // the text "null".
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            boolean post = method == 2;
            // For GET an empty parameter map still yields the url followed by a bare "?".
            HttpURLConnection connection = (HttpURLConnection) new URL(post ? url : url + "?" + form).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes("UTF-8"));
                }
            }
            // Status 400 and above reads the error stream; that stream can be null, and the loop's
            // null check then leaves an empty body.
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            response.body = body.toString("UTF-8");
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is an IOException, so it must be caught before the general
            // case; body stays null here.
            response.timedOut = true;
        } catch (IOException e) {
            return null;
        }
        return response;
    }
}
