package d.j.a.a.b;

/**
 * Stand-in for the WeChat SDK's base answer: its error code (a; 0 OK, -2 user cancelled) and
 * its type (b()).
 */
public abstract class b_2 {
    public int a;

    public abstract int b();
}
