/*
 * Discards written bytes and only measures them. Each write adds its length to the maxProgress of
 * the current request's ProgressInfo and to totalProgress. The first write for a request creates
 * that ProgressInfo and stores it in progressMap.
 */
package app.fb;

import android.os.Handler;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class ProgressOutputStream extends OutputStream implements RequestProgressListener {
    public final Handler handler;
    public final Map<GraphRequest, ProgressInfo> progressMap = new HashMap<>();
    public ProgressInfo currentProgress;
    public GraphRequest currentRequest;
    public int totalProgress;

    public ProgressOutputStream(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void setCurrentRequest(GraphRequest currentRequest) {
        this.currentRequest = currentRequest;
        // A request set again later reuses its map entry, so its sizes keep adding up across
        // separate stretches of writes.
        this.currentProgress = currentRequest != null ? this.progressMap.get(currentRequest) : null;
    }

    public void addProgress(long size) {
        if (currentProgress == null) {
            // With currentRequest null, the new entry is stored under the null key, which HashMap
            // accepts.
            currentProgress = new ProgressInfo(handler, currentRequest);
            progressMap.put(currentRequest, currentProgress);
        }
        currentProgress.maxProgress += size;

        // The total is an int, so each size is narrowed before it is added, while maxProgress
        // keeps the full long.
        totalProgress += (int) size;
    }

    @Override
    public void write(byte[] buffer) {
        addProgress(buffer.length);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) {
        addProgress(length);
    }

    @Override
    public void write(int oneByte) {
        addProgress(1);
    }

}
