package b.g.b;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import app.auth.log.Logger;
import app.text.TextUtils2;

/**
 * The app's own bag of static helpers (the compiler merged them into one class).
 */
public final class b_2 {
    /** The part of a guest file's name that ties it to this app: "guest." and the package name. */
    public static StringBuilder u(Context context) {
        return TextUtils2.newBuilder("guest.").append(context.getPackageName());
    }

    /** One column of one document as text, or the default when it is missing or the query fails. */
    public static String Q(Context context, Uri uri, String column, String defaultValue) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.error("query %s failed: %s", uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defaultValue;
    }

    /** The application's manifest meta-data. */
    public static Bundle w(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
