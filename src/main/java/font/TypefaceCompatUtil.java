/*
 * Static file helpers behind the typeface loaders. createTempFontFile reserves an empty file in
 * the cache directory, copyStreamToFile or writeResourceToFile fills it, and closeQuietly closes
 * streams while discarding IOException. mapFontFile instead memory-maps a content-URI font
 * read-only without copying it. I/O failures are reported as false or null instead of a thrown
 * IOException.
 */
package font;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public final class TypefaceCompatUtil {

    /**
     * Null is ignored and a failing close is discarded, so it can sit in finally blocks without
     * replacing the result already being returned.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {}
        }

    }


    public static boolean writeResourceToFile(File outputFile, Resources resources, int id) {
        InputStream inputStream = null;
        try {
            inputStream = resources.openRawResource(id);
            return copyStreamToFile(inputStream, outputFile);
        } finally {
            // The raw-resource stream is closed here, while copyStreamToFile closes only the
            // output stream it opened itself.
            closeQuietly(inputStream);
        }
    }

    public static boolean copyStreamToFile(InputStream inputStream, File outputFile) {
        // Disk writes are permitted for the copy, and the caller's previous StrictMode policy is
        // restored in finally, even after an error.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        FileOutputStream fileOutputStream = null;
        try {
            // Opening with append false truncates the file, so a reused file holds only the new
            // bytes.
            fileOutputStream = new FileOutputStream(outputFile, false);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read returns -1. A stream already at its end
            // produces an empty file and still returns true.
            while ((length = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, length);
            }

        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        } finally {
            closeQuietly(fileOutputStream);
            StrictMode.setThreadPolicy(oldPolicy);
        }
        return true;
    }

    public static File createTempFontFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        // Names combine process id, thread id and a counter; for example pid 1234 and tid 56 give
        // .font1234-56-0, .font1234-56-1 and so on. createNewFile succeeds only for a free name,
        // so the first unused one of 100 candidates is returned. If every name exists or every
        // attempt throws, null is returned.
        String prefix = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-";
        for (int i = 0; i < 100; i++) {
            File file = new File(cacheDir, prefix + i);
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) {

            }
        }
        return null;
    }
    public static MappedByteBuffer mapFontFile(Context context, Uri uri) {
        MappedByteBuffer byteBuffer;
        // try-with-resources closes the descriptor and stream after mapping; a mapped buffer stays
        // valid after its channel is closed.
        try (ParcelFileDescriptor fileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r", null)) {
            // A null descriptor and any IOException both give null.
            if (fileDescriptor == null) {
                return null;
            }
            try (FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor())) {
                FileChannel fileChannel = inputStream.getChannel();
                long size = fileChannel.size();
                byteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
            }
        } catch (IOException e) {
            return null;
        }
        return byteBuffer;
    }
}
