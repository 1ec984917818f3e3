/*
 * Defers the push connection until the device is online. waitForNetwork registers a connectivity
 * receiver once, and the registered flag prevents a second registration. A broadcast that finds
 * the network connected unregisters the receiver and asks the service's current connection to
 * start at once.
 */
package app.push.connect.service.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import push.gpns.GpnsUtils;
import push.service.DefaultPushService;

/** Holds the service's receivers; while offline it waits for connectivity and then starts the connection. */
public class PushManager {
    public final Context context;
    public BroadcastReceiver commandReceiver;
    public boolean registered;
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            PushConnection connection = DefaultPushService.connection;
            // Broadcasts that arrive while still offline leave the receiver registered; a null
            // connection at that moment still unregisters it.
            if (registered && GpnsUtils.isNetworkConnected(context)) {
                context.unregisterReceiver(this);
                registered = false;
                if (connection != null) {
                    connection.scheduleConnect(0);
                }
            }
        }
    };

    public PushManager(Context context) {
        this.context = context;
    }

    /** Offline: waits for the network to come back. */
    public void waitForNetwork() {
        if (!registered) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }
}
