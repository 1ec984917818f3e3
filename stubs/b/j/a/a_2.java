package b.j.a;

/**
 * Stand-in for AndroidX's document file under its obfuscated name: a document with its parent;
 * a() is its display name.
 */
public abstract class a_2 {
    public final a_2 parent;

    public a_2(a_2 parent) {
        this.parent = parent;
    }

    public abstract String a();
}
