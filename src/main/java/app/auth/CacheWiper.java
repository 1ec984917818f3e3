package app.auth;

import android.content.Context;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.WebView;

public final class CacheWiper implements Runnable {
    /** Clears the WebView cookies and cache; the WebView needs the UI thread, so it runs there. */
    public static void wipe(Context context) {
        new Handler(context.getMainLooper()).post(new CacheWiper());
    }

    @Override
    public void run() {
        CookieManager.getInstance().removeAllCookie();
        // A temporary WebView is used only to clear the shared WebView cache, disk files included.
        WebView webView = new WebView(AppConfig.context);
        webView.clearCache(true);
    }
}
