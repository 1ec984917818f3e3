package com.sylenix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;



import app.auth.LoginClient;
import app.billing.google.PaymentListener;
import app.billing.google.PaymentManager;

import com.sylenix.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.ConnectServer;

/**
 * The example host: it plays the parts of Android and Unity around the app. It starts the
 * stand-in servers and MainActivity under Robolectric, then runs one command a line from standard
 * input and prints what reaches Unity, the attribution stand-in, the log and the app's broadcasts.
 */
public class Example {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Host.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        private Application app;
        private ActivityController<MainActivity> controller;
        private ConnectServer connect;
        private int logsSeen;
        private int broadcastsSeen;

        @Test
        public void run() throws Exception {
            connect = new ConnectServer();
            System.setProperty("connect.baseUrl", connect.baseUrl());
            app = RuntimeEnvironment.getApplication();
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    throw new SecurityException("exit " + status);
                }
            });
            startProviders(app);
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            settle(500);
            System.out.println("ready");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    command(line.split("\\s+"));
                } catch (Throwable e) {
                    System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
                }
                settle(1000);
            }
            System.setSecurityManager(null);
            connect.stop();
        }

        private void command(String[] w) throws Exception {
            switch (w[0]) {
                case "wait":
                    settle((long) (Double.parseDouble(w[1]) * 1000));
                    return;
                case "network":
                    network("on".equals(w[1]));
                    return;
                case "connect-error":
                    connect.failNext = w[1];
                    return;
                case "user":
                    System.setProperty("signin.user", w[1]);
                    return;
                case "connect-lifetime":
                    connect.tokenLifetime = Long.parseLong(w[1]);
                    return;
                case "result":
                    result(w);
                    return;
                case "activity":
                    activity("run".equals(w[1]));
                    return;
                default:
                    callStatic(w);
            }
        }

        /** Android creates the app's declared content providers when its process starts. */
        @SuppressWarnings("unchecked")
        public static void startProviders(Application app) throws Exception {
            for (android.content.pm.ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider((Class<android.content.ContentProvider>) Class.forName(p.name), p.authority);
            }
        }

        /** Switches the device's network; Android tells the apps by a broadcast. */
        private void network(boolean on) {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        /**
         * An activity the app started hands back its result: "result CODE RESULT_CODE" without data,
         * or with the payment screen's extra "payment STATUS MESSAGE ERROR_CODE".
         */
        private void result(String[] w) throws Exception {
            int requestCode = Integer.parseInt(w[1]);
            Intent data = null;
            if (w.length > 3 && "payment".equals(w[3])) {
                data = new Intent().putExtra("com.ixtefen.pay.android.extras.result",
                        new LoginClient(LoginClient.Status.valueOf(w[4]), w.length > 5 ? w[5] : "", w.length > 6 ? Integer.valueOf(w[6]) : 0, new HashMap<>()));
            }
            if (requestCode == 4658) {
                PaymentManager.getInstance().listeners.add((PaymentListener) (status, e, state) ->
                        System.out.println("payment: " + status + (e != null ? " " + e.getMessage() : "")));
            }
            Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onResult.setAccessible(true);
            onResult.invoke(controller.get(), requestCode, Integer.parseInt(w[2]), data);
        }

        /**
         * The activity the app started last runs ("activity run") or the user backs out of it
         * ("activity back"); its result goes back to the activity that started it.
         */
        private void activity(boolean run) {
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
            if (started == null) {
                System.out.println("no activity was started");
                return;
            }
            System.out.println("activity: " + started.intent.getComponent().getClassName() + (run ? " runs" : " backed out"));
            int resultCode = Activity.RESULT_CANCELED;
            Intent data = null;
            if (run) {
                Activity other = Robolectric.buildActivity(activityClass(started.intent), started.intent).setup().get();
                resultCode = shadowOf(other).getResultCode();
                data = shadowOf(other).getResultIntent();
            }
            shadowOf(controller.get()).receiveResult(started.intent, resultCode, data);
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends Activity> activityClass(Intent intent) {
            try {
                return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        /** "Class method args..." calls a static method of com.sylenix as Unity's CallStatic does. */
        private void callStatic(String[] w) throws Exception {
            Class<?> type = Class.forName("com.sylenix." + w[0]);
            for (Method m : type.getMethods()) {
                Class<?>[] params = m.getParameterTypes();
                boolean mapLast = params.length > 0 && Map.class.isAssignableFrom(params[params.length - 1]);
                if (!m.getName().equals(w[1]) || !Modifier.isStatic(m.getModifiers())
                        || (mapLast ? w.length - 2 < params.length - 1 : w.length - 2 != params.length)) {
                    continue;
                }
                Object[] values = new Object[params.length];
                for (int i = 0; i < params.length; i++) {
                    String arg = i + 2 < w.length ? w[i + 2] : null;
                    if (params[i] == int.class) {
                        values[i] = Integer.parseInt(arg);
                    } else if (params[i] == boolean.class) {
                        values[i] = Boolean.parseBoolean(arg);
                    } else if (Map.class.isAssignableFrom(params[i])) {
                        Map<String, Object> map = new HashMap<>();
                        for (int j = i + 2; j < w.length; j++) {
                            String[] kv = w[j].split("=", 2);
                            map.put(kv[0], kv.length > 1 ? kv[1] : "");
                        }
                        values[i] = map;
                    } else if (params[i] == Activity.class) {
                        values[i] = controller.get();
                    } else {
                        values[i] = arg;
                    }
                }
                try {
                    Object out = m.invoke(null, values);
                    if (m.getReturnType() != void.class) {
                        System.out.println("=> " + out);
                    }
                } catch (java.lang.reflect.InvocationTargetException e) {
                    if (!(e.getCause() instanceof SecurityException) || !"restartApplication".equals(w[1])) {
                        throw e;
                    }
                    restarted();
                }
                return;
            }
            throw new NoSuchMethodException(w[0] + "." + w[1] + " with " + (w.length - 2) + " arguments");
        }

        /** The process ended after starting the launcher activity anew: Android starts it. */
        private void restarted() {
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            System.out.println("process exit; started " + next.getComponent().getClassName() + " flags=0x" + Integer.toHexString(next.getFlags()));
            controller = Robolectric.buildActivity(MainActivity.class, next).setup();
            System.out.println("activity: " + controller.get().getClass().getSimpleName() + " created");
        }

        /** Lets the app's threads and main looper run for a while, printing what came out. */
        private void settle(long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            do {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            } while (System.currentTimeMillis() < end);
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            for (; logsSeen < logs.size(); logsSeen++) {
                ShadowLog.LogItem item = logs.get(logsSeen);
                if (item.type >= Log.INFO && (item.tag.startsWith("SuperFight") || item.tag.equals("GarenaSdk"))) {
                    System.out.println("log: " + item.tag + ": " + item.msg);
                }
            }
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (; broadcastsSeen < sent.size(); broadcastsSeen++) {
                Intent intent = sent.get(broadcastsSeen);
                Bundle extras = intent.getExtras();
                System.out.println("broadcast: " + intent.getAction() + (extras != null ? " " + extras : ""));
            }
        }
    }
}
