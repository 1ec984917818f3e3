/*
 * Starts VK login. It builds the scope list, stores it in VkSession.scopes, and launches
 * VKServiceActivity for a result with a fixed request code. The login outcome therefore arrives in
 * the calling activity's onActivityResult.
 */
package app.vk;

import android.app.Activity;
import android.content.Intent;

import com.vk.sdk.VKServiceActivity;

import app.auth.log.Logger;
import app.vk.sdk.VkSession;

import java.util.ArrayList;
import java.util.Arrays;

public class VkLoginHelper {
    public interface LoginListener {
    }

    public static final String[] SCOPES = {"wall", "photos", "friends", "offline"};

    public final Activity activity;
    public LoginListener listener;

    public VkLoginHelper(Activity activity) {
        this.activity = activity;
    }

    public final void startLogin(Activity context) {
        Logger.debug("vk login required, start login");
        // The scopes are copied into an ArrayList because the list from Arrays.asList has a fixed
        // size, and adding to it would throw.
        ArrayList<String> scopes = new ArrayList<>(Arrays.asList(SCOPES));
        // the offline scope is always requested
        if (!scopes.contains("offline")) {
            scopes.add("offline");
        }
        VkSession.scopes = scopes;
        Intent intent = VKServiceActivity.a(context.getApplicationContext(), 1);
        intent.putStringArrayListExtra("arg2", scopes);
        // The activity passed in starts the login, not the activity field, so that is the one that
        // receives the result.
        context.startActivityForResult(intent, 10485);
    }
}
