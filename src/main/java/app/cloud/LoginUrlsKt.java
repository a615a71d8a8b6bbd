package app.cloud;

import android.net.Uri;

import collections.k_2;

// URL endpoints used for authentication, built from the login URL.

public final class LoginUrlsKt {

    static {
        new LoginUrlsKt();
    }

    private LoginUrlsKt() {}

    public static final String deleteUrl(String loginUrl) {
        k_2.e(loginUrl, "loginUrl");
        return k_2.k(loginUrl, "api/delete/");
    }

    public static final String loginUrl(String loginUrl) {
        k_2.e(loginUrl, "loginUrl");

        return k_2.k(loginUrl, "api/login");
    }

    public static final String blankUrl(String loginUrl) {
        k_2.e(loginUrl, "loginUrl");

        return k_2.k(loginUrl, "api/blank");
    }

    public static final String authorizeUrl(String loginUrl) {
        k_2.e(loginUrl, "loginUrl");
        // The suffix ends in "?" so that a query string such as authRequestParams() can follow it
        // directly.
        return k_2.k(loginUrl, "api/authorize/?");
    }

    public static final Uri passwordResetUri(String loginUrl) {
        k_2.e(loginUrl, "loginUrl");
        Uri uri = Uri.parse(k_2.k(loginUrl, "password/reset/"));
        k_2.d(uri, "parse(loginUrl + \"password/reset/\")");
        return uri;
    }

    public static final Uri signupUri(String loginUrl) {
        k_2.e(loginUrl, "loginUrl");
        Uri uri = Uri.parse(k_2.k(loginUrl, "signup?showLinkToWebLogin=false"));
        k_2.d(uri, "parse(loginUrl + \"signup\u2026howLinkToWebLogin=false\")");
        return uri;
    }

    public static final String authRequestParams() {
        // The scope is already percent-encoded, so do not encode this string again. It ends with
        // "redirect_uri=", so the caller must append the redirect URI.
        return "response_type=token&scope=openid%20myportApi&client_id=YOUR_CLIENT_ID&state=state&redirect_uri=";
    }

    public static final String userInfoUrl(String loginUrl) {
        k_2.e(loginUrl, "loginUrl");
        return k_2.k(loginUrl, "o/myuserinfo/");
    }
}
