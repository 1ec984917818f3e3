package d.e.k0;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's CallbackManagerImpl (obfuscated name): the callbacks of one
 * manager (b) and those registered for the whole process (a), by request code.
 */
public class d_2 implements d.e.e_2 {
    public static final Map<Integer, a_2> a = new HashMap<>();
    public final Map<Integer, a_2> b = new HashMap<>();

    /** One registered callback: it takes the activity result of its request code. */
    public interface a_2 {
        boolean a(int resultCode, Intent data);
    }
}
