/*
 * A bound Android service that sets up the push client in onCreate and serves requests from other
 * processes through a Messenger. onCreate fills the static context, event bus and manager,
 * registers response handlers by packet code, loads or derives a persistent device id, replaces
 * any old connection and then either schedules a connect or waits for a network. IncomingHandler
 * answers status, ping and stop requests, replying to each sender's replyTo. onDestroy unregisters
 * both receivers and ends the process.
 */
package push.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.push.connect.service.connection.PushConnection;
import app.push.connect.service.connection.PushManager;
import app.dispatch.EventBus;
import app.push.handler.PushMsgHandler;
import app.push.handler.GPidResponseHandler;
import app.push.handler.RegionResponseHandler;
import app.net.socket.NetworkThread;
import app.net.socket.RequestRegistry;
import push.gpns.GpnsUtils;

import java.util.UUID;

public abstract class PushService extends Service {
    public static Context appContext;
    public static EventBus eventBus;
    public static PushManager pushManager;
    /**
     * Clients reach IncomingHandler through the binder that this Messenger returns from onBind.
     */
    public final Messenger messenger = new Messenger(new IncomingHandler());

    public class IncomingHandler extends Handler {
        public IncomingHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            Messenger replyTo;
            Message reply;
            // Code 0 gets a status bundle under reply code 1, 9991 an empty reply with code 2, and
            // 9993 stops pushing and then replies with code 3; 9992 and any other code get no
            // reply.
            switch (message.what) {
                case 0:
                    Bundle bundle = new Bundle();
                    bundle.putString("REGISTRATION_ID", String.valueOf(GpnsUtils.getConnectionId()));
                    bundle.putInt("key_service_version", 4);
                    // Reports the static flag that DefaultPushService sets in onStartCommand and
                    // clears in onDestroy.
                    bundle.putBoolean("key_is_running", DefaultPushService.running);
                    reply = Message.obtain(null, 1, bundle);
                    StringBuilder builder = new StringBuilder("generate the reply ");
                    builder.append(message.replyTo);
                    builder.append("  device:");
                    builder.append(GpnsUtils.getConnectionId());
                    builder.toString();
                    replyTo = message.replyTo;
                    break;
                case 9991:
                    reply = Message.obtain(null, 2);
                    replyTo = message.replyTo;
                    break;
                case 9992:
                    return;
                case 9993:
                    PushService.this.stopPushing();
                    reply = Message.obtain(null, 3);
                    replyTo = message.replyTo;
                    break;
                default:
                    return;
            }
            try {
                // A RemoteException means the client has gone, so the reply is dropped.
                replyTo.send(reply);
            } catch (RemoteException unused) {
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getPackageName();
        appContext = this;
        eventBus = new EventBus();
        pushManager = new PushManager(appContext);
        // onCreate works only when the concrete service is DefaultPushService, since this cast
        // fails for any other subclass.
        DefaultPushService defaultPushService = (DefaultPushService) this;
        // Clears before registering, so recreating the service in the same process does not keep
        // earlier handlers; codes 20, 17 and 18 map to the region, id and push-message handlers.
        RequestRegistry.handlers.clear();
        RequestRegistry.handlers.put(20, new RegionResponseHandler());
        RequestRegistry.handlers.put(17, new GPidResponseHandler());
        RequestRegistry.handlers.put(18, new PushMsgHandler());
        Context context = appContext;
        String storedId = "";
        long deviceId = context.getSharedPreferences("SERVICE_PREF", Context.MODE_PRIVATE).getLong("DEVICE_ID", -1);
        if (deviceId > 0) {
            storedId = String.valueOf(deviceId);
        }
        // When no positive id is stored, storedId stays empty and parsing fails, so deviceId
        // becomes 0 and the derivation below runs.
        try {
            deviceId = Long.parseLong(storedId);
        } catch (NumberFormatException unused) {
            deviceId = 0;
        }
        // No stored device id: derive one from the Android id and the phone's device id, then store it.
        if (deviceId <= 0) {
            String phoneId = "";
            String androidId;
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception unused2) {
                androidId = "";
            }
            boolean canReadPhoneState = false;
            // The phone's device id is read only with READ_PHONE_STATE granted; without it, or if
            // the read throws, phoneId stays empty.
            if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                canReadPhoneState = true;
            }
            if (canReadPhoneState) {
                try {
                    phoneId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                } catch (Exception unused3) {
                }
            }
            // An empty Android id is replaced by a random UUID hash. For example, hashes of 10 for
            // the Android id and 3 for the phone id give 10 * 31 + 3 = 313.
            long androidIdHash = (TextUtils.isEmpty(androidId) ? UUID.randomUUID().hashCode() : GpnsUtils.hashString(androidId)) * 31;
            if (TextUtils.isEmpty(phoneId)) {
                deviceId = UUID.randomUUID().hashCode();
            } else {
                deviceId = GpnsUtils.hashString(phoneId);
            }
            // The result is stored, so a positive id is reused on later starts and any random part
            // is drawn only once.
            deviceId = Math.abs(androidIdHash + deviceId);
            SharedPreferences.Editor edit = context.getSharedPreferences("SERVICE_PREF", Context.MODE_PRIVATE).edit();
            edit.putLong("DEVICE_ID", deviceId);
            edit.commit();
        }
        defaultPushService.deviceId = deviceId;
        // The static connection can outlive a service instance within the process, so an old one
        // is detached and its network thread stopped before being replaced.
        PushConnection pushConnection = DefaultPushService.connection;
        if (pushConnection != null) {
            eventBus.listeners.clear();
            pushConnection.callbacks = null;
            NetworkThread networkThread = pushConnection.networkThread;
            if (networkThread != null) {
                networkThread.quit();
            }
        }
        DefaultPushService.connection = new PushConnection(appContext);
        if (GpnsUtils.isNetworkConnected(appContext)) {
            // With a network, the first connect is scheduled after 10000 ms; without one, the
            // manager waits for connectivity.
            DefaultPushService.connection.scheduleConnect(10000);
        } else {
            pushManager.waitForNetwork();
        }
        CommandReceiver commandReceiver = new CommandReceiver(defaultPushService);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixtefen.android.gpns.local");
        // The receiver is kept on the manager so onDestroy can unregister it.
        pushManager.context.registerReceiver(commandReceiver, intentFilter);
        pushManager.commandReceiver = commandReceiver;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The other receiver is unregistered only if it was registered; the flag is then cleared
        // either way.
        if (pushManager.registered) {
            pushManager.context.unregisterReceiver(pushManager.receiver);
        }
        pushManager.registered = false;
        BroadcastReceiver broadcastReceiver = pushManager.commandReceiver;
        if (broadcastReceiver != null) {
            pushManager.context.unregisterReceiver(broadcastReceiver);
        }
        getPackageName();
        // Ends the whole process, which also drops every static field set in onCreate.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.messenger.getBinder();
    }

    public abstract void stopPushing();
}
