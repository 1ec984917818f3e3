package d.e;

/** Stand-in for the Facebook SDK's FacebookException (obfuscated name). */
public class i extends RuntimeException {
    public i(String message) {
        super(message);
    }
}
