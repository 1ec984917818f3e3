package d.e;

/** Stand-in for the Facebook SDK's CallbackManager (obfuscated name): the type of a callback registry. */
public interface e_2 {
}
