/*
 * One callback object stands in for several listener and continuation interfaces. It carries two
 * untyped arguments in first and second, whose meaning depends on which method is called and, for
 * run, on kind. The caller must construct it with the types that method casts to, or a
 * ClassCastException follows. onFileReady completes a download slave, and initAnalytics starts
 * activity tracking once per process when settings and a feature flag allow it. run either
 * dispatches an event batch or marks listed events failed, and then passes first, second and the
 * task to ConfigFetchHandler.c.
 */
package weltania;

import collector.EventCollector;

import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import configfetch.ConfigFetchTask;

import core.FeatureFlags;
import core.SdkCore;

import dispatch.EventDispatcher;

import download.DownloadManager;
import download.FileResult;

import events.ActivityTracker;
import events.EventWorkerTask;

import app.billing.DelayedTask;
import app.billing.GooglePayManager;

import guard.ExceptionGuard;

import intrinsics.ArgumentChecks;

import java.io.File;
import java.util.Date;
import java.util.Map;

import platform.AppSettings;
import platform.ServiceTask;

import processor.ProcessorRunner;

import tasks.Task;
import tasks.TaskContinuation;

public final class CallbackRunner implements
        GooglePayManager.NotifyListener,
        GooglePayManager.PayStepCallback,
        EventWorkerTask.EventWorkerCallback,
        ConfigFetchTask.ConfigFetchCallback,
        ServiceTask.ServiceTaskCallback,
        ProcessorRunner.ProcessorCallback,
        TaskContinuation {

    /**
     * Only run reads this: 5 dispatches events, and any other value marks failures.
     */
    public final int kind;
    public final Object first;
    public final Object  second;

    @Override
    public final void onFileReady(File file) {
        DownloadManager.DownloadSlave downloadSlave = (DownloadManager.DownloadSlave)first;
        FileResult fileResult = (FileResult)second;
        ArgumentChecks.requireNotNull(downloadSlave, "$slave");
        ArgumentChecks.requireNotNull(file, "file");
        // result and file are both set before onReady runs, so the hook can read them; with no
        // hook they are simply stored.
        downloadSlave.result = fileResult;
        downloadSlave.file = file;
        Runnable runnable = downloadSlave.onReady;
        if (runnable != null) {
            runnable.run();
        }
    }

    public final void initAnalytics() {
        AppSettings settings = (AppSettings)first;
        String appId = (String)second;
        ActivityTracker activityTracker = ActivityTracker.INSTANCE;
        // When ExceptionGuard has disabled ActivityTracker nothing runs. Every throwable inside is
        // passed to ExceptionGuard.handle instead of propagating.
        if (ExceptionGuard.isDisabled(ActivityTracker.class)) {
            return;
        }
        try {
            ArgumentChecks.requireNotNull(appId, "$appId");
            boolean hasFeature = false;
            // Null settings count as disabled.
            boolean appSettings = settings != null && settings.enabled;
            SdkCore sdkCore = SdkCore.INSTANCE;
            FeatureFlags featureFlags = FeatureFlags.INSTANCE;
            if (!ExceptionGuard.isDisabled(FeatureFlags.class)) {
                try {
                    FeatureFlags.INSTANCE.load();
                    hasFeature = FeatureFlags.flag.isEnabled();
                } catch (Throwable e) {
                    ExceptionGuard.handle(e, FeatureFlags.class);
                }
            }
            // Tracking needs both enabled settings and a flag that loaded and reported enabled. A
            // failed flag load leaves hasFeature false.
            if (appSettings && hasFeature) {
                ActivityTracker tracker = ActivityTracker.INSTANCE;
                if (!ExceptionGuard.isDisabled(tracker)) {
                    try {
                        // Starts tracking only once per process
                        if (!ActivityTracker.started) {
                            ActivityTracker.started = true;
                            // Example: the first qualifying call sets started and submits
                            // DelayedTask(3, appId) to the SDK executor; later calls see started
                            // true and submit nothing.
                            SdkCore.getExecutor().execute(new DelayedTask(3, appId));
                        }
                    } catch (Throwable e) {
                        ExceptionGuard.handle(e, tracker);
                    }
                }
            }
        } catch (Throwable e) {
            ExceptionGuard.handle(e, ActivityTracker.class);
        }
    }

    @Override
    public final Object run() {
        switch (kind) {
            case 5:
                EventCollector eventCollector = (EventCollector)first;
                Iterable eventList = (Iterable)second;
                // The whole iterable goes to the collector's dispatcher in one call.
                eventCollector.dispatcher.dispatch(eventList);
                return null;
            default:
                EventCollector collector = (EventCollector)first;
                Map<String, Integer> eventToEventResultMap = (Map<String, Integer>) second;
                for (Map.Entry<String, Integer> entry : eventToEventResultMap.entrySet()) {
                    // Each value is widened to long and passed to markFailed as the result, with
                    // INVALID_PAYLOD as cause and the key alongside. For example {"a"=3} marks "a"
                    // failed with result 3. A null value throws NullPointerException on intValue.
                    long result = entry.getValue().intValue();
                    collector.storage.markFailed(result, EventDispatcher.EventErrorCause.INVALID_PAYLOD, entry.getKey());
                }
                return null;
        }
    }

    public CallbackRunner(int kind, Object param1, Object param2) {
        this.kind = kind;
        this.first = param1;
        this.second = param2;
    }

    @Override
    public final Object then(Task task) {
        // Returns whatever ConfigFetchHandler.c gives for the handler in first, the date in second
        // and the completed task.
        return ConfigFetchHandler.c((ConfigFetchHandler)first, (Date)second, task);
    }


}
