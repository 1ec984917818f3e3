package app.fb;

/** Stand-in for the Facebook SDK's GraphRequest, which the project only names as a type. */
public class GraphRequest {
}
