/*
 * Wraps an output stream and counts every byte written through it. The count goes to the request
 * chosen by setCurrentRequest and to a running total for the whole batch. A request's ProgressInfo
 * reports when it passes its own interval or reaches its maximum. Batch progress callbacks fire
 * when the total grows by notificationStep or reaches threshold. The caller supplies progressMap,
 * and a request needs an entry there before setCurrentRequest, or its bytes count only toward the
 * batch total. close reports every entry one last time and sends a final batch notification.
 */
package app.fb;

import android.os.Handler;

import app.fb.internal.SdkInitializer;
import app.fb.internal.instrument.shield.ExceptionShield;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class ProgressFilterOutputStream extends FilterOutputStream implements  RequestProgressListener {
    public final long notificationStep;
    public final GraphRequestBatch requests;
    public final Map<GraphRequest, ProgressInfo> progressMap;
    public long processedBytes;
    public long lastNotified;
    public long threshold;
    public ProgressInfo currentProgress;

    public ProgressFilterOutputStream(OutputStream out, GraphRequestBatch requests,
                               Map<GraphRequest, ProgressInfo> progressMap, long totalMax) {
        super(out);

        this.requests = requests;
        this.progressMap = progressMap;
        this.threshold = totalMax;

        SdkInitializer.ensureInitialized();
        this.notificationStep = FacebookSdk.progressStep.get();
    }

    @Override
    public void setCurrentRequest(GraphRequest currentRequest) {
        // A null request, or one missing from the map, leaves currentProgress null, so later
        // writes skip per-request reporting.
        this.currentProgress = currentRequest != null ? this.progressMap.get(currentRequest) : null;
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        out.write(buffer);
        addBytes(buffer.length);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        out.write(buffer, offset, length);
        addBytes(length);
    }

    @Override
    public void write(int oneByte) throws IOException {
        out.write(oneByte);
        addBytes(1);
    }

    @Override
    public void close() throws IOException {
        // The underlying stream is closed first, so the final reports describe bytes that were
        // already handed to it.
        super.close();
        for (ProgressInfo p : progressMap.values()) {
            p.reportProgress();
        }
        notifyCallbacks();
    }

    public final void addBytes(long size) {
        if (currentProgress != null) {
            currentProgress.progress += size;
            // For example, with reportInterval 1000 and lastReportedProgress 2000, the request
            // reports once progress reaches 3000, or earlier if it reaches maxProgress.
            if ((currentProgress.progress >= currentProgress.lastReportedProgress + currentProgress.reportInterval) ||
                    (currentProgress.progress >= currentProgress.maxProgress)) {
                currentProgress.reportProgress();
            }
        }
        processedBytes += size;

        // With notificationStep 4096 and lastNotified 8192, callbacks fire once processedBytes
        // reaches 12288, or as soon as it reaches the threshold total.
        if (processedBytes >= lastNotified + notificationStep || processedBytes >= threshold) {
            notifyCallbacks();
        }
    }

    public final void notifyCallbacks() {
        // This skips notification when no bytes arrived since the last one, so close does not
        // repeat a notification that a final write already sent.
        if (processedBytes <= lastNotified) {
            return;
        }

        for (GraphRequestBatch.BatchCallback callback : this.requests.callbacks) {
            if (callback instanceof GraphRequestBatch.BatchProgressCallback) {
                final GraphRequestBatch.BatchProgressCallback progressCallback
                        = (GraphRequestBatch.BatchProgressCallback) callback;
                Handler handler = this.requests.callbackHandler;

                if (handler == null) {
                    progressCallback.onBatchProgress(requests, processedBytes, threshold);
                } else {
                    // The posted callback reads processedBytes when it runs, not when it was
                    // posted, so it may see a larger count than the one that triggered it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (ExceptionShield.isDisabled(this)) {
                                return;
                            }
                            try {
                                progressCallback.onBatchProgress(
                                        requests, processedBytes, threshold);
                            } catch (Throwable throwable) {
                                ExceptionShield.handleThrowable(throwable, this);
                            }
                        }
                    });
                }
            }
        }

        // This marks the current total as sent even when the posted callbacks have not run yet.
        lastNotified = processedBytes;
    }
}
