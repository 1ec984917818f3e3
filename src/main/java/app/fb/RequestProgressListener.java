/*
 * Lets a stream be told which request the bytes written next belong to.
 */
package app.fb;

public interface RequestProgressListener {
    void setCurrentRequest(GraphRequest request);
}
