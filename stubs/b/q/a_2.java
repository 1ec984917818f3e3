package b.q;

/** Stand-in for AndroidX's AudioAttributesCompat implementation interface under its obfuscated name. */
public interface a_2 {
}
