package com.brilanex.mobile.myport.util.ble;

/**
 * Stores the state of BLE and the location services
 */
public enum BluetoothState {
    /**
     * Also covers location-service and error states; BluetoothReceiver only ever sends Enabled and
     * Disabled.
     */
    Unknown,
    Enabled,
    Disabled,
    LocationDisabled,
    Error
}
