/*
 * Converts between names, 1-based ordinal ints and derived values for several fixed sets of
 * constants, using chains of string or int comparisons instead of enum types. Parsers turn an
 * exact, case-sensitive name into its ordinal, and the matching getters turn ordinals back into
 * names. Boolean predicates and code tables derive flags or other numbers from an ordinal. Zero
 * means no value: toIndex, requireNonZero and isEqualInt reject it, and most getters, predicates
 * and tables throw NullPointerException through throw null for any ordinal outside their range.
 * Two lazily filled ordinal arrays are shared through class-synchronized getters, and the copy
 * methods hand out clones of them.
 */
package app.enums;

import d.e.k0.b0;
import d.e.m;
import d.e.w;

import java.util.HashSet;
import java.util.Objects;

public class EnumLookups {
    public static int[] actionTypeMap;
    public static int[] mappingMethodMap;
    public static int[] compactionMap;
    public static int[] tokenProviderValues;
    public static int[] paymentStateValues;
    public static int[] vkServiceTypeMap;
    public static int[] eventTypeMap;
    public static int[] featureMap;
    public static int[] authTypeMap;
    /**
     * Created lazily by getTokenProviderCache as {1, ..., 11} and shared by every caller
     * afterwards; copyTokenProviderValues hands out clones instead.
     */
    public static int[] tokenProviderCache;
    public static int[] mtmlMap;
    public static int[] sessionMap;
    public static int[] reasonMap;
    public static int[] platformMap;
    public static int[] environmentMap;
    public static int[] loginStateMap;
    public static int[] integrityMap;
    public static int[] appEventMap;
    public static int[] bindingMap;
    public static int[] flushMap;
    public static int[] loginFlagMap;
    public static int[] dialogFlagMap;
    public static int[] webFlagMap;
    public static int[] deviceFlagMap;
    /**
     * Created lazily by getPaymentStateCache as {1, 2, 3, 4, 5}; the same array is returned on
     * every later call.
     */
    public static int[] paymentStateCache;
    public static int[] eventSourceMap;
    public static int[] credentialMap;
    public static int[] nativeCodeMap;
    public static int[] legacyCodeMap;

    /**
     * Synchronized on the class so two concurrent first calls cannot each build an array; a caller
     * writing into the returned array changes it for everyone, which copyTokenProviderValues
     * avoids.
     */
    public static synchronized int[] getTokenProviderCache() {
        if (tokenProviderCache == null) {
            tokenProviderCache = createIndexArray(11);
        }
        return tokenProviderCache;
    }

    /**
     * The clone is taken after the synchronized getter returns, so the caller gets its own
     * 11-element array {1..11} that it may modify freely.
     */
    public static int[] copyTokenProviderValues() {
        return getTokenProviderCache().clone();
    }

    /**
     * Same lazy, class-synchronized initialization as getTokenProviderCache, with five ordinals
     * instead of eleven.
     */
    public static synchronized int[] getPaymentStateCache() {
        if (paymentStateCache == null) {
            paymentStateCache = createIndexArray(5);
        }
        return paymentStateCache;
    }

    /**
     * Returns a fresh copy {1, 2, 3, 4, 5}; writes to it do not reach paymentStateCache.
     */
    public static int[] copyPaymentStateValues() {
        return getPaymentStateCache().clone();
    }

    /**
     * Matches the name exactly and case-sensitively, returning 1, 2 or 3; a null name throws
     * NullPointerException with message "Name is null", and any other string, for example "click",
     * throws IllegalArgumentException whose message ends with that string.
     */
    public static int parseActionType(String str) {
        Objects.requireNonNull(str, "Name is null");
        if (str.equals("CLICK")) {
            return 1;
        }
        if (str.equals("SELECTED")) {
            return 2;
        }
        if (str.equals("TEXT_CHANGED")) {
            return 3;
        }
        throw new IllegalArgumentException("No enum constant com.facebook.appevents.codeless.internal.EventBinding.ActionType.".concat(str));
    }

    /**
     * Delegates directly, so it has the same null and unknown-name behaviour as parseActionType.
     */
    public static int actionTypeValueOf(String str) {
        return parseActionType(str);
    }

    /**
     * Zero is rejected with NullPointerException before comparing, so isEqualInt(0, 0) throws
     * rather than returning true; only the first argument is checked.
     */
    public static boolean isEqualInt(int i, int other) {
        if (i == 0) {
            throw null;
        }
        return i == other;
    }

