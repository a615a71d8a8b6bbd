package bidi;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * Enables HTML String methods across all versions of Android.
 */
@SuppressLint("InlinedApi")
public final class HtmlCompat {

    /**
     * Use fromHtml where possible, but for older versions of the SDK fall back to the deprecated method.
     */
    public static Spanned fromHtml(String html, int flags) {
        // flags only take effect from API 24 (N).
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            return Html.fromHtml(html, flags);
        }

        // Older versions ignore flags and use the deprecated single-argument method.
        return Html.fromHtml(html);
    }

}
