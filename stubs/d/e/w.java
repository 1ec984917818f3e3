package d.e;

/** Stand-in for the Facebook SDK's LoggingBehavior under its obfuscated name. */
public enum w {
    REQUESTS, APP_EVENTS, DEVELOPER_ERRORS
}
