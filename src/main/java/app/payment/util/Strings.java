/*
 * String helpers; isNullOrEmpty treats null and zero-length strings alike, so text made only of
 * whitespace counts as non-empty.
 */
package app.payment.util;

import java.util.Random;

public class Strings {

    public static final int NONE = 0;


    static {
        Random random = new Random();
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
