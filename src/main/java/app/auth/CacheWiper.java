package app.auth;

import android.webkit.CookieManager;
import android.webkit.WebView;

public final class CacheWiper implements Runnable {
    @Override
    public void run() {
        CookieManager.getInstance().removeAllCookie();
        // A temporary WebView is used only to clear the shared WebView cache, disk files included.
        WebView webView = new WebView(LoginSessionManager.context);
        webView.clearCache(true);
    }
}
