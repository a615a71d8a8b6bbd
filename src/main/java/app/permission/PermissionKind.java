/*
 * Three constants naming permission kinds; they carry no data or behaviour.
 */
package app.permission;

public enum PermissionKind {
    BLE_NAVIGATION,
    BLUETOOTH,
    LOCATION
}
