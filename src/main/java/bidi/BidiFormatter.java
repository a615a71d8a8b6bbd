/*
 * Decides which Unicode directional marks and embedding characters to put around a piece of text
 * so that it displays correctly inside a left-to-right or right-to-left context. A formatter holds
 * the context direction, a flag mask and a direction heuristic. The wrap methods run the heuristic
 * over the whole text, add an entry mark, enclose text of the opposite direction in an embedding
 * and its terminator, and then add an exit mark. The nested estimator supplies the two directions
 * the marks depend on: it scans forward for the entry direction and backward for the exit
 * direction, tracking explicit embeddings as it goes.
 */
package bidi;

import android.text.SpannableStringBuilder;

import androidx.core.text.TextDirectionHeuristicCompat;
import androidx.core.text.TextDirectionHeuristicsCompat;
import androidx.core.text.TextUtilsCompat;

import java.util.Locale;

/**
 * Wraps text in directional embedding characters and marks so that it is displayed correctly
 * inside a context of the opposite direction.
 */
public final class BidiFormatter {

    /**
     * A builder class for 'BidiFormatter's.
     */
    public static final class Builder {

        private boolean isRtl;
        private int flags;
        private TextDirectionHeuristicCompat textDirection;

        /**
         * Constructor.
         */
        public Builder() {
            // The context direction is read from the default locale once, at construction, so a
            // later locale change does not affect this builder.
            initialize(isRtlLocale(Locale.getDefault()));
        }

        private static BidiFormatter forDirection(boolean isRtlContext) {
            // Hands out one of the two shared cached formatters instead of allocating a new one.
            return isRtlContext ? RTL : LTR;
        }

        private void initialize(boolean z) {
            this.isRtl = z;
            this.textDirection = DEFAULT_TEXT_DIRECTION;
            // The value 2 sets the bit that isRtl() tests, so formatters built this way add an
            // entry mark whenever a wrap call asks for marks.
            this.flags = 2;
        }

        /**
         * Returns a BidiFormatter with the specified parameters.
         */
        public BidiFormatter build() {
            // The heuristic is compared by reference. With the values that initialize sets, this
            // branch is taken and a shared LTR or RTL instance is returned.
            return (this.flags == 2 && this.textDirection == DEFAULT_TEXT_DIRECTION)
                    ? forDirection(this.isRtl)
                    : new BidiFormatter(this.isRtl, this.flags, this.textDirection);
        }
    }

    /**
     * Estimates the directionality of text; results are -1 for LTR, 1 for RTL and 0 if unknown.
     */
    private static class DirectionalityEstimator {
        /**
         * Characters below this bound get their directionality from the precomputed table; higher
         * chars call Character.getDirectionality on each lookup.
         */
        private static final int MAX_CHAR_VALUE = 1792;
        private static final byte[] textDirectionTable = new byte[MAX_CHAR_VALUE];
        /**
         * Cursor shared by every scanning method. Forward steps read text[charIndex] and then
         * advance; backward steps move back first and then read. It therefore ranges from 0 to
         * length.
         */
        private int charIndex;
        /**
         * The char read by the latest step. The tag and entity skippers reset it to their opening
         * char when they give up.
         */
        private char lastChar;
        /**
         * When true, tags and character entities are consumed as single units instead of character
         * by character.
         */
        private final boolean isHtml;
        private final int length;
        private final CharSequence text;

        static {
            // Filled once when the class loads, indexed by char value.
            for (int i = 0; i < MAX_CHAR_VALUE; i++) {
                textDirectionTable[i] = Character.getDirectionality(i);
            }
        }

        DirectionalityEstimator(CharSequence charSequence, boolean z) {
            text = charSequence;
            isHtml = z;
            length = charSequence.length();
        }

        private static byte getCachedDirectionality(char c) {
            return c < MAX_CHAR_VALUE ? textDirectionTable[c] : Character.getDirectionality(c);
        }

