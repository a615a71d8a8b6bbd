/*
 * Builds authentication endpoint strings and URIs by appending fixed paths to a login base URL.
 * The base must end with "/" for the paths to join, so a base B gives B + "api/login".
 */
package app.cloud;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

// URL endpoints used for authentication, built from the login URL.

public final class LoginUrlsKt {

    static {
        new LoginUrlsKt();
    }

    private LoginUrlsKt() {}

    /**
     * Each builder throws on a null loginUrl through checkNotNullParameter and otherwise just
     * concatenates.
     */
    public static final String deleteUrl(String loginUrl) {
        Intrinsics.checkNotNullParameter(loginUrl, "loginUrl");
        return Intrinsics.stringPlus(loginUrl, "api/delete/");
    }

    public static final String loginUrl(String loginUrl) {
        Intrinsics.checkNotNullParameter(loginUrl, "loginUrl");

        return Intrinsics.stringPlus(loginUrl, "api/login");
    }

    public static final String blankUrl(String loginUrl) {
        Intrinsics.checkNotNullParameter(loginUrl, "loginUrl");

        return Intrinsics.stringPlus(loginUrl, "api/blank");
    }

    /**
     * Ends in "?" so that authRequestParams can be appended directly.
     */
    public static final String authorizeUrl(String loginUrl) {
        Intrinsics.checkNotNullParameter(loginUrl, "loginUrl");
        return Intrinsics.stringPlus(loginUrl, "api/authorize/?");
    }

    /**
     * Returns a parsed Uri rather than a string; the not-null check applies to the Uri.parse
     * result.
     */
    public static final Uri passwordResetUri(String loginUrl) {
        Intrinsics.checkNotNullParameter(loginUrl, "loginUrl");
        Uri uri = Uri.parse(Intrinsics.stringPlus(loginUrl, "password/reset/"));
        Intrinsics.checkNotNullExpressionValue(uri, "parse(loginUrl + \"password/reset/\")");
        return uri;
    }

    public static final Uri signupUri(String loginUrl) {
        Intrinsics.checkNotNullParameter(loginUrl, "loginUrl");
        Uri uri = Uri.parse(Intrinsics.stringPlus(loginUrl, "signup?showLinkToWebLogin=false"));
        Intrinsics.checkNotNullExpressionValue(uri, "parse(loginUrl + \"signup\u2026howLinkToWebLogin=false\")");
        return uri;
    }

    /**
     * Query string for the authorize URL. It ends with an empty redirect_uri= value, so the
     * redirect target must be appended after it.
     */
    public static final String authRequestParams() {
        return "response_type=token&scope=openid%20myportApi&client_id=YOUR_CLIENT_ID&state=state&redirect_uri=";
    }

    public static final String userInfoUrl(String loginUrl) {
        Intrinsics.checkNotNullParameter(loginUrl, "loginUrl");
        return Intrinsics.stringPlus(loginUrl, "o/myuserinfo/");
    }
}
