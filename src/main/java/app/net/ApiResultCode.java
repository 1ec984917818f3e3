package app.net;

import android.util.SparseArray;

/**
 * The connect server's result codes with the text shown for each.
 */
public enum ApiResultCode {
    SUCCESS(0, ""),
    ERR_PARSE(-1, "The server answer could not be read");

    public static final SparseArray<ApiResultCode> byCode = new SparseArray<>();

    static {
        for (ApiResultCode code : values()) {
            byCode.put(code.code, code);
        }
    }

    public final int code;
    public final String toast;

    ApiResultCode(int code, String toast) {
        this.code = code;
        this.toast = toast;
    }
}