    /**
     * Adds the zero-based index of i to m.j, so i = 1 yields m.j and i = 2 yields m.j + 1; because
     * toIndex runs after b0.e(), an i of 0 throws only after that call has already happened.
     */
    public static int getMtmlOffset(int i) {
        // Reading the field makes sure the SDK class is initialized first.
        HashSet<w> behaviors = m.a;
        b0.e();
        return m.j + toIndex(i);
    }

    // Values are 1-based ordinals; 0 is not a valid value.
    public static int toIndex(int i) {
        // Only zero is rejected, by throwing NullPointerException; negative values pass through
        // unchanged in kind, so toIndex(-1) returns -2.
        if (i == 0) {
            throw null;
        }
        return i - 1;
    }

    // Fills the array with the ordinals 1..i.
    public static int[] createIndexArray(int i) {
        int[] ordinals = new int[i];
        // The update step stores index + 1 in ordinals[index], then advances index to that value.
        // So createIndexArray(3) yields {1, 2, 3}. A size of 0 gives an empty array, and a
        // negative size throws NegativeArraySizeException.
        for (int index = 0; index < i; index = ordinals[index] = index + 1) {
        }
        return ordinals;
    }

    /**
     * Maps ordinals 1, 2, 3 and 4 to 0, 1, 2 and 5, so results 3 and 4 never occur; every other
     * input throws NullPointerException.
     */
    public static int toActionIndex(int i) {
        if (i == 1) {
            return 0;
        }
        if (i == 2) {
            return 1;
        }
        if (i == 3) {
            return 2;
        }
        if (i == 4) {
            return 5;
        }
        throw null;
    }

    /**
     * Applies the same zero check as toIndex and isEqualInt, throwing NullPointerException, but
     * returns nothing.
     */
    public static void requireNonZero(int i) {
        if (i == 0) {
            throw null;
        }
    }

    /**
     * Returns 1 for "MANUAL" and 2 for "INFERENCE"; null and unknown names fail the same way as in
     * parseActionType.
     */
    public static int parseMappingMethod(String str) {
        Objects.requireNonNull(str, "Name is null");
        if (str.equals("MANUAL")) {
            return 1;
        }
        if (str.equals("INFERENCE")) {
            return 2;
        }
        throw new IllegalArgumentException("No enum constant com.facebook.appevents.codeless.internal.EventBinding.MappingMethod.".concat(str));
    }

    public static int mappingMethodValueOf(String str) {
        return parseMappingMethod(str);
    }

    /**
     * Works on the zero-based index: 1 gives "integrity_detect", 2 gives "app_event_pred", and any
     * other nonzero value, including negatives, gives "Unknown" rather than throwing; 0 throws
     * from toIndex.
     */
    public static String getFeatureName(int i) {
        int index = toIndex(i);
        if (index == 0) {
            return "integrity_detect";
        }
        if (index != 1) {
            return "Unknown";
        }
        return "app_event_pred";
    }

    /**
     * Same index test as getFeatureName, but values other than 1 and 2 return null instead of a
     * placeholder string, so callers must handle null.
     */
    public static String getMtmlName(int i) {
        int index = toIndex(i);
        if (index == 0) {
            return "MTML_INTEGRITY_DETECT";
        }
        if (index != 1) {
            return null;
        }
        return "MTML_APP_EVENT_PRED";
    }

    /**
     * Ordinals 1 to 7 follow the order in which the names are checked, and getLoginBehaviorName is
     * the exact inverse, e.g. "WEB_ONLY" parses to 4 and 4 names back to "WEB_ONLY".
     */
    public static int parseLoginBehavior(String str) {
        Objects.requireNonNull(str, "Name is null");
        if (str.equals("NATIVE_WITH_FALLBACK")) {
            return 1;
        }
        if (str.equals("NATIVE_ONLY")) {
            return 2;
        }
        if (str.equals("KATANA_ONLY")) {
            return 3;
        }
        if (str.equals("WEB_ONLY")) {
            return 4;
        }
        if (str.equals("WEB_VIEW_ONLY")) {
            return 5;
        }
        if (str.equals("DIALOG_ONLY")) {
            return 6;
        }
        if (str.equals("DEVICE_AUTH")) {
            return 7;
        }
        throw new IllegalArgumentException("No enum constant com.facebook.login.LoginBehavior.".concat(str));
    }

    public static int loginBehaviorValueOf(String str) {
        return parseLoginBehavior(str);
    }

