/*
 * Reads the Bluetooth adapter state and the fine-location permission, maps them to a
 * BluetoothState, and broadcasts that state as the BLE state event.
 */
package bluetooth

import android.bluetooth.BluetoothManager
import android.content.Context
import app.location.LocationHelper
import app.notification.AppNotifications
import com.brilanex.mobile.myport.Application
import com.brilanex.mobile.myport.util.ble.BluetoothState

object BleStatusChecker {

    fun updateBluetoothStatus() {

        val bluetoothManager = Application.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // A null adapter counts as disabled, and the location permission is checked only once the
        // adapter is enabled, so Disabled wins over LocationDisabled.
        val bleState = when {
            (bluetoothManager.adapter?.isEnabled == true) -> {
                // Bluetooth is enabled, check the location next
                if (!LocationHelper().hasFinePermission())
                    BluetoothState.LocationDisabled
                else
                    BluetoothState.Enabled
            }
            else ->
                BluetoothState.Disabled
        }

        // Set BLE status
        AppNotifications.sendEvent(
            AppNotifications.bleStateEvent,
            bleState
        )
    }
}
