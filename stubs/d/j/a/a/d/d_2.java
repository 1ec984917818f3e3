package d.j.a.a.d;

/**
 * Stand-in for the WeChat SDK's sign-in answer (type 1): the auth code (b) the app exchanges.
 */
public class d_2 extends d.j.a.a.b.b_2 {
    public String b;

    @Override
    public int b() {
        return 1;
    }
}
