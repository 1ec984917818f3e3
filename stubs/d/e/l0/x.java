package d.e.l0;

/** Stand-in for the Facebook SDK's LoginResult (obfuscated name): the token the sign-in gave. */
public class x {
    public final d.e.a_2 a;

    public x(d.e.a_2 token) {
        this.a = token;
    }
}
