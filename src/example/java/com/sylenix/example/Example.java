/*
 * Drives the app under Robolectric as a console: main runs the Host test through JUnit, and
 * Host.run starts the connect server, publishes its base URL as a system property, traps process
 * exit, turns the network on and brings up the declared providers and MainActivity. It then reads
 * commands from standard input. command dispatches each command by its first word, falls through
 * to PushCommands and finally to a reflective static call. After every command, settle runs the
 * main looper and prints new log lines and broadcasts, using the logsSeen and broadcastsSeen
 * counters kept across calls so nothing is printed twice.
 */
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



import app.auth.AppConfig;
import app.auth.Config;
import app.auth.LoginClient;
import app.auth.LoginSession;
import app.auth.SessionHolder;
import app.billing.google.PaymentListener;
import app.billing.google.PaymentManager;

import com.sylenix.MainActivity;
import com.sylenix.GarenaSdkConfig;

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
import org.robolectric.util.ReflectionHelpers;

import server.ConnectServer;

/**
 * The example host: it plays the parts of Android and Unity around the app. It starts the
 * stand-in servers and MainActivity under Robolectric, then runs one command a line from standard
 * input and prints what reaches Unity, the attribution stand-in, the log and the app's broadcasts.
 */
public class Example {
    /**
     * The exit status is 0 only when the single test in Host passed; an exception escaping run
     * makes it 1.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Host.class).wasSuccessful() ? 0 : 1);
    }

    /**
     * Robolectric runs the test in its sandbox, which provides the Android framework and the
     * shadows used throughout; the whole session is this one test method.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        private Application app;
        /**
         * Replaced by restarted after a trapped process exit, so every command reaches the current
         * MainActivity through controller.get().
         */
        private ActivityController<MainActivity> controller;
        private ConnectServer connect;
        /**
         * These are indexes into ShadowLog's list and the app's broadcast list; settle moves them
         * past everything it has examined, so output from one command is never repeated by the
         * next.
         */
        private int logsSeen;
        private int broadcastsSeen;

