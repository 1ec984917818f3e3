/*
 * An unchecked exception that carries only a message, so callers need not declare it.
 */
package app.auth.errors;

public class SdkException extends RuntimeException {
    public SdkException(String message) {
        super(message);
    }
}
