package garena.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import signin.Accounts;

/**
 * Stand-in for the Garena app's sign-in screen: it signs in the user the setting names, trades
 * that user's one-time code for a token at the connect server (`/oauth/token`) and hands the
 * answer back as the result's "code" (RESULT_OK). Backing out gives RESULT_CANCELED.
 */
public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String answer = "";
        try {
            String form = "code=" + URLEncoder.encode(Accounts.issue("garena"), "UTF-8") + "&client_id="
                    + URLEncoder.encode(String.valueOf(getIntent().getStringExtra("client_id")), "UTF-8");
            HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("connect.baseUrl") + "/oauth/token").openConnection();
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            InputStream in = http.getResponseCode() >= 400 ? http.getErrorStream() : http.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            answer = body.toString("UTF-8");
        } catch (Exception e) {
            // The connect server could not be reached: the answer stays empty.
        }
        setResult(RESULT_OK, new Intent().putExtra("code", answer));
        finish();
    }
}
