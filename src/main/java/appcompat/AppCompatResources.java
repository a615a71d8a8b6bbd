/*
 * Resolves color state lists and drawables for a context. On API 23 and up, color state lists come
 * straight from the platform. Below that, getColorStateList checks a per-context cache under
 * cacheLock. On a miss it inflates the XML resource through loadColorStateList and caches the
 * result with the current Configuration; if that yields nothing, it falls back to ContextCompat.
 * Drawables always go straight to ResourceManagerInternal.
 */
package appcompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

@SuppressLint({"RestrictedAPI"})
public final class AppCompatResources {
    // One lock for every read and write of colorStateListCache, because neither WeakHashMap nor
    // SparseArray is thread-safe.
    private static final Object cacheLock = new Object();
    // Keys are held weakly, so a context's entries vanish once the context is garbage collected,
    // with no explicit eviction.
    private static final WeakHashMap<Context, SparseArray<ColorStateListEntry>> colorStateListCache = new WeakHashMap<>(0);
    // Scratch TypedValue, one per thread, reused by isColorResource so a lookup allocates nothing
    // after the first call on a thread; being thread-local it needs no lock.
    private static final ThreadLocal<TypedValue> tempValue = new ThreadLocal<>();

    private static void addToCache(Context context, int i, ColorStateList colorStateList) {
        synchronized (cacheLock) {
            WeakHashMap<Context, SparseArray<ColorStateListEntry>> weakHashMap = colorStateListCache;
            SparseArray<ColorStateListEntry> sparseArray = weakHashMap.get(context);
            if (sparseArray == null) {
                sparseArray = new SparseArray<>();
                weakHashMap.put(context, sparseArray);
            }
            // Storing the configuration next to the list lets getCachedColorStateList spot a later
            // configuration change and discard the entry.
            sparseArray.append(i, new ColorStateListEntry(colorStateList, context.getResources().getConfiguration()));
        }
    }

    // Returns the cached list only while the configuration is unchanged; stale entries are dropped.
    private static ColorStateList getCachedColorStateList(Context context, int i) {
        synchronized (cacheLock) {
            SparseArray<ColorStateListEntry> sparseArray = colorStateListCache.get(context);
            if (sparseArray == null || sparseArray.size() <= 0) {
                return null;
            }
            ColorStateListEntry colorStateListEntry = sparseArray.get(i);
            if (colorStateListEntry == null) {
                return null;
            }
            // Configuration.equals compares the whole configuration, so any change, such as
            // orientation or locale, makes the entry unequal and it is removed below.
            if (colorStateListEntry.configuration.equals(context.getResources().getConfiguration())) {
                return colorStateListEntry.colorStateList;
            }
            sparseArray.remove(i);
            return null;
        }
    }

    public static ColorStateList getColorStateList(Context context, int i) {
        // Here the platform resolves themed color state lists itself, so the cache is never read
        // or written on these versions.
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(i);
        }
        ColorStateList cachedColorStateList = getCachedColorStateList(context, i);
        if (cachedColorStateList != null) {
            return cachedColorStateList;
        }
        ColorStateList colorStateListLoadColorStateList = loadColorStateList(context, i);
        if (colorStateListLoadColorStateList != null) {
            addToCache(context, i, colorStateListLoadColorStateList);
            return colorStateListLoadColorStateList;
        }
        // Reached when the id is a plain color value or inflation failed, so ContextCompat
        // resolves it.
        return ContextCompat.getColorStateList(context, i);
    }

    public static Drawable getDrawable(Context context, int i) {
        return ResourceManagerInternal.get().getDrawable(context, i);
    }

    private static TypedValue getTypedValue() {
        ThreadLocal<TypedValue> threadLocal = tempValue;
        TypedValue typedValue = threadLocal.get();
        if (typedValue != null) {
            return typedValue;
        }
        TypedValue typedValue2 = new TypedValue();
        threadLocal.set(typedValue2);
        return typedValue2;
    }

    private static ColorStateList loadColorStateList(Context context, int i) {
        // A plain color value has no XML to parse, so returning null sends the caller to the
        // ContextCompat fallback.
        if (isColorResource(context, i)) {
            return null;
        }
        Resources resources = context.getResources();
        XmlResourceParser xml = resources.getXml(i);
        try {
            return ColorStateListInflaterCompat.createFromXml(resources, xml, context.getTheme());
        } catch (Exception e) {
            // Failure is logged and turned into null rather than thrown, leaving the framework
            // fallback in getColorStateList to handle the id.
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        } finally {
            // Runs on success and on failure, so the parser is always released.
            xml.close();
        }
    }

    // Types 28..31 are the plain color integer value types.
    private static boolean isColorResource(Context context, int i) {
        Resources resources = context.getResources();
        TypedValue typedValue = getTypedValue();
        // Passing true follows references, so the type checked is that of the final resolved value
        // rather than a reference.
        resources.getValue(i, typedValue, true);
        int type = typedValue.type;
        return type >= 28 && type <= 31;
    }

    // A cached list paired with the configuration it was inflated under.
    private static class ColorStateListEntry {
        final ColorStateList colorStateList;
        final Configuration configuration;

        ColorStateListEntry(ColorStateList colorStateList, Configuration configuration) {
            this.colorStateList = colorStateList;
            this.configuration = configuration;
        }
    }
}
