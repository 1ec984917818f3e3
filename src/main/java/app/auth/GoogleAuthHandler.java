package app.auth;

import android.content.Intent;

import com.auth.core.GoogleClients;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

/**
 * Google sign-in: Google's sign-in screen gives an id token, which is exchanged at the connect
 * server for a token of source 9. Without a Google client id the login cannot start.
 */
public class GoogleAuthHandler extends AuthHandler {

    public GoogleAuthHandler(Session loginManager) {
        super(loginManager);
    }

    @Override
    public boolean start(Session.Request request) {
        GoogleSignInClient client = GoogleClients.getSignInClient(request.host.getActivity());
        if (client == null) {
            return false;
        }
        request.host.startActivityForResult(client.getSignInIntent(), request.requestCode);
        return true;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, Session.Request request) {
        if (requestCode != request.requestCode) {
            return false;
        }
        GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult();
        LineAuthHandler.exchange(loginManager, request, "/oauth/token/google/exchange", "google_id_token", account == null ? null : account.getIdToken(), 9);
        return true;
    }
}
