/*
 * Stores each string delivered to this ValueCallback in the owner's values map under the entry's
 * name, so a later value for the same entry replaces the earlier one.
 */
package push.webview;

import android.webkit.ValueCallback;

public class MapPutCallback implements ValueCallback<String> {
    public final WebBridge owner;
    public final WebBridge.Entry key;

    public MapPutCallback(WebBridge owner, WebBridge.Entry key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void onReceiveValue(String value) {
        owner.values.put(key.name, value);
    }
}
