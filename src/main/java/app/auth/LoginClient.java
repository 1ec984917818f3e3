/*
 * A serializable holder of a status, message, optional code and string map. isError counts every
 * status except SUCCESS as an error, so CANCEL and USER_CANCEL count as errors too.
 */
package app.auth;

import java.io.Serializable;
import java.util.Map;

/**
 * The payment screen's result: its status, message, error code and data.
 */
public class LoginClient implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Status {
        SUCCESS, CANCEL, USER_CANCEL, ERROR
    }

    public Status status;
    public String message;
    public Integer code;
    public Map<String, String> data;

    public LoginClient(Status status, String message, Integer code, Map<String, String> data) {
        this.status = status;
        this.message = message;
        this.code = code;
        this.data = data;
    }

    public static boolean isError(Status status) {
        return status != Status.SUCCESS;
    }
}
