/*
 * Concrete push service that keeps the shared connection and a running flag in static fields,
 * which PushService.onCreate and its message handler read and write. onStartCommand marks it
 * running, stopPushing cancels the scheduled alarms and then stops the service, and onDestroy
 * detaches listeners, quits the network thread and clears the shared state.
 */
package push.service;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import app.push.connect.service.connection.PushConnection;
import app.net.socket.NetworkThread;
import push.gpns.GpnsUtils;

public class DefaultPushService extends PushService {
    public static PushConnection connection;
    public static boolean running;
    public long deviceId = -1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void stopPushing() {
        // Needs the connection that onCreate sets, so this runs only while the service is alive.
        PushConnection pushConnection = connection;
        GpnsUtils.cancelAlarmZero(pushConnection.context);
        GpnsUtils.cancelAlarmOne(pushConnection.context);
        Context context = pushConnection.context;
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(GpnsUtils.createAlarmIntent(context, 2));
        // stopSelf leads on to onDestroy, where the connection is torn down.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PushConnection pushConnection = connection;
        eventBus.listeners.clear();
        pushConnection.callbacks = null;
        NetworkThread networkThread = pushConnection.networkThread;
        if (networkThread != null) {
            networkThread.quit();
        }
        connection = null;
        running = false;
    }
}
