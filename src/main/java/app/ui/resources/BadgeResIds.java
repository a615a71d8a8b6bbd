/*
 * Exposes one compile-time int constant named for a badge content description.
 */
package app.ui.resources;

public final class BadgeResIds {
    public static final int mtrl_badge_content_description = 2131820544;
}
