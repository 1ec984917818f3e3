/*
 * Wraps the AppsFlyer attribution SDK in static helpers that share one stored Activity. init
 * stores the Activity and registers a listener that only logs conversion and attribution results.
 * It then turns off IMEI, Android ID and OAID collection, enables debug logging, starts the SDK
 * and schedules a delayed "app open" event. logEvent and the delayed event both read the stored
 * Activity, so init has to run before either is used.
 */
package com.sylenix;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public final class AppsFlyerSdkUtil {
    private static final String TAG = "SuperFight:AppsFlyerSdkUtil";
    /**
     * Set by init and read by logEvent and by the delayed app-open thread; it stays null until
     * init runs.
     */
    private static Activity _activity;
    
    public static void init(Activity activity) {
        Log.i(TAG, "init");
        _activity = activity;
        
        // 初始化AppsFlyer SDK
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d(TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d(TAG, "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    Log.d(TAG, "attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(TAG, "error onAttributionFailure : " + errorMessage);
            }
        };
        
        // The dev key and listener are registered first, and the collection and debug flags are
        // set before start is called.
        AppsFlyerLib.getInstance().init(AppsFlyerSdkConfig.DEV_KEY, conversionListener, _activity);
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        AppsFlyerLib.getInstance().setCollectAndroidID(false);
        AppsFlyerLib.getInstance().setCollectOaid(false);
        AppsFlyerLib.getInstance().setDebugLog(true);

        AppsFlyerLib.getInstance().start(_activity);
        
        // 延时发送app open event
        sendAppOpen();
    }

    /**
     * Relies on the Activity stored by init; values go to the SDK unchanged.
     */
    public static void logEvent(String eventName, Map<String,Object> eventValues) {
        AppsFlyerLib.getInstance().logEvent(_activity, eventName, eventValues);
    }
    
    private static void sendAppOpen() {
        // A background thread does the waiting so that init returns at once instead of blocking
        // its caller for the delay.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 10000 ms is ten seconds after init. If the thread is interrupted during the
                    // sleep, the event is skipped and only the error is logged.
                    Thread.sleep(10000);
                    Map<String,Object> eventValues = new HashMap<String,Object>();
                    AppsFlyerLib.getInstance().logEvent(_activity, "app open", eventValues);
                    Log.d(TAG, "send app open done");
                } catch (InterruptedException e) {
                    Log.d(TAG, "send app open error : " + e.toString());
                }
            }
        }).start();
    }
}