        /**
         * Called just after a ';' has been consumed backward; walks back looking for the '&' that
         * opens the entity. Finding '&' leaves the cursor on it and returns 12
         * (Character.DIRECTIONALITY_WHITESPACE), so the whole entity counts as whitespace. Meeting
         * another ';' or the start first restores the cursor to just before the original ';' and
         * returns 13 (DIRECTIONALITY_OTHER_NEUTRALS), so that ';' counts on its own.
         */
        private byte skipEntityBackward() {
            int i = charIndex;
            char charAt;
            do {
                int i2 = charIndex;
                if (i2 <= 0) {
                    break;
                }
                CharSequence charSequence = text;
                int i3 = i2 - 1;
                charIndex = i3;
                charAt = charSequence.charAt(i3);
                lastChar = charAt;
                if (charAt == '&') {
                    return (byte) 12;
                }
            } while (charAt != ';');
            charIndex = i;
            lastChar = ';';
            return (byte) 13;
        }

        /**
         * Called after a '&' has been consumed; advances past the next ';' or to the end. Both
         * cases report whitespace (12), so an unterminated '&' swallows the rest of the text.
         */
        private byte skipEntityForward() {
            CharSequence charSequence;
            char charAt;
            do {
                int i = charIndex;
                if (i >= length) {
                    return (byte) 12;
                }
                charSequence = text;
                charIndex = i + 1;
                charAt = charSequence.charAt(i);
                lastChar = charAt;
            } while (charAt != ';');
            return (byte) 12;
        }

        /**
         * Called after a '>' has been consumed backward; walks back to the matching '<'. Quoted
         * runs are skipped up to the same quote char, so a '<' or '>' inside an attribute value
         * does not end the tag. A found '<' makes the whole tag whitespace (12). Another '>', or
         * reaching the start, restores the cursor and reports the lone '>' as other neutral (13).
         */
        private byte skipTagBackward() {
            int i = charIndex;
            while (true) {
                int i2 = charIndex;
                if (i2 <= 0) {
                    break;
                }
                CharSequence charSequence = text;
                int i3 = i2 - 1;
                charIndex = i3;
                char charAt = charSequence.charAt(i3);
                lastChar = charAt;
                if (charAt == '<') {
                    return (byte) 12;
                }
                if (charAt == '>') {
                    break;
                }
                if (charAt == '\"' || charAt == '\'') {
                    do {
                        int i4 = charIndex;
                        if (i4 <= 0) {
                            break;
                        }
                        CharSequence charSequence2 = text;
                        int i5 = i4 - 1;
                        charIndex = i5;
                        lastChar = charSequence2.charAt(i5);
                    } while (lastChar != charAt);
                }
            }
            charIndex = i;
            lastChar = '>';
            return (byte) 13;
        }

        /**
         * Forward counterpart of skipTagBackward, called after a '<'. It returns 12 at the closing
         * '>', skipping quoted runs on the way, or restores the cursor and returns 13 when the end
         * comes first. Unlike the backward scan, it does not stop at a second '<'.
         */
        private byte skipTagForward() {
            int i;
            CharSequence charSequence;
            char charAt;
            int i2 = charIndex;
            while (true) {
                int i3 = charIndex;
                if (i3 >= length) {
                    charIndex = i2;
                    lastChar = '<';
                    return (byte) 13;
                }
                CharSequence charSequence2 = text;
                charIndex = i3 + 1;
                char charAt2 = charSequence2.charAt(i3);
                lastChar = charAt2;
                if (charAt2 == '>') {
                    return (byte) 12;
                }
                if (charAt2 == '\"' || charAt2 == '\'') {
                    do {
                        i = charIndex;
                        if (i >= length) {
                            break;
                        }
                        charSequence = text;
                        charIndex = i + 1;
                        charAt = charSequence.charAt(i);
                        lastChar = charAt;
                    } while (charAt != charAt2);
                }
            }
        }