        @Test
        public void run() throws Exception {
            // The server and the connect.baseUrl property are set up before MainActivity starts,
            // so code that reads the property sees this server's address.
            connect = new ConnectServer();
            System.setProperty("connect.baseUrl", connect.baseUrl());
            app = RuntimeEnvironment.getApplication();
            // Installed before any app code runs, so a System.exit from the app raises
            // SecurityException instead of ending the JVM.
            trapExit();
            network(app, true);
            // Gives the telephony service a device id and operator name that the app can query.
            shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setImei("356938035643809");
            shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setNetworkOperatorName("Example Mobile");
            // Providers come before the activity, as on a real process start where they are
            // created before any activity.
            startProviders(app);
            // setup drives the activity through create, start, postCreate, resume and visible; the
            // 500 ms settle prints startup output before "ready" tells the driver it may send
            // input.
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            settle(500);
            System.out.println("ready");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            // Reads until end of input; lines that are blank or start with # are skipped, so "#
            // step two" is ignored.
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    // Splitting on runs of whitespace turns "wait   2" into [wait, 2].
                    command(line.split("\\s+"));
                } catch (Throwable e) {
                    System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
                }
                // Each command gets a second of looper time before the next line is read.
                settle(1000);
            }
            // Removing the security manager lets main call System.exit normally once input has
            // ended.
            System.setSecurityManager(null);
            connect.stop();
        }

        /**
         * Arguments are read by position without checks, so a line that is too short fails with an
         * index error, which run prints.
         */
        private void command(String[] w) throws Exception {
            switch (w[0]) {
                case "wait":
                    // Seconds may be fractional: "wait 0.5" settles for 500 ms.
                    settle((long) (Double.parseDouble(w[1]) * 1000));
                    return;
                case "network":
                    network(app, "on".equals(w[1]));
                    return;
                case "connect-error":
                    // With "connect-error X" alone, failPath is cleared to null; a third word sets
                    // it.
                    connect.failPath = w.length > 2 ? w[2] : null;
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
                case "wechat": { // open: a WECHAT session opens (as the reopen of a refused WeChat token will) and
                    // reports to Unity; run / back: the user approves or backs out in the WeChat app
                    shadowOf(app.getPackageManager()).installPackage(com.tencent.mm.plugin.base.stub.WXEntryActivity.packageInfo());
                    if ("open".equals(w[1])) {
                        // The private static result reporter is found by reflection and wrapped as
                        // an AuthListener, so the session's callbacks reach it the same way the
                        // app's own sign-in does; a reflective failure becomes
                        // IllegalStateException.
                        Method report = com.sylenix.GarenaSdkUtil.class.getDeclaredMethod("onLoginResult", AppConfig.class, Exception.class);
                        report.setAccessible(true);
                        AppConfig.AuthListener unity = (session, e) -> {
                            try {
                                report.invoke(null, session, e);
                            } catch (ReflectiveOperationException x) {
                                throw new IllegalStateException(x);
                            }
                        };
                        // If the default token store already holds a token for platform 8, open
                        // inspects that token in the background instead of starting a new Session.
                        AppConfig session = new AppConfig(controller.get(), "YOUR_APP_ID", "YOUR_APP_KEY", null, 3, Config.portLogin, 8, null);
                        SessionHolder.openSession(session);
                        // startSession adds the listener, sets state 2 and calls open on the
                        // session.
                        AppConfig.startSession(controller.get(), true, unity, new LoginSession(controller.get(), unity, Config.portLogin, false, ""), session);
                        return;
                    }
                    // For run or back, the request is the activity started last; if none was
                    // started this is null and the next line throws, which run prints.
                    Intent request = shadowOf(app).getNextStartedActivity();
                    System.out.println("activity: " + request.getComponent().flattenToShortString() + ("run".equals(w[1]) ? " runs" : " backed out"));
                    com.tencent.mm.plugin.base.stub.WXEntryActivity wechat = Robolectric.buildActivity(com.tencent.mm.plugin.base.stub.WXEntryActivity.class, request).setup().get();
                    if ("run".equals(w[1])) {
                        wechat.approve();
                    } else {
                        wechat.onBackPressed();
                    }
                    Intent answer = shadowOf(app).getNextStartedActivity();
                    // The answer names an activity-alias; its targetActivity is the class that
                    // handles it, which is then created with the answer intent.
                    String target = app.getPackageManager().getActivityInfo(answer.getComponent(), 0).targetActivity;
                    System.out.println("activity: " + answer.getComponent().flattenToShortString() + " (" + target + ") started by WeChat");
                    Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), answer).setup();
                    return;
                }
                case "connect-guest": // the connect server knows guest UID with PASSWORD (an earlier install registered it)
                    // Usage is "connect-guest UID PASSWORD", where UID is parsed as a long.
                    connect.addGuest(Long.parseLong(w[1]), w[2]);
                    return;
                case "pick-folder": // MigrateGuestActivity starts for the game and the user picks folder DIR in the
                case "pick-cancel": { // system's folder picker (the documents provider over the local files), or backs out
                    // The documents provider is created first so the tree URI handed back can be
                    // resolved.
                    Robolectric.buildContentProvider(storage.FolderDocumentsProvider.class).create(storage.FolderDocumentsProvider.providerInfo());
                    Activity main = controller.get();
                    // The main activity receives the migrate activity's result under request code
                    // 1001.
                    main.startActivityForResult(new Intent(main, com.zalsabex.sdk.account.MigrateGuestActivity.class), 1001);
                    // The main activity's started intent is replayed into a real
                    // MigrateGuestActivity, whose setup starts the folder picker for a result.
                    Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
                    Activity migrate = Robolectric.buildActivity(com.zalsabex.sdk.account.MigrateGuestActivity.class, started).setup().get();
                    Intent picker = shadowOf(migrate).getNextStartedActivityForResult().intent;
                    boolean picked = "pick-folder".equals(w[0]);
                    System.out.println("picker: " + picker.getAction() + (picked ? " picked " + w[1] : " backed out"));
                    // A pick returns the directory's tree URI with read, write, persistable and
                    // prefix grants; a cancel returns no data. For "pick-folder saves", the tree
                    // covers the absolute path of ./saves.
                    shadowOf(migrate).receiveResult(picker, picked ? Activity.RESULT_OK : Activity.RESULT_CANCELED, picked ? new Intent()
                            .setData(storage.FolderDocumentsProvider.treeUri(new java.io.File(w[1]).getAbsoluteFile()))
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION) : null);
                    Intent result = shadowOf(migrate).getResultIntent();
                    System.out.println("activity: MigrateGuestActivity result " + shadowOf(migrate).getResultCode() + " " + (result != null ? result.getExtras() : null));
                    // The migrate activity's code and intent are forwarded to the main activity
                    // under the request it started.
                    shadowOf(main).receiveResult(started, shadowOf(migrate).getResultCode(), result);
                    return;
                }
                case "bind-authenticator": { // the system finds the account authenticator in the manifest and binds it
                    Intent bind = new Intent("android.accounts.AccountAuthenticator").setPackage(app.getPackageName());
                    // GET_META_DATA is needed so that loadXmlMetaData can find the authenticator
                    // XML referenced in the manifest.
                    android.content.pm.ServiceInfo info = app.getPackageManager().resolveService(bind, android.content.pm.PackageManager.GET_META_DATA).serviceInfo;
                    android.content.res.XmlResourceParser xml = info.loadXmlMetaData(app.getPackageManager(), "android.accounts.AccountAuthenticator");
                    // Skips to the first start tag, the authenticator element, whose
                    // android:accountType attribute is read next.
                    while (xml.next() != android.content.res.XmlResourceParser.START_TAG) {
                    }
                    String type = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType");
                    bind.setComponent(new android.content.ComponentName(info.packageName, info.name));
                    // The service is created as the system would create it, and its onBind binder
                    // is what an AccountManager client would talk to; the printout shows its
                    // interface descriptor and any accounts already stored for the type.
                    android.os.IBinder binder = Robolectric.buildService(Class.forName(info.name).asSubclass(android.app.Service.class), bind).create().get().onBind(bind);
                    System.out.println("authenticator: " + info.name + " type=" + type + " binder=" + binder.getInterfaceDescriptor()
                            + " accounts=" + java.util.Arrays.toString(android.accounts.AccountManager.get(app).getAccountsByType(type)));
                    return;
                }
                default:
                    // Unknown first words go to PushCommands; if it declines them, the words are
                    // taken as a static call.
                    if (!PushCommands.handle(app, w)) {
                        callStatic(w);
                    }
            }
        }

        /** Android creates the app's declared content providers when its process starts. */
        @SuppressWarnings("unchecked")
        public static void startProviders(Application app) throws Exception {
            // GET_PROVIDERS fills providers from the manifest; each class is loaded by name and
            // set up under its declared authority.
            for (android.content.pm.ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider((Class<android.content.ContentProvider>) Class.forName(p.name), p.authority);
            }
        }

        /** A process exit throws SecurityException instead, so the host sees what happened before it. */
        public static void trapExit() {
            // The empty checkPermission allows every other check, so only process exit is blocked.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    // The status goes into the message, so System.exit(0) throws "exit 0";
                    // callStatic accepts this only for restartApplication.
                    throw new SecurityException("exit " + status);
                }
            });
        }

        /** Switches the device's network; Android tells the apps by a broadcast. */
        public static void network(Application app, boolean on) {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // One connected Wi-Fi NetworkInfo serves as the active network; mTypeName is set by
            // reflection so that its type name reads WIFI.
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
            // Off means no active network at all, so getActiveNetworkInfo returns null.
            shadowOf(cm).setActiveNetworkInfo(on ? wifi : null);
            // The per-type info for mobile and Wi-Fi follows the same on or off state.
            for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
                shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        type, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
            }
            // The shadow records this broadcast, so it shows up in the next settle output.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        /**
         * An activity the app started hands back its result: "result CODE RESULT_CODE" without data,
         * or with the payment screen's extra "payment STATUS MESSAGE ERROR_CODE".
         */
        private void result(String[] w) throws Exception {
            // For "result 7 -1 payment S msg 3", the data holds a LoginClient with status S,
            // message msg and code 3; a missing message or code defaults to "" and 0, and a status
            // name that is not a Status constant makes valueOf throw.
            int requestCode = Integer.parseInt(w[1]);
            Intent data = null;
            if (w.length > 3 && "payment".equals(w[3])) {
                data = new Intent().putExtra("com.ixtefen.pay.android.extras.result",
                        new LoginClient(LoginClient.Status.valueOf(w[4]), w.length > 5 ? w[5] : "", w.length > 6 ? Integer.valueOf(w[6]) : 0, new HashMap<>()));
            }
            // The listener is added before onActivityResult runs, so the payment outcome that the
            // call causes is printed.
            if (requestCode == GarenaSdkConfig.PAYMENT_REQUEST_ID) {
                PaymentManager.getInstance().listeners.add((PaymentListener) (status, e, state) ->
                        System.out.println("payment: " + status + (e != null ? " " + e.getMessage() : "")));
            }
            // onActivityResult is protected, so it is invoked reflectively on the current
            // MainActivity instead of going through Robolectric's result routing.
            Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onResult.setAccessible(true);
            onResult.invoke(controller.get(), requestCode, Integer.parseInt(w[2]), data);
        }

        /**
         * The activity the app started last runs ("activity run") or the user backs out of it
         * ("activity back"); its result goes back to the activity that started it.
         */
        private void activity(boolean run) {
            // Takes the oldest start-for-result of the main activity not yet consumed, so each one
            // is handed back at most once.
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
            if (started == null) {
                System.out.println("no activity was started");
                return;
            }
            System.out.println("activity: " + started.intent.getComponent().getClassName() + (run ? " runs" : " backed out"));
            int resultCode = Activity.RESULT_CANCELED;
            Intent data = null;
            if (run) {
                // Running means creating the activity through setup and taking whatever result it
                // set there; an activity that set none gives RESULT_CANCELED and null data.
                Activity other = Robolectric.buildActivity(activityClass(started.intent), started.intent).setup().get();
                resultCode = shadowOf(other).getResultCode();
                data = shadowOf(other).getResultIntent();
            }
            // receiveResult matches the intent to its request code, so the main activity's
            // onActivityResult sees the code it used.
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
            // "Foo bar 3 true" looks up com.sylenix.Foo and a public static method bar whose
            // parameter count matches the two words.
            Class<?> type = Class.forName("com.sylenix." + w[0]);
            for (Method m : type.getMethods()) {
                Class<?>[] params = m.getParameterTypes();
                // A trailing Map parameter takes every remaining word, so such a method matches
                // when at least params-1 words follow; other methods need an exact count.
                boolean mapLast = params.length > 0 && Map.class.isAssignableFrom(params[params.length - 1]);
                if (!m.getName().equals(w[1]) || !Modifier.isStatic(m.getModifiers())
                        || (mapLast ? w.length - 2 < params.length - 1 : w.length - 2 != params.length)) {
                    continue;
                }
                Object[] values = new Object[params.length];
                for (int i = 0; i < params.length; i++) {
                    // A missing word is null; an int parameter then throws NumberFormatException
                    // and a boolean reads false.
                    String arg = i + 2 < w.length ? w[i + 2] : null;
                    if (params[i] == int.class) {
                        values[i] = Integer.parseInt(arg);
                    } else if (params[i] == boolean.class) {
                        values[i] = Boolean.parseBoolean(arg);
                    } else if (Map.class.isAssignableFrom(params[i])) {
                        Map<String, Object> map = new HashMap<>();
                        // The map takes all words from its position on, split at the first '='
                        // only: "a=1 b=x=y c" gives {a=1, b=x=y, c=}.
                        for (int j = i + 2; j < w.length; j++) {
                            String[] kv = w[j].split("=", 2);
                            map.put(kv[0], kv.length > 1 ? kv[1] : "");
                        }
                        values[i] = map;
                    } else if (params[i] == Activity.class) {
                        // An Activity parameter is filled with the current MainActivity, yet it
                        // still counts toward the number of words matched, so a placeholder word
                        // must stand in its position.
                        values[i] = controller.get();
                    } else {
                        values[i] = arg;
                    }
                }
                try {
                    // The first matching method in getMethods order is the one called.
                    Object out = m.invoke(null, values);
                    if (m.getReturnType() != void.class) {
                        System.out.println("=> " + out);
                    }
                } catch (java.lang.reflect.InvocationTargetException e) {
                    // Only restartApplication may end in the trapped exit; any other exception, or
                    // a SecurityException from another method, is rethrown to run.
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
            // Prints the launcher intent's flags in hex, for example 0x10008000.
            System.out.println("process exit; started " + next.getComponent().getClassName() + " flags=0x" + Integer.toHexString(next.getFlags()));
            // The new controller replaces the old one, so later commands act on the restarted
            // activity.
            controller = Robolectric.buildActivity(MainActivity.class, next).setup();
            System.out.println("activity: " + controller.get().getClass().getSimpleName() + " created");
        }

        /** Lets the app's threads and main looper run for a while, printing what came out. */
        private void settle(long millis) throws InterruptedException {
            // The loop runs at least once, so settle(0) still idles the looper; the 20 ms sleeps
            // let background threads post their work.
            long end = System.currentTimeMillis() + millis;
            do {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            } while (System.currentTimeMillis() < end);
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            // logsSeen moves past every entry, whether printed or filtered out, so each log is
            // examined only once.
            for (; logsSeen < logs.size(); logsSeen++) {
                ShadowLog.LogItem item = logs.get(logsSeen);
                if (item.type >= Log.INFO && (item.tag.startsWith("SuperFight") || item.tag.equals("GarenaSdk"))) {
                    System.out.println("log: " + item.tag + ": " + item.msg);
                }
            }
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // Each broadcast the app has sent since the last settle is printed with its extras
            // bundle, if any.
            for (; broadcastsSeen < sent.size(); broadcastsSeen++) {
                Intent intent = sent.get(broadcastsSeen);
                Bundle extras = intent.getExtras();
                System.out.println("broadcast: " + intent.getAction() + (extras != null ? " " + extras : ""));
            }
        }
    }
}