    /**
     * Returns 1 to 4 for AUTO, TEXT, BYTE and NUMERIC in that order; no name getter for these
     * ordinals appears here.
     */
    public static int parseCompaction(String str) {
        Objects.requireNonNull(str, "Name is null");
        if (str.equals("AUTO")) {
            return 1;
        }
        if (str.equals("TEXT")) {
            return 2;
        }
        if (str.equals("BYTE")) {
            return 3;
        }
        if (str.equals("NUMERIC")) {
            return 4;
        }
        throw new IllegalArgumentException("No enum constant com.google.zxing.pdf417.encoder.Compaction.".concat(str));
    }

    public static int compactionValueOf(String str) {
        return parseCompaction(str);
    }

    /**
     * Accepts ordinals 1 to 9 only; anything else, including 0, reaches the default and throws
     * NullPointerException.
     */
    public static String getPlatformName(int i) {
        switch (i) {
            case 1:
                return "GARENA";
            case 2:
                return "FACEBOOK";
            case 3:
                return "GUEST";
            case 4:
                return "VK";
            case 5:
                return "LINE";
            case 6:
                return "GOOGLE";
            case 7:
                return "REFRESH_TOKEN";
            case 8:
                return "WECHAT";
            case 9:
                return "TWITTER";
            default:
                throw null;
        }
    }

    public static String getEnvironmentName(int i) {
        if (i == 1) {
            return "PRODUCTION";
        }
        if (i == 2) {
            return "TEST";
        }
        throw null;
    }

    /**
     * Covers ordinals 1 to 7; the default case throws NullPointerException for 0 and any larger
     * value.
     */
    public static String getSessionStateName(int i) {
        switch (i) {
            case 1:
                return "CREATED";
            case 2:
                return "OPENING";
            case 3:
                return "TOKEN_AVAILABLE";
            case 4:
                return "CLOSED";
            case 5:
                return "CLOSED_WITH_ERROR";
            case 6:
                return "INSPECTION_WITH_ERROR";
            case 7:
                return "CLOSED_WITH_BIND_FAIL";
            default:
                throw null;
        }
    }

    /**
     * Covers ordinals 1 to 6; out-of-range values throw NullPointerException from the default
     * case.
     */
    public static String getFlushReasonName(int i) {
        switch (i) {
            case 1:
                return "EXPLICIT";
            case 2:
                return "TIMER";
            case 3:
                return "SESSION_CHANGE";
            case 4:
                return "PERSISTED_EVENTS";
            case 5:
                return "EVENT_THRESHOLD";
            case 6:
                return "EAGER_FLUSHING_EVENT";
            default:
                throw null;
        }
    }

    /**
     * Matching is case-sensitive on the capitalized names, so "captcha" throws
     * IllegalArgumentException; getVkServiceTypeName reverses this 1 to 3 mapping.
     */
    public static int parseVkServiceType(String str) {
        Objects.requireNonNull(str, "Name is null");
        if (str.equals("Authorization")) {
            return 1;
        }
        if (str.equals("Captcha")) {
            return 2;
        }
        if (str.equals("Validation")) {
            return 3;
        }
        throw new IllegalArgumentException("No enum constant com.vk.sdk.VKServiceActivity.VKServiceType.".concat(str));
    }

    public static int vkServiceTypeValueOf(String str) {
        return parseVkServiceType(str);
    }

    public static String getLoginBehaviorName(int i) {
        switch (i) {
            case 1:
                return "NATIVE_WITH_FALLBACK";
            case 2:
                return "NATIVE_ONLY";
            case 3:
                return "KATANA_ONLY";
            case 4:
                return "WEB_ONLY";
            case 5:
                return "WEB_VIEW_ONLY";
            case 6:
                return "DIALOG_ONLY";
            case 7:
                return "DEVICE_AUTH";
            default:
                throw null;
        }
    }

    public static String getVkServiceTypeName(int i) {
        if (i == 1) {
            return "Authorization";
        }
        if (i == 2) {
            return "Captcha";
        }
        if (i == 3) {
            return "Validation";
        }
        throw null;
    }

    /**
     * Takes the same 1 to 7 range that parseLoginBehavior produces; returns true for 1, 4 and 6,
     * false for 2, 3, 5 and 7, and throws NullPointerException for anything else.
     */
    public static boolean allowsNativeLogin(int i) {
        if (i == 1) {
            return true;
        }
        if (i == 2) {
            return false;
        }
        if (i == 3) {
            return false;
        }
        if (i == 4) {
            return true;
        }
        if (i == 5) {
            return false;
        }
        if (i == 6) {
            return true;
        }
        if (i == 7) {
            return false;
        }
        throw null;
    }