        /**
         * Requires charIndex > 0. A low surrogate is combined through codePointBefore and stepped
         * over as one code point, bypassing both the cache and the HTML checks. For example, with
         * a supplementary character at indexes 3 and 4 and charIndex 5, the cursor moves to 3.
         */
        byte getPreviousDirectionality() {
            char charAt = text.charAt(charIndex - 1);
            lastChar = charAt;
            if (Character.isLowSurrogate(charAt)) {
                int codePointBefore = Character.codePointBefore(text, charIndex);
                charIndex -= Character.charCount(codePointBefore);
                return Character.getDirectionality(codePointBefore);
            }
            charIndex--;
            // In HTML mode the skipper's result replaces this lookup for '>' and ';'. Otherwise
            // those chars keep their ordinary directionality.
            byte cachedDirectionality = getCachedDirectionality(lastChar);
            if (isHtml) {
                char c = lastChar;
                if (c == '>') {
                    return skipTagBackward();
                }
                if (c == ';') {
                    return skipEntityBackward();
                }
            }
            return cachedDirectionality;
        }

        /**
         * Requires charIndex < length. Mirrors getPreviousDirectionality: a high surrogate is read
         * with codePointAt and consumed as one unit, and in HTML mode '<' or '&' hands over to the
         * forward skippers.
         */
        byte getNextDirectionality() {
            char charAt = text.charAt(charIndex);
            lastChar = charAt;
            if (Character.isHighSurrogate(charAt)) {
                int codePointAt = Character.codePointAt(text, charIndex);
                charIndex += Character.charCount(codePointAt);
                return Character.getDirectionality(codePointAt);
            }
            charIndex++;
            byte cachedDirectionality = getCachedDirectionality(lastChar);
            if (isHtml) {
                char c = lastChar;
                if (c == '<') {
                    return skipTagForward();
                }
                if (c == '&') {
                    return skipEntityForward();
                }
            }
            return cachedDirectionality;
        }

        /**
         * Returns -1 or 1 as soon as a strong left-to-right char (0) or right-to-left char (1 or
         * 2) appears outside any embedding; boundary neutrals (9) are ignored. LRE/LRO (14, 15)
         * and RLE/RLO (16, 17) raise the level and remember their direction, while PDF (18) lowers
         * it and clears that memory. Any other char seen while the level is above 0 ends the
         * forward scan, with firstLevel holding that level.
         */
        int getEntryDirectionality() {
            charIndex = 0;
            int firstLevel = 0;
            int lastDirection = 0;
            int level = 0;
            while (charIndex < length && firstLevel == 0) {
                byte nextDirectionality = getNextDirectionality();
                if (nextDirectionality != 0) {
                    if (nextDirectionality != 1 && nextDirectionality != 2) {
                        if (nextDirectionality == 9) {
                            continue;
                        }
                        switch (nextDirectionality) {
                            case 14:
                            case 15:
                                level++;
                                lastDirection = -1;
                                continue;
                            case 16:
                            case 17:
                                level++;
                                lastDirection = 1;
                                continue;
                            case 18:
                                level--;
                                lastDirection = 0;
                                continue;
                            default:
                                break;
                        }
                    } else if (level == 0) {
                        return 1;
                    }
                } else if (level == 0) {
                    return -1;
                }
                firstLevel = level;
            }
            // Reached when the whole text was read without a strong char at level 0 and without
            // stopping inside an embedding, so the direction is unknown.
            if (firstLevel == 0) {
                return 0;
            }
            // The most recently opened embedding decides. For example, RLE followed by 'x' sets
            // level 1 and lastDirection 1; 'x' (0) at level 1 then ends the scan, and the result
            // is 1.
            if (lastDirection != 0) {
                return lastDirection;
            }
            // A PDF cleared lastDirection, so walk back from the stopping point to find the opener
            // at firstLevel. Each PDF passed raises the level, and each opener at another level
            // lowers it.
            while (charIndex > 0) {
                switch (getPreviousDirectionality()) {
                    case 14:
                    case 15:
                        if (firstLevel == level) {
                            return -1;
                        }
                        break;
                    case 16:
                    case 17:
                        if (firstLevel == level) {
                            return 1;
                        }
                        break;
                    case 18:
                        level++;
                        continue;
                    default:
                        continue;
                }
                level--;
            }
            return 0;
        }

