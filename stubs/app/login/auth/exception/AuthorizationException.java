package app.login.auth.exception;

/** Stand-in for the Facebook SDK's FacebookAuthorizationException: the sign-in itself failed. */
public class AuthorizationException extends d.e.i {
    public AuthorizationException(String message) {
        super(message);
    }
}
