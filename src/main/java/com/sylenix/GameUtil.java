/*
 * Static helpers for a game shell: reading and copying APK assets, clipboard writes, cellular
 * network binding, device and network details, manifest meta-data, and restarting the app. Every
 * helper except getAndroidSdkInt reads the Activity that init stores, so init must be called
 * first. The asset helpers share one pattern: open, read in 10240-byte chunks, and close their
 * streams in finally. Failures are handled per method. Some helpers turn errors into "" or false,
 * some log them, and some let IOException reach the caller.
 */
package com.sylenix;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public final class GameUtil {
    private static final String TAG = "SuperFight:GameUtil";
    /**
     * Shared by all helpers below; null until init is called.
     */
    private static Activity _activity;
    
    public static void init(Activity activity) {
        Log.i(TAG, "init");
        _activity = activity;
    }

    /**
     * Existence is tested by actually opening the asset. A successful open means it exists, and
     * any IOException means it does not. The stream is closed in finally either way.
     */
    public static boolean checkAssetExists(String path) {
        InputStream is = null;
        try {
            is = _activity.getAssets().open(path);
            return true;
        } catch (final IOException ignored) {
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (final IOException ignored) {
                    // Continue without closing.
                }
            }
        }
    }
    
    /**
     * Creates or overwrites targetPath with the asset's bytes. Any IOException reaches the caller
     * after the streams are closed.
     */
    public static void copyAsset(String assetPath, String targetPath) throws IOException {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try{
            inputStream = _activity.getAssets().open(assetPath);
            outputStream = new FileOutputStream(targetPath);

            // Copies chunk by chunk until read returns -1. A 25000-byte asset is written as 10240,
            // 10240 and then 4520 bytes.
            byte [] buffer = new byte[10240];
            while(true){
                int len = inputStream.read(buffer, 0, buffer.length);
                if(len < 0){
                    break;
                }
                outputStream.write(buffer, 0, len);
            }
        }
        finally {
            if(inputStream != null)
                inputStream.close();
            if(outputStream != null)
                outputStream.close();
        }
    }
    
    /**
     * Posted to the UI thread, so it can be called from any thread. The method returns before the
     * clipboard is actually set.
     */
    public static void copyToClipboard(final String text) {
        _activity.runOnUiThread(new Runnable(){
            public void run(){
                ClipboardManager clipboard = (ClipboardManager)_activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", text);
                clipboard.setPrimaryClip(clip);
            }
        });
    }
    
    /**
     * On API 21 and above, requests a cellular network with internet capability. Once it is
     * available, the whole process is bound to it, so later connections go over cellular even if
     * Wi-Fi is up. Below API 21 it does nothing.
     */
    public static void enableDualChannelNetwork() {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }

        final ConnectivityManager cm = (ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        cm.requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                try {
                    // API 21–22 only have the static setProcessDefaultNetwork, while 23 and above
                    // use bindProcessToNetwork. An IllegalStateException from either is logged and
                    // not rethrown.
                    if (Build.VERSION.SDK_INT < 23) {
                        ConnectivityManager.setProcessDefaultNetwork(network);
                    } else {
                        cm.bindProcessToNetwork(network);
                    }
                    Log.i(TAG, "enable dual-channel network done");
                } catch (IllegalStateException e) {
                    Log.e(TAG, "enableDualChannelNetwork onAvailable: ", e);
                }
            }
        });
    }
    
    public static int getAndroidSdkInt() {
        return Build.VERSION.SDK_INT;
    }
    
    public static String getAppFilesDir() {
        return _activity.getFilesDir().getAbsolutePath();
    }
    
    /**
     * Returns "" when the package has no meta-data bundle, when the key is absent, or when the
     * package lookup fails. Non-string values go through String.valueOf, so an integer 42 comes
     * back as "42".
     */
    public static String getApplicationMetaData(String key) {
        try {
            ApplicationInfo ai = _activity.getPackageManager().getApplicationInfo(_activity.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle == null) {
                return "";
            }
            Object value = bundle.get(key);
            if (value == null) {
                return "";
            }
            return String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
    
    public static String getImei() {
        TelephonyManager telephonyManager = (TelephonyManager) _activity.getSystemService(Context.TELEPHONY_SERVICE);
        // API 26 (O) and above use getImei; older releases use getDeviceId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return telephonyManager.getImei();
        }
        return telephonyManager.getDeviceId();
    }

    /**
     * The map always has "telecom_oper". "network" is added only when there is an active network,
     * holding its type name such as "WIFI" or "MOBILE".
     */
    public static HashMap<String,String> getNetworkInfo() {
        TelephonyManager telephonyManager = (TelephonyManager) _activity.getSystemService(Context.TELEPHONY_SERVICE);
        HashMap<String,String> networkInfo = new HashMap<String, String>();
        networkInfo.put("telecom_oper", telephonyManager.getNetworkOperatorName());

        ConnectivityManager cm = (ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            networkInfo.put("network", activeNetwork.getTypeName());
        }
        return networkInfo;
    }

    /**
     * Reads the whole asset into memory. IOException reaches the caller after the streams are
     * closed.
     */
    public static String readStringAsset(String path) throws IOException {
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try{
            inputStream = _activity.getAssets().open(path);
            byteArrayOutputStream = new ByteArrayOutputStream();

            byte [] buffer = new byte[10240];
            while(true){
                int len = inputStream.read(buffer, 0, buffer.length);
                if(len < 0){
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, len);
            }
            // Decoding once after all bytes are gathered keeps a multi-byte UTF-8 character intact
            // even when it spans two 10240-byte chunks.
            return byteArrayOutputStream.toString("UTF-8");
        } finally {
            if(inputStream != null)
                inputStream.close();
            if(byteArrayOutputStream != null)
                byteArrayOutputStream.close();
        }
    }
    
    /**
     * Starts the package's launcher activity as the root of a fresh task and then ends the current
     * process, so the app comes back up as a new process.
     */
    public static void restartApplication() {
        Log.i(TAG, "start to restart application");
        Intent intent = _activity.getPackageManager().getLaunchIntentForPackage(_activity.getPackageName());
        ComponentName launcher = intent.getComponent();
        Intent mainIntent = Intent.makeRestartActivityTask(launcher);
        _activity.startActivity(mainIntent);
        // Ends the process with status 0 straight after startActivity; no code after this runs.
        Runtime.getRuntime().exit(0);
    }
}
