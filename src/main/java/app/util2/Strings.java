/*
 * Null-safe string helpers: length and whitespace tests, plus a trim that maps input made only of
 * whitespace to null.
 */
package app.util2;

import java.nio.charset.Charset;

public final class Strings {
    public static final Charset UTF8;

    static {
        Strings strings = new Strings();
        UTF8 = Charset.forName("UTF-8");
    }

    private Strings() {
    }

    public static CharSequence trimToNull(CharSequence value) {
        final CharSequence result = trimWhitespace(value);
        // Example: "  ab " trims to "ab", while "   " trims to an empty sequence and so becomes
        // null.
        return !Strings.hasLength(result) ? null : result;
    }

    public static boolean hasLength(CharSequence value) {
        return (value != null && value.length() > 0);
    }

    public static boolean containsNonWhitespace(CharSequence value) {
        if (!hasLength(value)) {
            return false;
        }
        final int length = value.length();
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(value.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasText(String str) {
        return containsNonWhitespace(str);
    }

    private static CharSequence trimWhitespace(CharSequence value) {
        if (!hasLength(value)) {
            return value;
        } else {
            int length = value.length();
            int beginning = 0;

            // Uses Character.isWhitespace, which covers tabs and line breaks but not the no-break
            // space.
            while (beginning < length && Character.isWhitespace(value.charAt(beginning))) {
                ++beginning;
            }

            int end = length;

            while (end > beginning && Character.isWhitespace(value.charAt(end - 1))) {
                --end;
            }

            // When nothing was trimmed, the original instance is returned rather than a
            // subsequence. The second loop stops at beginning, so an all-whitespace value gives an
            // empty range; for example, length 3 gives subSequence(3, 3).
            return beginning <= 0 && end >= length ? value : value.subSequence(beginning, end);
        }
    }
}
