/*
 * Declares a callback interface whose onResult receives a PushListeners instance.
 */
package push.listener;

public class PushListeners {
    public interface Callback {
        void onResult(PushListeners listeners);
    }
}
