/*
 * Manages a GATT link to one BLE device. Calls are used in the order connect, discoverServices,
 * initCharacteristics once services are known, then writeData; replies arrive through the
 * BluetoothGattCallback given to connect. The gatt handle and the two cached characteristics are
 * shared state. disconnect keeps them so connect can reconnect the same handle, while close
 * releases the handle and clears all three. Exceptions in connect, writeData and enableIndication
 * are logged rather than thrown.
 */
package beacon.cache;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

import notifications.Logger;

import java.nio.ByteBuffer;

/**
 * Wraps the GATT link to one device. gatt is null before connect and after close.
 */
public final class BleConnection {
    @NonNull
    private final String tag = "BLEService";

    @Nullable
    private BluetoothGatt gatt;

    @Nullable
    private BluetoothGattCharacteristic indicationCharacteristic;

    @Nullable
    private BluetoothGattCharacteristic writeCharacteristic;

    @NonNull
    private Context context;

    @NonNull
    private final Handler handler;

    @NonNull
    private final BluetoothDevice device;

    public BleConnection(@NonNull Context mContext, @NonNull Handler handler, @NonNull BluetoothDevice mBluetoothDevice) {
        Intrinsics.checkNotNullParameter(mContext, "mContext");
        Intrinsics.checkNotNullParameter(handler, "handler");
        Intrinsics.checkNotNullParameter(mBluetoothDevice, "mBluetoothDevice");

        this.context = mContext;
        this.handler = handler;
        this.device = mBluetoothDevice;
    }

    /**
     * Enables local delivery first, then writes the client configuration descriptor. A
     * characteristic without that descriptor fails the not-null check, and the catch logs it.
     */
    private void enableIndication(@NonNull BluetoothGattCharacteristic characteristic, boolean enabled) {
        try {
            if (gatt == null) {
                Logger.instance.info(tag, "BluetoothAdapter not initialized");
                return;
            }

            BluetoothGatt gatt = this.gatt;
            if (gatt != null) {
                gatt.setCharacteristicNotification(characteristic, enabled);
            }

            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleProtocol.INSTANCE.getClientConfigDescriptorUuid());
            Intrinsics.checkNotNullExpressionValue(descriptor, "descriptor");

            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);