        /**
         * Scans backward from the end. A strong char at level 0 decides directly: 0 gives -1, and
         * 1 or 2 gives 1. A PDF (18) raises the level, because the scan is entering an embedding
         * from its end. The first non-boundary char found inside that embedding while lastLevel is
         * 0 restarts the outer loop, recording the current level in lastLevel. An opener at that
         * level returns its direction; for example, 'x', LRE, 'y', PDF reaches level 1 at the PDF,
         * records it at 'y', and returns -1 at the LRE.
         */
        int getExitDirectionality() {
            charIndex = length;
            int level = 0;
            outer:
            while (true) {
                int lastLevel = level;
                while (charIndex > 0) {
                    byte previousDirectionality = getPreviousDirectionality();
                    if (previousDirectionality != 0) {
                        if (previousDirectionality != 1 && previousDirectionality != 2) {
                            if (previousDirectionality != 9) {
                                switch (previousDirectionality) {
                                    case 14:
                                    case 15:
                                        if (lastLevel == level) {
                                            return -1;
                                        }
                                        break;
                                    case 16:
                                    case 17:
                                        if (lastLevel == level) {
                                            return 1;
                                        }
                                        break;
                                    case 18:
                                        level++;
                                        continue;
                                    default:
                                        if (lastLevel == 0) {
                                            continue outer;
                                        }
                                        continue;
                                }
                                level--;
                            }
                            continue;
                        }
                        if (level == 0) {
                            return 1;
                        }
                        if (lastLevel == 0) {
                            continue outer;
                        }
                        continue;
                    }
                    if (level == 0) {
                        return -1;
                    }
                    if (lastLevel == 0) {
                        continue outer;
                    }
                }
                // The start of the text was reached with nothing decisive, so the direction is
                // unknown.
                return 0;
            }
        }
    }

    /**
     * Heuristic shared by the builder defaults and the two cached instances; build compares
     * against it by reference.
     */
    static final TextDirectionHeuristicCompat DEFAULT_TEXT_DIRECTION = TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR;
    /**
     * Left-to-right mark (U+200E) and right-to-left mark (U+200F), placed outside the text so the
     * surrounding context keeps its own direction.
     */
    private static final String LRM_STRING = Character.toString('\u200e');
    private static final String RLM_STRING = Character.toString('\u200f');
    static final BidiFormatter LTR = new BidiFormatter(false, 2, DEFAULT_TEXT_DIRECTION);
    static final BidiFormatter RTL = new BidiFormatter(true, 2, DEFAULT_TEXT_DIRECTION);
    private final boolean isRtlContext;
    /**
     * Only the bit with value 2 is ever read, by isRtl().
     */
    private final int flags;
    private final TextDirectionHeuristicCompat textDirectionHeuristic;

    /**
     * Constructor.
     */
    BidiFormatter(boolean z, int i, TextDirectionHeuristicCompat textDirectionHeuristic) {
        isRtlContext = z;
        flags = i;
        this.textDirectionHeuristic = textDirectionHeuristic;
    }

    /**
     * Returns a formatter for the direction of the default locale.
     */
    public static BidiFormatter getInstance() {
        return new BidiFormatter.Builder().build();
    }

    /**
     * Returns true if the layout direction of the given locale is RTL.
     */
    static boolean isRtlLocale(Locale locale) {
        // getLayoutDirectionFromLocale returns View.LAYOUT_DIRECTION_RTL, whose value is 1, for
        // right-to-left locales.
        final int layoutDirection = TextUtilsCompat.getLayoutDirectionFromLocale(locale);
        return layoutDirection == 1;
    }

    private static int getEntryDirection(CharSequence charSequence) {
        // Uses a plain-text estimator (isHtml false), so markup characters are read as ordinary
        // characters.
        return new DirectionalityEstimator(charSequence, false).getEntryDirectionality();
    }

    private static int getExitDirection(CharSequence charSequence) {
        return new DirectionalityEstimator(charSequence, false).getExitDirectionality();
    }

    /**
     * Returns whether a mark is added before the text when wrapping.
     */
    public boolean isRtl() {
        // Both cached instances and every builder use flags 2, so this returns true for them.
        return (flags & 2) != 0;
    }

