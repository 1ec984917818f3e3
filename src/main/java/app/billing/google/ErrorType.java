/*
 * Pairs numeric result codes with messages: 0 to 12 cover sign-in and token outcomes, and 100 to
 * 107 cover payment ones. Handlers pass a constant's code into Session.Result, and getDescription
 * maps a number back to its text.
 */
package app.billing.google;

/**
 * The SDK's error codes; each carries its number and a description.
 */
public enum ErrorType {
    SUCCESS(0, "Success"),
    UNKNOWN_ERROR(1, "Unknown error"),
    ERROR(2, "Error"),
    NETWORK_EXCEPTION(3, "Network exception"),
    NETWORK_RESPONSE_PARSE_FAIL(4, "Network response could not be parsed"),
    USER_CANCELLED(5, "User cancelled"),
    LOGIN_FAILED(6, "Login failed"),
    SESSION_NOT_INITIALIZED(7, "Session not initialized"),
    ERROR_USER_BANNED(8, "User banned"),
    ACCESS_TOKEN_INVALID_GRANT(9, "Access token invalid grant"),
    ACCESS_TOKEN_EXCHANGE_FAILED(10, "Access token exchange failed"),
    ACCESS_TOKEN_EXPIRED(11, "Access token expired"),
    REFRESH_TOKEN_FAILED(12, "Refresh token failed"),
    PAYMENT_NO_ERROR(100, "No error"),
    PAYMENT_BUNDLE_RESULT_INVALID(101, "Payment result invalid"),
    PAYMENT_CANNOT_START_ACTIVITY(102, "Payment activity cannot start"),
    PAYMENT_ERROR_PENDING_TRANSACTION(103, "Payment transaction pending"),
    PAYMENT_ERROR_SUBSCRIPTION_BINDING(104, "Subscription binding failed"),
    PAYMENT_GENERAL_ERROR(105, "Payment error"),
    PAYMENT_NETWORK_CONNECTION_EXCEPTION(106, "Payment network exception"),
    PAYMENT_USER_CANCELLED(107, "Payment cancelled by user");

    /**
     * A boxed Integer. In getDescription, type.code == code compares it with an int, which unboxes
     * it, so the comparison is by number, not by reference.
     */
    public final Integer code;
    public final String message;

    ErrorType(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The description of a code, or the unknown error's for a code that has none. */
    public static String getDescription(int code) {
        for (ErrorType type : values()) {
            if (type.code == code) {
                return type.message;
            }
        }
        // Example: getDescription(50) matches no constant and returns "Unknown error", the same
        // text as code 1.
        return UNKNOWN_ERROR.message;
    }
}
