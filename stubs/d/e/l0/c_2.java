package d.e.l0;

/** Stand-in for the Facebook SDK's DefaultAudience (obfuscated name). */
public enum c_2 {
    NONE, ONLY_ME, FRIENDS, EVERYONE
}
