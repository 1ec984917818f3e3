package b.j.a;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * Stand-in for AndroidX's tree document file under its obfuscated name: a document of a granted
 * tree (context a, document uri b_4); its name is asked of the documents provider. b(Cursor)
 * closes a cursor quietly.
 */
public class b_2 extends a_2 {
    public final Context a;
    public final Uri b_4;

    public b_2(a_2 parent, Context context, Uri uri) {
        super(parent);
        this.a = context;
        this.b_4 = uri;
    }

    @Override
    public String a() {
        Cursor cursor = null;
        try {
            cursor = a.getContentResolver().query(b_4, new String[]{DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null, null, null);
            return cursor != null && cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : null;
        } catch (Exception e) {
            return null;
        } finally {
            b(cursor);
        }
    }

    public static void b(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception ignored) {
            }
        }
    }
}
