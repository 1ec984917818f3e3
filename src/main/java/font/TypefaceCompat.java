/*
 * Builds Typeface objects from font resources, raw streams or lists of content-provider fonts.
 * Each input's bytes go into a fresh temp file in the cache directory, which
 * Typeface.createFromFile loads and which is deleted afterwards. Font lists first pass through
 * findBestMatch, which uses a StyleAccessor to pick the entry closest to the requested bold/italic
 * style. createFromFamily also stores its result in FontCache.typefaceCache. It then records, in
 * the entries map keyed by the typeface's native handle, which family produced it.
 */
package font;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Log;

import androidx.annotation.NonNull;

import fontfamily.FontFamilyRequest;
import fontprovider.FontLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;

public class TypefaceCompat {

    /**
     * Filled only by createFromFamily, and only when the handle is non-zero. The concurrent map
     * lets puts from different threads proceed without extra locking.
     */
    public final ConcurrentHashMap<Long, FontFamilyRequest.FontFamilyEntry> entries = new ConcurrentHashMap<>();

    // Reads the private native handle of the typeface, used as a key for the family entries
    public static long getNativeInstance(Typeface typeface) {
        // A null typeface yields 0, the same value reported when reflection fails, so callers
        // treat 0 as having no handle.
        if (typeface == null)
            return 0;
        try {
            Field field = Typeface.class.getDeclaredField("native_instance");
            field.setAccessible(true);
            // The value is read as a Number and widened to long, so the handle works whether the
            // field holds an int or a long.
            return ((Number)field.get(typeface)).longValue();
        } catch (NoSuchFieldException e) {
            Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e);
            return 0;
        } catch (IllegalAccessException e) {
            Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e);
            return 0;
        }
    }

    /**
     * Returns null when no temp file can be created, when copying the resource fails, or when
     * createFromFile throws a RuntimeException.
     */
    public Typeface createFromResources(Context context, Resources resources, int resId, String cacheKey, int style) {
        File tmpFile = TypefaceCompatUtil.createTempFontFile(context);
        if (tmpFile == null) {
            return null;
        }
        try {
            boolean writeSuccess = TypefaceCompatUtil.writeResourceToFile(tmpFile, resources, resId);
            return writeSuccess ? Typeface.createFromFile(tmpFile.getPath()) : null;
        } catch (RuntimeException e) {

        } finally {
            // The delete sits in finally, so the temp file is removed on every path once it
            // exists; by then the Typeface has already been loaded from it.
            tmpFile.delete();
        }
        return null;

    }

    /**
     * findBestMatch returns null only for an empty fonts array, so an empty family yields null
     * before any file work.
     */
    public Typeface createFromFamily(Context context, FontFamilyRequest.FontFamilyEntry familyEntry, Resources resources, int style) {
        FontFileStyleAccessor styleAccessor = new FontFileStyleAccessor();

        FontFamilyRequest.FontFileInfo bestMatchForFontEntry = findBestMatch(familyEntry.fonts, style, styleAccessor);
        if (bestMatchForFontEntry == null) {
            return null;
        }
        Typeface typeface = FontCache.impl.createFromResources(context, resources, bestMatchForFontEntry.resourceId, bestMatchForFontEntry.fileName, style);
        if (typeface != null) {
            // The key is built from resources, resource id and style, so the same font requested
            // with another style gets its own cache slot.
            String key = FontCache.createResourceKey(resources, bestMatchForFontEntry.resourceId, style);
            FontCache.typefaceCache.put(key, typeface);
        }
        // A null typeface gives handle 0, so failed loads are never recorded in entries.
        long typefaceId = getNativeInstance(typeface);
        if (typefaceId != 0) {
            this.entries.put(typefaceId, familyEntry);
        }

        return typeface;
    }

    public Typeface createFromStream(Context context, InputStream inputStream) {
        File tmpFile = TypefaceCompatUtil.createTempFontFile(context);
        if (tmpFile == null) {
            return null;
        }
        try {
            boolean copySuccess = TypefaceCompatUtil.copyStreamToFile(inputStream, tmpFile);
            return copySuccess ? Typeface.createFromFile(tmpFile.getPath()) : null;
        } catch (RuntimeException e) {

        } finally {
            tmpFile.delete();
        }
        return null;
    }

    /**
     * An empty array returns null before any I/O. Otherwise the best style match's uri is opened
     * through the content resolver, and the stream goes to createFromStream.
     */
    public Typeface createFromFontInfo(Context context, @NonNull FontLoader.FontInfo[] fonts, int style) {
        if (fonts.length < 1) {
            return null;
        }
        FontLoader.FontInfo font = findBestFontInfo(style, fonts);
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(font.uri);
            return createFromStream(context, inputStream);
        } catch (IOException e) {
            // An IOException from opening the uri yields null. The stream is closed in finally
            // whether or not the typeface loaded.
            return null;
        }   finally {
            TypefaceCompatUtil.closeQuietly(inputStream);
        }

    }

    public FontLoader.FontInfo findBestFontInfo(int style, FontLoader.FontInfo[] fonts) {
        return findBestMatch(fonts, style, new FontInfoStyleAccessor());
    }

    // Scores each entry by weight distance (doubled) plus one for an italic mismatch; lowest score wins
    public static <T> T findBestMatch(T[] entries, int style, StyleAccessor<T> accessor) {
       // Bit 0 of style picks the target weight, 700 for bold and 400 otherwise, and bit 1 picks
       // italic. Example: style 3 targets 700 italic. A 600 italic entry scores 100*2=200, while a
       // 700 upright entry scores 0*2+1=1 and wins.
       int targetWeight = (style & 1) == 0 ? 400 : 700;
       boolean isItalic = (style & 2) != 0;
       T bestMatchFont = null;
       int bestMatchWeight = Integer.MAX_VALUE;
        for (T entry : entries) {
            // The weight distance is doubled, so the italic penalty of 1 never outweighs even one
            // unit of weight difference. It only decides between entries that are equally far from
            // the target.
            int score = Math.abs(accessor.getWeight(entry) - targetWeight);
            int v = score * 2;
            if (accessor.isItalic(entry) != isItalic) {
                v++;
            }
            // Strict greater-than keeps the earlier entry on a tie, so the first of equal scores
            // in array order wins. An empty array returns null.
            if (bestMatchFont == null || bestMatchWeight > v) {
                bestMatchFont = entry;
                bestMatchWeight = v;
            }
        }
        return bestMatchFont;
    }

    /**
     * Lets findBestMatch score different entry types; FontFileStyleAccessor and
     * FontInfoStyleAccessor supply the weight and italic flag here.
     */
    public interface StyleAccessor<T>
    {
        int getWeight(T instance);

        boolean isItalic(T instance);
    }
}