    /**
     * Returns the mark to put before the text so that it keeps the context direction.
     */
    private String getEntryMark(CharSequence charSequence, TextDirectionHeuristicCompat textDirectionHeuristic) {
        // wrapSequence passes the fixed RTL or LTR heuristic that matches its own result, so this
        // repeats its decision.
        boolean isRtl = textDirectionHeuristic.isRtl(charSequence, 0, charSequence.length());
        // In an LTR context, an LRM is needed when the text is RTL overall or starts RTL. In an
        // RTL context, nothing is added only when the text is RTL and does not start LTR;
        // otherwise an RLM is added. For example, "abc" in an LTR context has entry direction -1
        // and is LTR, so the result is empty.
        if (!isRtlContext && (isRtl || getEntryDirection(charSequence) == 1)) {
            return LRM_STRING;
        }
        if (!isRtlContext || (isRtl && getEntryDirection(charSequence) != -1)) {
            return "";
        }
        return RLM_STRING;
    }

    /**
     * Returns the mark to put after the text so that it keeps the context direction.
     */
    private String getExitMark(CharSequence charSequence, TextDirectionHeuristicCompat textDirectionHeuristic) {
        boolean isRtl = textDirectionHeuristic.isRtl(charSequence, 0, charSequence.length());
        // Same decision as getEntryMark, but based on the exit direction, so it protects what
        // follows the text rather than what precedes it.
        if (!isRtlContext && (isRtl || getExitDirection(charSequence) == 1)) {
            return LRM_STRING;
        }
        if (!isRtlContext || (isRtl && getExitDirection(charSequence) != -1)) {
            return "";
        }
        return RLM_STRING;
    }

    /**
     * Wraps a piece of text with a unicode wrap.
     */
    public CharSequence wrap(CharSequence charSequence) {
        return wrapSequence(charSequence, textDirectionHeuristic, true);
    }

    /**
     * Wraps a piece of text with a unicode wrap.
     */
    public CharSequence wrapSequence(CharSequence charSequence, TextDirectionHeuristicCompat textDirectionHeuristic, boolean z) {
        if (charSequence == null) {
            return null;
        }
        boolean isRtl = textDirectionHeuristic.isRtl(charSequence, 0, charSequence.length());
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // The entry mark also requires the flag bit from isRtl(), whereas the exit mark below
        // depends only on z.
        if (isRtl() && z) {
            spannableStringBuilder.append(getEntryMark(charSequence, isRtl ? TextDirectionHeuristicsCompat.RTL : TextDirectionHeuristicsCompat.LTR));
        }
        // Only text whose direction differs from the context is embedded: LRE (U+202A) for LTR
        // text or RLE (U+202B) for RTL text, closed by PDF (U+202C). For example, "abc" in an RTL
        // context becomes RLM, LRE, abc, PDF, RLM.
        if (isRtl != isRtlContext) {
            spannableStringBuilder.append(isRtl ? '\u202b' : '\u202a');
            spannableStringBuilder.append(charSequence);
            spannableStringBuilder.append('\u202c');
        } else {
            spannableStringBuilder.append(charSequence);
        }
        if (z) {
            spannableStringBuilder.append(getExitMark(charSequence, isRtl ? TextDirectionHeuristicsCompat.RTL : TextDirectionHeuristicsCompat.LTR));
        }
        return spannableStringBuilder;
    }

    /**
     * Returns input {@code string} to which a unicode wrap has been added, according to
     * current {@code TextDirectionHeuristicCompat}.
     */
    public String wrapString(String str) {
        return wrapStringWith(str, textDirectionHeuristic, true);
    }

    /**
     * Returns input {@code string} to which a unicode wrap has been added, according to the
     * given {@code TextDirectionHeuristicCompat}.
     */
    public String wrapStringWith(String str, TextDirectionHeuristicCompat textDirectionHeuristic, boolean z) {
        if (str == null) {
            return null;
        }
        // toString turns the spannable result into a plain String.
        return wrapSequence(str, textDirectionHeuristic, z).toString();
    }
}
