/*
 * Wraps an AudioAttributes in field a and bases equality, hash code and string form on it alone,
 * ignoring b.
 */
package b.q;

import android.annotation.TargetApi;
import android.media.AudioAttributes;

@TargetApi(21)
public class b_2 implements a_2 {
    public AudioAttributes a;
    public int b = -1;

    @Override // java.lang.Object
    public boolean equals(Object o) {
        if (!(o instanceof b_2)) {
            return false;
        }
        // A null a makes equals and hashCode throw NullPointerException.
        return a.equals(((b_2) o).a);
    }

    @Override // java.lang.Object
    public int hashCode() {
        return a.hashCode();
    }

    @Override // java.lang.Object
    public String toString() {
        return "AudioAttributesCompat: audioattributes=" + a;
    }
}
