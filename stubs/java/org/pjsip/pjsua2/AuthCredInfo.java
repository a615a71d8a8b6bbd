/*
 * Stand-in for the PJSIP pjsua2 Java binding (org.pjsip.pjsua2), which no registry serves: only the
 * classes and members the app calls. The real binding is a SWIG wrapper around the native library.
 */
package org.pjsip.pjsua2;

/** Digest credentials for one realm ("*" for any). dataType 0 means data is the plain password. */
public class AuthCredInfo {
    private final String scheme;
    private final String realm;
    private final String username;
    private final int dataType;
    private final String data;

    public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
        this.scheme = scheme;
        this.realm = realm;
        this.username = username;
        this.dataType = dataType;
        this.data = data;
    }

    public String getScheme() {
        return scheme;
    }

    public String getRealm() {
        return realm;
    }

    public String getUsername() {
        return username;
    }

    public int getDataType() {
        return dataType;
    }

    public String getData() {
        return data;
    }
}