            BluetoothGatt gatt2 = this.gatt;
            if (gatt2 != null) {
                gatt2.writeDescriptor(descriptor);
            }
        } catch (Exception e) {
            Logger.instance.error(tag, "setCharacteristicIndication() - [" + this.device.getName() + "] error=[" + e.getMessage() + "]");
        }
    }

    // CONNECTION
    public final void close() {
        BluetoothGatt gatt = this.gatt;
        if (gatt != null) {
            gatt.close();
        }
        // Clearing the characteristics makes initCharacteristics look them up again on the next
        // connection.
        this.gatt = null;
        this.indicationCharacteristic = null;
        this.writeCharacteristic = null;
    }

    /**
     * An existing handle is reused through gatt.connect, so the callback argument is ignored then
     * and the first callback stays in effect. A new handle uses autoConnect false. From API 26 the
     * overload also takes a PHY and the handler on which callbacks run.
     */
    public final boolean connect(@NonNull BluetoothGattCallback gattCallback) {
        Intrinsics.checkNotNullParameter(gattCallback, "gattCallback");

        try {
            if (this.gatt != null) {
                Logger.instance.info(tag, "connect() - Trying to use an existing mBluetoothGatt for connection [" + this.device.getAddress() + "]");
                BluetoothGatt gatt = this.gatt;
                return gatt != null && gatt.connect();
            }

            Logger.instance.info(tag, "connect() - new connection [" + this.device.getAddress() + "]");
            this.gatt = Build.VERSION.SDK_INT >= 26
                    ? this.device.connectGatt(this.context, false, gattCallback, 2, 1, handler)
                    : this.device.connectGatt(this.context, false, gattCallback, 2);

            BluetoothGatt gatt = this.gatt;
            // The MTU request is issued straight after connectGatt and its result is only logged;
            // connect returns true regardless.
            Boolean requestMtu = gatt != null ? gatt.requestMtu(247) : null;
            Logger.instance.debug(tag, "requestMtu() - size [" + 247 + "] -  response [" + requestMtu + "][" + this.device.getName() + "] ");
            return true;
        } catch (Exception e) {
            Logger.instance.error(tag, "connect() - [" + this.device.getName() + "] error=[" + e.getMessage() + "]");
            return false;
        }
    }

    public final void disconnect() {
        BluetoothGatt gatt = this.gatt;
        if (gatt != null) {
            // Keeps gatt so connect can reuse it; close releases it.
            gatt.disconnect();
        }
    }

    // Characteristics & Services
    public final void discoverServices() {
        Logger.instance.debug(tag, "discoverServices()");

        BluetoothGatt gatt = this.gatt;
        if (gatt != null) {
            gatt.discoverServices();
        }
    }

    /**
     * Returns quietly when the service is not found, for example before discovery has finished.
     * Characteristics are looked up only while indicationCharacteristic is null, so the first
     * cached pair is kept until close. Indication is re-enabled on every call.
     */
    public final void initCharacteristics() {
        Logger.instance.debug(tag, "initCharacteristics() - entry");

        BluetoothGattService mBeaconGattService = null;
        BluetoothGatt mBluetoothGatt = this.gatt;

        if (mBluetoothGatt != null) {
            mBeaconGattService = mBluetoothGatt.getService(BleProtocol.INSTANCE.getServiceUuid());
        }

        if (mBeaconGattService == null) {
            return;
        }

        if (indicationCharacteristic == null) {
            indicationCharacteristic = mBeaconGattService.getCharacteristic(BleProtocol.INSTANCE.getNotifyCharacteristicUuid());

            writeCharacteristic = mBeaconGattService.getCharacteristic(BleProtocol.INSTANCE.getWriteCharacteristicUuid());

            if (writeCharacteristic != null) {
                BluetoothGattCharacteristic characteristic = writeCharacteristic;
                if (characteristic != null) {
                    characteristic.setWriteType(1);
                }
            }
        }

        if (indicationCharacteristic != null) {
            Logger.instance.debug(tag, "initCharacteristics() - set indication");

            BluetoothGattCharacteristic characteristic = indicationCharacteristic;
            Intrinsics.checkNotNull(characteristic);

            enableIndication(characteristic, true);
        }
    }

    /**
     * Sends the whole backing array of data, ignoring position and limit, so the buffer must be
     * sized to the packet. The value is stored on the characteristic before the checks. A missing
     * handle, or a characteristic with neither property bit 8 nor 4, returns without writing or
     * logging.
     */
    public final void writeData(@NonNull ByteBuffer data) {
        Intrinsics.checkNotNullParameter(data, "data");

        try {
            BluetoothGattCharacteristic characteristic = writeCharacteristic;

            if (characteristic != null) {
                characteristic.setValue(data.array());
            }

            // Check if exist
            if (gatt == null) {
                return;
            }

            // Check properties
            if (writeCharacteristic == null ||
                    (writeCharacteristic.getProperties() & 8) == 0 &&
                    (writeCharacteristic.getProperties() & 4) == 0) {
                return;
            }

            // Write characteristic no response or write with response
            BluetoothGatt gatt = this.gatt;
            // false means the write was not started; the outcome of a started write arrives later
            // through the GATT callback.
            if (gatt != null && gatt.writeCharacteristic(writeCharacteristic)) {
                Logger.instance.debug(tag, "writeCharacteristic() - successful [" + writeCharacteristic + "]");
            } else {
                Logger.instance.debug(tag, "writeCharacteristic() - failed");
            }
        } catch (Exception err) {
            Logger.instance.error(tag, "writeCharacteristic() - [" + this.device.getName() + "] error=[" + err.getMessage() + "]");
        }
    }
}
