package app.text;

import java.util.HashMap;

/**
 * String helpers that the compiler outlined: builders, concatenation and two-pair parameter maps.
 */
public final class TextUtils2 {
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String appendToString(StringBuilder builder, String tail) {
        return builder.append(tail).toString();
    }

    public static String appendBoth(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static HashMap<String, String> toMap(String key1, String value1, String key2, String value2) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key1, value1);
        map.put(key2, value2);
        return map;
    }
}
