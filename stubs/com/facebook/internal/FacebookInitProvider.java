/*
 * At provider creation, sets d.e.m.i to the application context and d.e.m.c to the
 * com.facebook.sdk.ApplicationId meta-data value, which is null when missing. The data methods do
 * nothing.
 */
package com.facebook.internal;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's start-up provider: when the app starts it initialises the SDK
 * (d.e.m) with the application context and the app id of the meta-data com.facebook.sdk.ApplicationId.
 */
public class FacebookInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        d.e.m.i = getContext().getApplicationContext();
        try {
            Bundle meta = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA).metaData;
            d.e.m.c = meta == null ? null : meta.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            d.e.m.c = null;
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
