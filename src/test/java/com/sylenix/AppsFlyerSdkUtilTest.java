/*
 * Checks three things: app start initialises AppsFlyerLib with AppsFlyerSdkConfig.DEV_KEY and then
 * starts it, AppsFlyerSdkUtil.logEvent passes the event name and values through unchanged, and an
 * app-open event for this activity is logged at least ten seconds after start.
 */
package com.sylenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerSdkUtilTest extends AppHost {

    /** An app-open event that this test's activity logged at least ten seconds after it was created. */
    private boolean appOpenFrom(Object activity) {
        for (Object[] event : AppsFlyerLib.getInstance().events) {
            // Each event is read as name, values, activity and time in ms. The activity is
            // compared by identity, and the time is measured from startedAt.
            if ("app open".equals(event[0]) && event[2] == activity && (long) event[3] - startedAt >= 10000) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initStartsWithTheDevKeyAndSendsAppOpenTenSecondsLater() throws Exception {
        List<String> records = AppsFlyerLib.getInstance().records;
        // lastIndexOf picks the latest init, so the start looked for must come after this app's
        // own init.
        int init = records.lastIndexOf("init " + AppsFlyerSdkConfig.DEV_KEY);
        assertTrue(init >= 0 && records.subList(init, records.size()).contains("start"));

        AppsFlyerSdkUtil.logEvent("purchase", Collections.singletonMap("price", (Object) 9));
        Object[] logged = AppsFlyerLib.getInstance().events.get(AppsFlyerLib.getInstance().events.size() - 1);
        assertEquals("purchase", logged[0]);
        assertEquals(9, ((java.util.Map<?, ?>) logged[1]).get("price"));

        MainActivity activity = controller.get();
        // The wait can use more than ten seconds of await's 15 s budget.
        await(() -> appOpenFrom(activity));
    }
}