    /**
     * True only for 7; 1 to 6 return false and any other input throws NullPointerException.
     */
    public static boolean isDeviceAuthOnly(int i) {
        if (i == 1) {
            return false;
        }
        if (i == 2) {
            return false;
        }
        if (i == 3) {
            return false;
        }
        if (i == 4) {
            return false;
        }
        if (i == 5) {
            return false;
        }
        if (i == 6) {
            return false;
        }
        if (i == 7) {
            return true;
        }
        throw null;
    }

    /**
     * True for 1, 2 and 6, false for 3, 4, 5 and 7; other inputs throw NullPointerException.
     */
    public static boolean allowsWebFallback(int i) {
        if (i == 1) {
            return true;
        }
        if (i == 2) {
            return true;
        }
        if (i == 3) {
            return false;
        }
        if (i == 4) {
            return false;
        }
        if (i == 5) {
            return false;
        }
        if (i == 6) {
            return true;
        }
        if (i == 7) {
            return false;
        }
        throw null;
    }

    /**
     * True only for 1 and 2, false for 3 to 7; other inputs throw NullPointerException.
     */
    public static boolean usesWebView(int i) {
        if (i == 1) {
            return true;
        }
        if (i == 2) {
            return true;
        }
        if (i == 3) {
            return false;
        }
        if (i == 4) {
            return false;
        }
        if (i == 5) {
            return false;
        }
        if (i == 6) {
            return false;
        }
        if (i == 7) {
            return false;
        }
        throw null;
    }

    /**
     * True for 1, 2, 3 and 6, false for 4, 5 and 7; other inputs throw NullPointerException.
     */
    public static boolean isDialogEnabled(int i) {
        if (i == 1) {
            return true;
        }
        if (i == 2) {
            return true;
        }
        if (i == 3) {
            return true;
        }
        if (i == 4) {
            return false;
        }
        if (i == 5) {
            return false;
        }
        if (i == 6) {
            return true;
        }
        if (i == 7) {
            return false;
        }
        throw null;
    }

    /**
     * True for 1, 4, 5 and 6, false for 2, 3 and 7; other inputs throw NullPointerException.
     */
    public static boolean isTokenFlow(int i) {
        if (i == 1) {
            return true;
        }
        if (i == 2) {
            return false;
        }
        if (i == 3) {
            return false;
        }
        if (i == 4) {
            return true;
        }
        if (i == 5) {
            return true;
        }
        if (i == 6) {
            return true;
        }
        if (i == 7) {
            return false;
        }
        throw null;
    }

    /**
     * Two-value lookup; any ordinal besides 1 and 2 throws NullPointerException.
     */
    public static String getEventSourceName(int i) {
        if (i == 1) {
            return "MOBILE_APP_INSTALL";
        }
        if (i == 2) {
            return "CUSTOM_APP_EVENTS";
        }
        throw null;
    }

    /**
     * Returns lowercase "code" for 1 and "token" for 2, unlike the uppercase names elsewhere;
     * other values throw NullPointerException.
     */
    public static String getCredentialTypeName(int i) {
        if (i == 1) {
            return "code";
        }
        if (i == 2) {
            return "token";
        }
        throw null;
    }

    /**
     * The mapping is neither monotonic nor contiguous: 1 to 6 give 1, 3, 4, 5, 6, 8, then 7 gives
     * 0, 8 gives 9 and 9 gives 11; no input yields 2, 7 or 10, and inputs outside 1 to 9 throw
     * NullPointerException.
     */
    public static int toNativeCode(int i) {
        if (i == 1) {
            return 1;
        }
        if (i == 2) {
            return 3;
        }
        if (i == 3) {
            return 4;
        }
        if (i == 4) {
            return 5;
        }
        if (i == 5) {
            return 6;
        }
        if (i == 6) {
            return 8;
        }
        if (i == 7) {
            return 0;
        }
        if (i == 8) {
            return 9;
        }
        if (i == 9) {
            return 11;
        }
        throw null;
    }

    /**
     * Each ordinal from 1 to 11 maps to itself plus two, so 1 gives 3 and 11 gives 13; any other
     * input throws NullPointerException.
     */
    public static int toLegacyCode(int i) {
        if (i == 1) {
            return 3;
        }
        if (i == 2) {
            return 4;
        }
        if (i == 3) {
            return 5;
        }
        if (i == 4) {
            return 6;
        }
        if (i == 5) {
            return 7;
        }
        if (i == 6) {
            return 8;
        }
        if (i == 7) {
            return 9;
        }
        if (i == 8) {
            return 10;
        }
        if (i == 9) {
            return 11;
        }
        if (i == 10) {
            return 12;
        }
        if (i == 11) {
            return 13;
        }
        throw null;
    }
}
