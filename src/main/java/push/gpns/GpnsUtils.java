/*
 * Collects static helpers for a push-notification client: a lock-guarded PushRegistry singleton,
 * signed device registration over HTTP, alarm scheduling and cancelling through broadcast
 * PendingIntents, and JSON files kept in an "instrument" cache directory. createAlarmIntent is
 * shared by the schedule and cancel methods, so an alarm is cancelled only through the same
 * request code it was set with: 2 for scheduleAlarm, 0 and 1 for the cancel methods. The three
 * file helpers resolve names against getInstrumentDir and give up when it cannot be created.
 * registerDevice builds a form body with appendParam, signs it with HMAC-SHA256 and reports
 * success only for an HTTP 200 reply whose result is 0.
 */
package push.gpns;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import app.fb.GraphRequest;
import d.e.k0.b0;
import d.e.m;
import app.fb.internal.StreamUtils;
import app.fb.registry.PushRegistry;
import app.config.DebugFlags;
import app.prefs.PrefsStore;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GpnsUtils {

    /**
     * Cached registry returned by getInstance; being public, it can be read or replaced without
     * taking the class lock.
     */
    public static PushRegistry instance;

    public static PushRegistry getInstance(Context context) {

        // Locking on the class object makes the null check and the construction one step, so
        // concurrent first calls build a single registry.
        synchronized (GpnsUtils.class) {

            // A null context falls back to m.i after b0.e(); if that is also null the method
            // returns null and leaves the cache untouched.
            if (context == null) {
                b0.e();
                context = m.i;
            }
            if (context == null) {
                return null;
            }
            // The context and m.c are used only on the first build; later calls return the cached
            // registry whatever context they pass.
            if (instance == null) {
                b0.e();
                String applicationId = m.c;
                instance = new PushRegistry(context, applicationId);
            }
            return instance;
        }
    }

    public static long getConnectionId() {
        // Returns -1 when no CONNECTION_ID has been stored.
        return PrefsStore.getInstance().prefs.getLong("CONNECTION_ID", -1L);
    }

    public static String getResourceName(Resources resources, int resId) {
        if (resources == null) {
            return "#" + Integer.toHexString(resId);
        }

        String packageName = "";
        String type = "";

        // resources outside the app's own package (0x7F) are qualified with their package name
        if ((resId >>> 24 & 0xFF) != 0x7F) {
            packageName = resources.getResourcePackageName(resId);
            type = ":";
        }
        String typeName = resources.getResourceTypeName(resId);
        String entryName = resources.getResourceEntryName(resId);

        return "@" + packageName + type + typeName + "/" + entryName;
    }

    /**
     * Returns the "instrument" subdirectory of the cache dir, creating it and any parents on first
     * use, or null when it cannot be made.
     */
    public static File getInstrumentDir() {
        b0.e();
        File file = new File(m.i.getCacheDir(), "instrument");

        // mkdirs returns false for a directory that already exists, so the exists check keeps an
        // existing directory from being treated as a failure.
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return null;
            }
        }

        return file;
    }

    /**
     * Posts the whole array, serialized as one JSON string under key, to "<m.c>/instruments"
     * asynchronously. An empty array or a failure building the body sends nothing, and the
     * callback is then never called.
     */
    public static void uploadInstruments(String key, JSONArray sessions, GraphRequest.Callback callback) {
        if (sessions.length() == 0) {
            return;
        }

        JSONObject body = new JSONObject();
        try {
            body.put(key, sessions.toString());
        }
        catch (JSONException e) {
            return;
        }

        b0.e();
        String url = String.format("%s/instruments", m.c);
        GraphRequest request = GraphRequest.newPostRequest(null, url, body, callback);
        request.executeAsync();
    }

    /**
     * Returns true only when the server replies HTTP 200 with JSON whose "result" is 0; any other
     * status, or a reply without result, gives false. I/O errors and malformed reply JSON
     * propagate as IOException or JSONException.
     */
    public static boolean registerDevice(String appId, String secretKey, String userId, String deviceToken, int notifyType, String channelId)
        throws IOException, JSONException
    {
        //********************************************************************************************
        //*** create signed request
        //********************************************************************************************
        String nonce = UUID.randomUUID().toString().replace("-", "");
        // A UUID without its four dashes is 32 hex characters; the check caps the nonce at that
        // length.
        if (nonce.length() > 32) {
            nonce = nonce.substring(0,32);
        }
        // Unix time in whole seconds, e.g. 1234567890123 ms becomes "1234567890".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

        //hex encode the device token
        String tokenHex = null;
        // Each UTF-8 byte of the token becomes two lowercase hex digits, e.g. "Ab" gives "4162"; a
        // null deviceToken throws NullPointerException here.
        byte[] deviceTokenBytes = deviceToken.getBytes("UTF-8");
        {
            if (deviceTokenBytes != null) {
                StringBuilder sb = new StringBuilder(2 * deviceTokenBytes.length);
                for (byte b : deviceTokenBytes){
                    String hexValue = Integer.toString( b & 0xFF, 16);
                    // Pads values below 0x10, e.g. byte 0x0A turns "a" into "0a", keeping exactly
                    // two digits per byte.
                    if (hexValue.length() == 1){
                        hexValue = "0" + hexValue;
                    }
                    sb.append(hexValue);
                }
                tokenHex = sb.toString();
            }
        }

        String notifyTypeString = String.valueOf(notifyType);

        // The same string is both signed and sent, so this parameter order is part of the
        // signature; only "account", marked last, has no trailing "&", e.g.
        // "app_id=12&nonce=...&account=u1".
        StringBuilder sb = new StringBuilder();
        appendParam(sb, "app_id", appId, false);
        appendParam(sb, "nonce", nonce, false);
        appendParam(sb, "timestamp", timestamp, false);
        appendParam(sb, "device_type", "2", false);
        appendParam(sb, "device_id", channelId, false);
        appendParam(sb, "notify_type", notifyTypeString, false);
        appendParam(sb, "notify_token", tokenHex, false);
        appendParam(sb, "account", userId, true);

        //********************************************************************************************
        //*** connect to server and register device
        //*** write with utf-8 encoding
        //********************************************************************************************
        String baseUrl = DebugFlags.useTestServer ? "https://test.push-server.example" : "https://push-server.example";
        String targetUrl = baseUrl + "/api/device/register";
        URL url = new URL(targetUrl);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();

        connection.setConnectTimeout(60000);
        connection.setReadTimeout(60000);
        // Redirects are not followed, so a 3xx reply is handled like any non-200 status and yields
        // false.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setDoOutput(true);

        // Method, full URL and encoded body joined by "|", e.g.
        // "POST|<baseUrl>/api/device/register|app_id=12&...".
        String signString = "POST|" + targetUrl + "|" + sb.toString();

        //Get Signature
        String signature = null;
        {
            // The 32-byte MAC keyed with the UTF-8 secret becomes 64 lowercase hex characters,
            // padded per byte as for the token.
            try {
                SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes("UTF-8"), "HMACSHA256");
                Mac mac = Mac.getInstance("HMACSHA256");
                mac.init(keySpec);
                byte[] result = mac.doFinal(signString.getBytes("UTF-8"));
                StringBuilder signatureHex = new StringBuilder();

                for (byte b : result) {
                    String hex = Integer.toHexString(b & 0xFF);
                    if (hex.length() == 1) {
                        signatureHex.append('0');
                    }
                    signatureHex.append(hex);
                }

                signature = signatureHex.toString();
            } catch (UnsupportedEncodingException | InvalidKeyException | NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        connection.setRequestProperty("Authorization", "Signature " + signature);

        // Opening the output stream starts the request, so every request property, Authorization
        // included, has to be set before this line.
        OutputStream outputStream = connection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
        writer.write(sb.toString());
        writer.flush();
        writer.close();
        outputStream.close();

        JSONObject response = null;

        // Only a 200 reply body is read and parsed; other codes leave response null and lead to
        // false.
        int responseCode = connection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            InputStream input = connection.getInputStream();
            // The reader uses the platform default charset, and readLine drops line breaks, so a
            // multi-line body is joined into one string before parsing.
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            reader.close();
            if (DebugFlags.loggingEnabled) {
                Log.d("beepost-gpns", "remote response: " + builder);
            }

            response = new JSONObject(builder.toString());
        }

        // a result of 0 means success
        int resultCode = -1;
        // A missing "result" keeps -1 and counts as failure; a non-integer value makes getInt
        // throw JSONException.
        if (response != null && response.has("result")) {
            resultCode = response.getInt("result");
        }

        if (resultCode == 0) {
            if (DebugFlags.loggingEnabled) {
                Log.i("beepost-gpns", "push token registration completed");
            }
            return true;
        } else {
            if (DebugFlags.loggingEnabled) {
                Log.i("beepost-gpns", "push token registration failed");
            }
            return false;
        }
    }

    /**
     * Both key and value are URL-encoded as UTF-8, e.g. ("account", "a b", true) appends
     * "account=a+b". An empty key appends nothing, not even "&", and a null or empty value gives
     * "key=".
     */
    public static void appendParam(StringBuilder sb, String key, String value, boolean lastOne) throws UnsupportedEncodingException {
        if (!TextUtils.isEmpty(key)) {
            String param = URLEncoder.encode(key, "UTF-8");
            sb.append(param);
            sb.append("=");
            param = (!TextUtils.isEmpty(value)) ? URLEncoder.encode(value, "UTF-8") : "";
            sb.append(param);

            if (!lastOne) {
                sb.append("&");
            }
        }
    }

    /**
     * Cancels the request-code-1 PendingIntent; the action must match too, so getAppId has to
     * return the same value as when the alarm was set.
     */
    public static void cancelAlarmOne(Context context) {
        int alarmType = 1;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createAlarmIntent(context, alarmType);
        am.cancel(pendingIntent);
    }

    /**
     * Same as cancelAlarmOne, for request code 0.
     */
    public static void cancelAlarmZero(Context context) {
        int alarmType = 0;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createAlarmIntent(context, alarmType);
        am.cancel(pendingIntent);
    }

    /**
     * False when the directory cannot be made, the name is null, or File.delete fails, which
     * includes a file that does not exist.
     */
    public static boolean deleteInstrumentFile(String filename) {
        File file = getInstrumentDir();
        if (file == null || filename == null) {
            return false;
        }

        return new File(file, filename).delete();
    }

    /**
     * Returns the integer meta-data entry as decimal text, or "" without a metaData bundle or on
     * any exception; a missing key gives "0", since Bundle.getInt defaults to 0.
     */
    public static String getAppId(Context context) {
        try {
            android.content.pm.PackageManager pm = context.getPackageManager();
            android.content.pm.ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                return Integer.valueOf(bundle.getInt("com.ixtefen.sdk.push.applicationId")).toString();
            }
        } catch (Exception e) {
            //no op
        }
        return "";
    }

    /**
     * Each signing certificate is hashed with SHA-1 and Base64-encoded; digest() resets the
     * MessageDigest, so each entry covers one signature alone. Base64.DEFAULT ends each
     * 28-character entry with a newline, and entries are joined with ":".
     */
    public static String getSignatureHash(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;

            StringBuilder sb = new StringBuilder();
            MessageDigest sha = MessageDigest.getInstance("SHA1");

            for (Signature sig : signatures) {
                sha.update(sig.toByteArray());
                sb.append(Base64.encodeToString(sha.digest(), Base64.DEFAULT));
                sb.append(":");
            }
            // Drops the colon after the last entry; skipped when there were no signatures.
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }
            return sb.toString();

        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Multiplies by 31 and adds each UTF-16 char, like String.hashCode but in 64 bits from a fixed
     * nonzero seed, wrapping silently on overflow. The empty string returns the seed, and a null
     * str throws NullPointerException.
     */
    public static long hashString(String str) {
        int len = str.length();
        long h;
        h = 1125899906842573L;

        for (int i = 0; i < len; i++) {
            h = (h * 31) + str.charAt(i);
        }

        return h;
    }

    /**
     * The request code equals alarmType, so types 0, 1 and 2 get separate PendingIntents, and
     * FLAG_UPDATE_CURRENT replaces the extras of an existing one. The receiver reads the type from
     * the bundle under DATA_BUNDLE; the action carries getAppId, so different app ids get distinct
     * intents.
     */
    public static PendingIntent createAlarmIntent(Context context, int alarmType) {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_ALARM_TYPE", alarmType);
        final Intent alarmIntent = new Intent("com.ixtefen.android.gpns.ALARM_ACTION" + getAppId(context));
        alarmIntent.putExtra("DATA_BUNDLE", bundle);
        return PendingIntent.getBroadcast(context, alarmType, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * True when the mobile or Wi-Fi network reports CONNECTED; other transports, such as Ethernet,
     * count as not connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }

        if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }

    /**
     * Expects "host:port", e.g. "relay.example:10086" gives ("relay.example", 10086). Without a colon
     * this throws ArrayIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException.
     */
    public static Pair<String, Integer> parseHostAndPort(String address) {
        // split keeps parts past the second, which are ignored, e.g. "a:1:2" gives ("a", 1).
        String[] split = address.split(":");

        String host = split[0];

        int port = Integer.parseInt(split[1]);

        return new Pair<>(host, port);
    }

    /**
     * Returns null when the directory or name is missing, or on any read or parse failure, a
     * missing file included; with deleteOnFail the failing file is deleted first.
     */
    public static JSONObject readJsonFile(String filename, boolean deleteOnFail) {
        File file = getInstrumentDir();
        if (file == null || filename == null) {
            return null;
        }

        File target = new File(file, filename);
        try {
            String json = StreamUtils.readStream(new FileInputStream(target));
            return new JSONObject(json);
        }
        catch (Exception e) {
            if (deleteOnFail) {
                deleteInstrumentFile(filename);
            }
        }
        return null;
    }

    /**
     * One-shot alarm that wakes the device intervalMillis from now on the elapsed-time clock;
     * setting it again replaces the pending one because the PendingIntent matches.
     */
    public static void scheduleAlarm(Context context, int intervalMillis) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createAlarmIntent(context, 2);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + intervalMillis, pendingIntent);
    }

    /**
     * Overwrites the file with content in the platform default charset; null arguments or a
     * missing directory skip the write, and write errors are swallowed, so callers get no sign of
     * failure.
     */
    public static void writeInstrumentFile(String filename, String content) {
        File file = getInstrumentDir();
        if (file == null || filename == null || content == null) {
            return;
        }

        File outFile = new File(file, filename);
        try (FileOutputStream fos = new FileOutputStream(outFile)) {
            fos.write(content.getBytes());
        }
        catch (Exception e) {
            // ignore
        }
    }
}
