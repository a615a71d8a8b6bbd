/*
 * One int constant per attribute name, for code that needs an attribute identifier.
 */
package app.res;

public final class Attr {
    /**
     * Fields with an initializer are compile-time constants, so code using them gets the value
     * copied in when it is compiled.
     */
    public static final int alpha = 2130968627;
    /**
     * Declared without an initializer and set in the static block, so unlike the others it is not
     * a compile-time constant and is read at run time instead of being copied into callers.
     */
    public static final int coordinatorLayoutStyle;
    public static final int font = 2130969084;
    public static final int fontProviderAuthority = 2130969086;
    public static final int fontProviderCerts = 2130969087;
    public static final int fontProviderFetchStrategy = 2130969088;
    public static final int fontProviderFetchTimeout = 2130969089;
    public static final int fontProviderPackage = 2130969090;
    public static final int fontProviderQuery = 2130969091;
    public static final int fontStyle = 2130969093;
    public static final int fontVariationSettings = 2130969094;
    public static final int fontWeight = 2130969095;
    public static final int keylines = 2130969201;
    public static final int layout_anchor = 2130969211;
    public static final int layout_anchorGravity = 2130969212;
    public static final int layout_behavior = 2130969214;
    public static final int layout_dodgeInsetEdges = 2130969265;
    public static final int layout_insetEdge = 2130969278;
    public static final int layout_keyline = 2130969279;
    public static final int statusBarBackground = 2130969665;
    public static final int ttcIndex = 2130969840;

    static {
        coordinatorLayoutStyle = 2130968881;
    }
}
