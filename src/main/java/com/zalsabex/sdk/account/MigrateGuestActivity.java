/*
 * Runs a one-shot folder import. onCreate opens the system folder picker. onActivityResult then
 * keeps access to the chosen tree, lists its direct children, and reads matching entries as JSON
 * to save a guest uid and password through AccountStore. setSafResult may be called several times
 * in one pass, and the last call before finish decides what the caller sees. The activity finishes
 * itself once onActivityResult has set a result.
 */
package com.zalsabex.sdk.account;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;

import app.auth.log.Logger;
import app.garena.sdk.storage.AccountStore;

import b.j.a.a_2;
import b.j.a.b_2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick a folder, reads the first matching guest file in it and stores its uid and
 * password. It reports 0 on success, 1 when a matching file can't be used, and 2 when there is no
 * folder, permission or matching entry.
 */
public class MigrateGuestActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is only a starting hint for the picker; the user may choose any folder, and
        // whichever tree they pick is what gets read below.
        Uri initialUri = Uri.parse("content://com.android.externalstorage.documents/document/primary:com.ixtefen.msdk");
        Intent pickFolder = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        pickFolder.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
        // onActivityResult checks for request code 1000; a reply with any other code falls through
        // to result 2.
        startActivityForResult(pickFolder, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1000 == requestCode && RESULT_OK == resultCode && null != data) {
            Uri uri = data.getData();
            if (null != uri) {
                {
                    // Keeps only the read and write grant bits the picker returned, so the
                    // persisted permission asks for no more than was granted, and the tree URI
                    // stays usable after this activity ends.
                    int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    final ContentResolver resolver = getContentResolver();
                    resolver.takePersistableUriPermission(uri, takeFlags);
                }

                // Below Lollipop the tree helpers are not used, so treeFile stays null and the
                // caller gets 2.
                b_2 treeFile = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                        new b_2(null, this, DocumentsContract.buildDocumentUriUsingTree(uri,
                                DocumentsContract.getTreeDocumentId(uri))) : null;
                if (null == treeFile) {
                    Logger.error("documentFile is null");
                    setSafResult(2, null);
                } else {
                    {
                        final ContentResolver resolver = treeFile.a.getContentResolver();
                        final Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeFile.b_4,
                                DocumentsContract.getDocumentId(treeFile.b_4));
                        final ArrayList<Uri> result = new ArrayList<>();
                        Cursor c = null;
                        try {
                            // If query returns null, moveToNext throws and the catch logs it,
                            // leaving the list empty so the result becomes 2; a failure midway
                            // keeps the children already collected.
                            c = resolver.query(childrenUri, new String[]{
                                    DocumentsContract.Document.COLUMN_DOCUMENT_ID
                            }, null, null, null);
                            while (c.moveToNext()) {
                                final String documentId = c.getString(0);
                                final Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeFile.b_4,
                                        documentId);
                                result.add(documentUri);
                            }
                        } catch (Exception e) {
                            Log.w("DocumentFile", "Failed query: " + e);
                        } finally {
                            b_2.b(c);
                        }
                        Uri[] childUris = result.toArray(new Uri[result.size()]);
                        a_2[] documentFiles = new a_2[childUris.length];
                        for (int i = 0; i < childUris.length; ++i) {
                            documentFiles[i] = new b_2(treeFile, treeFile.a, childUris[i]);
                        }
                        if (documentFiles.length > 0) {
                            final String fileNamePrefix = b.g.b.b_2.u(this).toString();
                            // migrated becomes 1 only after a successful save; hasGuestFile
                            // records that at least one entry matched, which is what separates
                            // result 1 from result 2.
                            int migrated = 0;
                            boolean hasGuestFile = false;
                            for (a_2 df : documentFiles) {
                                Logger.debug(new StringBuilder("guestDatFile name is : ").append(df.a()).toString());
                                b_2 documentFile = (b_2) df;
                                String mimeType = b.g.b.b_2.Q(documentFile.a, documentFile.b_4,
                                        DocumentsContract.Document.COLUMN_MIME_TYPE, null);
                                // A null or empty MIME type counts as not a file, as does the
                                // directory type, so subfolders are skipped.
                                final boolean isGuestDatFile = (!DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType) && !TextUtils.isEmpty(mimeType));
                                // The name must contain the prefix anywhere, not just at its
                                // start; a null name does not match.
                                if (isGuestDatFile && (df.a() != null && df.a().contains(fileNamePrefix))) {
                                    hasGuestFile = true;
                                    BufferedReader reader = null;
                                    try {
                                        final ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(documentFile.b_4, "r");
                                        reader = new BufferedReader(new InputStreamReader(new ParcelFileDescriptor.AutoCloseInputStream(pfd)));
                                        try {
                                            StringBuilder sb = new StringBuilder();
                                            String temp;
                                            // readLine drops line breaks, so a file spread over
                                            // several lines is parsed as one joined string.
                                            while ((temp = reader.readLine()) != null) {
                                                sb.append(temp);
                                            }

                                            Map<String, String> guestAccountMap = parseGuestAccountInfo(sb.toString());

                                            // A missing key, or a file whose JSON failed to parse,
                                            // gives null here and leads to result 1 below.
                                            String uid = guestAccountMap.get(AccountStore.getInstance().getUidKey());
                                            String password = guestAccountMap.get(AccountStore.getInstance().getPasswordKey());
                                            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(password)) {
                                                // A uid that is not a decimal long makes parseLong
                                                // throw NumberFormatException, which only the outer
                                                // catch handles, so nothing is saved and the result
                                                // is 1.
                                                AccountStore.getInstance().saveAccount(Long.parseLong(uid), password);
                                                Logger.info("doMigrateGuest success");
                                                migrated = 1;
                                                setSafResult(0, uri.toString());
                                            } else {
                                                Logger.error("strUid or strPwd is null");
                                                setSafResult(1, null);
                                            }
                                            // A guest file has been handled; the reader is closed and no further files are checked.
                                            break;
                                        } catch (IOException e) {
                                            // A read error does not end the loop: after the
                                            // finally closes the reader, the migrated check sets 1
                                            // again and later matching entries are still tried, so
                                            // a later file can still turn the result into 0.
                                            setSafResult(1, null);
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        // Also reached when the descriptor can't be opened; as
                                        // with read errors, the loop moves on to the next entry.
                                        setSafResult(1, null);
                                        Logger.exception(e);
                                    } finally {
                                        // This runs on the break path too, so the reader is closed
                                        // before the loop exits.
                                        if (reader != null) {
                                            try {
                                                reader.close();
                                            } catch (IOException e) {
                                                Logger.exception(e);
                                            }
                                        }
                                    }
                                    // Skipped on the success and empty-credential paths, because
                                    // their break leaves the loop before this check.
                                    if (migrated == 0) {
                                        setSafResult(1, null);
                                    }
                                }
                            }
                            // No child matched, so the picked folder held nothing usable and the
                            // caller gets 2.
                            if (!hasGuestFile) {
                                setSafResult(2, null);
                            }
                        } else {
                            Logger.error("documentFiles do not contain element");
                            setSafResult(2, null);
                        }
                    }
                }
                // The result was set above, so this path returns before the fallback 2 below.
                finish();
                return;
            } else {
                Logger.error("treeUri is null");
            }
        } else {
            Logger.error("onActivityResult do not grant SAF permission from user");
        }
        // Reached when the request code differs, the user cancelled, no data came back, or the URI
        // is null.
        setSafResult(2, null);
        finish();
    }

    /**
     * The result code is 1001 for every outcome, so callers must read KEY_SAF_PERMISSION_RET to
     * tell outcomes apart; KEY_SAF_REQ_URI is added only for a non-empty URI, which here happens
     * only on success.
     */
    public final void setSafResult(int safResult, String safReqUri) {
        Intent result = new Intent();
        result.putExtra("KEY_SAF_PERMISSION_RET", safResult);
        if (!TextUtils.isEmpty(safReqUri)) {
            result.putExtra("KEY_SAF_REQ_URI", safReqUri);
        }
        setResult(1001, result);
    }

    /*
     * Returns the key/value pairs of the "guest_account_info" object.
     */
    public final Map<String, String> parseGuestAccountInfo(String jsonString) {
        Map<String, String> ret = new HashMap<>();
        JSONObject json;
        try {
            // Any JSONException, such as malformed text or a missing or non-object
            // guest_account_info, ends parsing, and the returned map holds whatever pairs were
            // added before it, often none.
            json = new JSONObject(jsonString);
            json = json.getJSONObject("guest_account_info");
            Iterator<String> iterator = json.keys();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                // getString coerces non-string values, so a numeric uid such as 123 comes back as
                // the string "123".
                ret.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            Logger.exception(e);
        }
        return ret;
    }
}
