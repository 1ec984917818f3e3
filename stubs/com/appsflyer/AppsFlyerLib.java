package com.appsflyer;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the AppsFlyer attribution SDK: it prints and records init (with the dev key), the
 * settings, start and each logged event with its values.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    public final List<String> records = new CopyOnWriteArrayList<>();
    /** Each logged event: its name, values, the context that logged it and when (epoch ms). */
    public final List<Object[]> events = new CopyOnWriteArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    private void record(String line) {
        records.add(line);
        System.out.println("appsflyer: " + line);
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        record("init " + devKey);
        return this;
    }

    public void setCollectIMEI(boolean collect) {
        record("collectIMEI " + collect);
    }

    public void setCollectAndroidID(boolean collect) {
        record("collectAndroidID " + collect);
    }

    public void setCollectOaid(boolean collect) {
        record("collectOaid " + collect);
    }

    public void setDebugLog(boolean debug) {
        record("debugLog " + debug);
    }

    public void start(Context context) {
        record("start");
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Object[] {eventName, eventValues, context, System.currentTimeMillis()});
        record("event " + eventName + " " + new TreeMap<>(eventValues));
    }
}
