/*
 * Lists the three states a device can be in: idle, busy or paused.
 */
package com.brilanex.mobile.sdk.api.ble;

public enum DeviceState {
    Idle,
    Busy,
    Paused
}
