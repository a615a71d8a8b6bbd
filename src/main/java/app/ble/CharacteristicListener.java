/*
 * Callback fired when a characteristic changes, passing an id, a BeaconKey and a UUID string.
 */
package app.ble;

import beacon.BeaconKey;

public interface CharacteristicListener {
    void onCharacteristicChanged(int id, BeaconKey beaconKey, String uuid);
}
