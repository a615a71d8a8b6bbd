/*
 * Runs an Android service that scans for iBeacon advertisements and, when a device whose name
 * contains "myport" is estimated closer than half a metre, connects to it over GATT, performs an
 * encrypted handshake and publishes the stored card for the beacon's site. Control moves from
 * onStartCommand or start through a background run to the LE scan, then along the GATT callback
 * chain: connection, service discovery, enabling indications, the handshake write, and the
 * notification replies that drive the card publish and the final CardUIActivity launch. The scan
 * callback, GATT callback and timeout polling share the connection flags, the session key and the
 * chosen beacon, site and card. Scan progress is broadcast under ACTION_KEY, and a receiver
 * restarts scanning after a sync or stops the service in ambient mode.
 */
package com.brilanex.mobile.myport.watch.ble;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.brilanex.mobile.myport.watch.basic.CardUIActivity;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import data.Card;
import data.CardStore;
import data.SiteManager;

import protocol.BleProtocol;

import util.Preferences;
import app.toast.ToastHelper;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.distance.CurveFittedDistanceCalculator;

/**
 * Implements Runnable so that start and onStartCommand can hand the service itself to
 * AsyncTask.execute, whose run call does the Bluetooth setup and scan off the calling thread.
 */
public class ScanBLEService extends Service implements Runnable {

    /**
     * Advertised service UUID used as one of the two scan filters in startScan; the GATT service
     * lookup uses BleProtocol.SERVICE_UUID instead.
     */
    public static UUID SERVICE_UUID = UUID.fromString("0000ffab-0000-1000-8000-00805f9b34fb");

    /**
     * Intent action and extra key for the broadcasts sent by broadcastStatus, whose values are the
     * ones named in describeScanState.
     */
    public static String ACTION_KEY = "ble-action";
    public static String STATUS_KEY = "ble-status";
    /**
     * Preferences flag set to true when scanning is set up; start only scans while it is false and
     * resets it to false otherwise.
     */
    public static String SCANNING_KEY = "ble-scanning";
    public static String STATUS_EXTRA = "status";

    private static final String TAG = ScanBLEService.class.getSimpleName();
    /**
     * Set in onCreate and cleared in onDestroy, so isRunning reports whether an instance of the
     * service currently exists.
     */
    private static ScanBLEService instance = null;
    private static int GATT_ERROR_STATUS = 133; // 0x85
    /**
     * Payload size per write announced in the handshake; 20 is the default ATT MTU of 23 minus the
     * 3-byte header, and onMtuChanged replaces it with the negotiated MTU minus 3.
     */
    private static int mtuPayloadSize = 20;

    /**
     * Upper bound for AltBeacon's distance estimate, in metres; only beacons strictly between 0
     * and this value start a connection.
     */
    private static double unlockDistance = .5;

    private final IBinder binder = new LocalBinder();
    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner leScanner;
    private ArrayList<BeaconParser> beaconParsers;
    private SyncReceiver syncReceiver;

    private BluetoothDevice bluetoothDevice;
    private BluetoothGatt gatt;

    private Beacon beacon;
    private String siteId;
    private Card card;

    /**
     * Both are looked up in onServicesDiscovered and cleared on disconnect or timeout;
     * onMtuChanged does nothing while either is null.
     */
    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothGattCharacteristic writeCharacteristic;

    /**
     * The 16 bytes taken from the handshake reply; encrypt uses them as the CBC IV, so they are
     * cleared whenever the connection is torn down.
     */
    private byte[] sessionKey;

    /**
     * connected gates disconnectGatt and the timeout close; unlockStarted makes the scan callback
     * ignore results once a beacon is chosen; retryCount limits reconnects after status 133.
     */
    private boolean connected;
    private boolean unlockStarted;
    private int retryCount;

    /**
     * Deadline for a reply to the last handshake; null means no reply is awaited, which also ends
     * the polling in checkHandshakeTimeout.
     */
    private Date expiryTime;

    /**
     * Maps the values sent by broadcastStatus to names, returning UNKNOWN for any other value.
     */
    public static String describeScanState(int scanState) {
        String scanStateDescription = "UNKNOWN";
        switch (scanState) {
            case 0:
                scanStateDescription = "SCANNING_FINISHED";
                break;
            case 1:
                scanStateDescription = "SCANNING_STARTED";
                break;
            case -1:
                scanStateDescription = "SCANNING_ERROR";
                break;
            case 2:
                scanStateDescription = "CARD_PUBLISHED";
                break;
            case -2:
                scanStateDescription = "SCANNING_NO_CONNECTION";
                break;
        }
        return scanStateDescription;
    }

    /**
     * Names the status byte, the second byte of a beacon notification; only 16 and 70 let
     * onCharacteristicChanged act on the reply.
     */
    private static String describeGattStatus(int status) {

        String description = "UNKNOWN";

        switch (status) {
            case 64:
                description = "BEACON_ACTION_BAD_RESPONSE";
                break;
            case 18:
                description = "BEACON_ACTION_FAILED";
                break;
            case 71:
                description = "BEACON_ACTION_TEMPORARY_NOT_AVAILABLE";
                break;
            case 81:
                description = "BEACON_ACTION_UNKNOWN_SENDER";
                break;
            case 72:
                description = "BEACON_ACTION_BAD_RECIPIENT";
                break;
            case 70:
                description = "BEACON_ACTION_MORE_RESPONSE_AVAILABLE";
                break;
            case 1:
                description = "BEACON_ACTION_IN_PROGRESS";
                break;
            case 23:
                description = "BEACON_ACTION_FAILED_PARTNER_NOT_FOUND";
                break;
            case 66:
                description = "BEACON_ACTION_BAD_COMMAND_ID";
                break;
            case 83:
                description = "BEACON_ACTION_BAD_CHUNK";
                break;
            case 19:
                description = "BEACON_ACTION_FAILED_ALL_BUSY";
                break;
            case 68:
                description = "BEACON_ACTION_BAD_ACTION_ID";
                break;
            case 16:
                description = "BEACON_ACTION_SUCCESS";
                break;
            case 82:
                description = "BEACON_ACTION_BAD_PARAM";
                break;
            case 73:
                description = "BEACON_ACTION_NOT_SUPPORTED";
                break;
            case 69:
                description = "BEACON_ACTION_BAD_PAYLOAD";
                break;
            case 20:
                description = "BEACON_ACTION_FAILED_NOT_FOUND";
                break;
            case 2:
                description = "BEACON_ACTION_IN_PROGRESS_CHUNKS";
                break;
            case 21:
                description = "BEACON_ACTION_FAILED_TIMEOUT";
                break;
            case 65:
                description = "BEACON_ACTION_INCOMPATIBLE";
                break;
            case 80:
                description = "BEACON_ACTION_NOT_CONNECTED";
                break;
            case 0:
                description = "BEACON_ACTION_NOT_STARTED";
                break;
            case 17:
                description = "BEACON_ACTION_CANCELED";
                break;
            case 67:
                description = "BEACON_ACTION_FAILED_RESPONSE";
                break;
            case 22:
                description = "BEACON_ACTION_FAILED_SERVICE_NOT_FOUND";
                break;
        }

        return description;
    }

    /**
     * Names the request id byte, the first byte of a beacon notification; only 0 (handshake) and 2
     * (publish card) are acted on.
     */
    private static String describeRequestId(int requestId) {

        String description = "UNKNOWN";
        switch (requestId) {
            case 1:
                description = "REQUEST_ID_BEACON_INFO";
                break;
            case 3:
                description = "REQUEST_ID_ELEVATOR_CALL";
                break;
            case 4:
                description = "REQUEST_ID_FLOOR_LIST";
                break;
            case 0:
                description = "REQUEST_ID_HANDSHAKE";
                break;
            case 5:
                description = "REQUEST_ID_I_BEACON_INFO";
                break;
            case 2:
                description = "REQUEST_ID_PUBLISH_CARD";
                break;
            case 6:
                description = "REQUEST_ID_UPDATE_CONFIGURATION";
                break;
            case 7:
                description = "REQUEST_ID_GET_PORT_CONFIGURATION";
                break;
            case 8:
                description = "REQUEST_ID_PUT_PORT_CONFIGURATION";
                break;
        }
        return description;
    }

    public static boolean isRunning() {
        return instance != null;
    }

    ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Log.w(TAG, "onScanFailed: " + errorCode);
            // Dropping the adapter makes the next initBluetoothAndScan fetch it again from
            // BluetoothManager; -1 is reported as SCANNING_ERROR.
            bluetoothAdapter = null;
            broadcastStatus(-1);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {

            super.onScanResult(callbackType, result);

            // Results still delivered before stopScan takes effect are ignored, so only one
            // connection is started per unlock.
            if (unlockStarted) {
                return;
            }

            // Stored before parsing; connectGatt later connects to whatever device this field
            // holds.
            bluetoothDevice = result.getDevice();

            try {
                // Each parser tries to read the raw advertisement; a null beacon means the packet
                // does not fit that layout and the next parser is tried.
                for (BeaconParser beaconParser : beaconParsers) {

                    Beacon beacon = beaconParser.fromScanData(result.getScanRecord().getBytes(), result.getRssi(), bluetoothDevice);
                    if (beacon == null) {
                        continue;
                    }

                    String name = bluetoothDevice.getName();
                    String addr = bluetoothDevice.getAddress();

                    // Only devices whose advertised name contains "myport" in any letter case are
                    // considered; devices without a name are skipped.
                    if (name != null && name.toLowerCase().contains("myport")) {
                        String tempName = bluetoothDevice.getName() == null ? "unknown" : bluetoothDevice.getName();
                        double dist = beacon.getDistance();
                        Log.d(TAG, "myPORT Beacon [name:" + tempName + ", addr:" + addr
                                + ", major:" + beacon.getId2() + ", minor:" + beacon.getId3() + ", dist:" + dist + ", rssi:" + beacon.getRssi() + "]");

                        // Estimates of 0 or below and those at or above unlockDistance are
                        // excluded; for example 0.3 starts the unlock while 0.5 and 0.8 do not.
                        if (dist > 0 && dist < unlockDistance) {
                            // Set before stopping the scan so that results arriving in the
                            // meantime return early.
                            unlockStarted = true;
                            ScanBLEService.this.beacon = beacon;
                            // Vibrate for 200 milliseconds
                            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
                            stopScan();
                            connectGatt();
                        }
                    }
                }
            } catch (Exception ex) {
                // Failures while parsing or reading the device are only logged; scanning carries
                // on.
                Log.d("BLE", "BLE failed in scanresult: " + ex.getMessage());
            }
        }
    };

    /**
     * Callbacks arrive in the order connect, service discovery, descriptor write, then
     * notifications; each step starts the next one.
     */
    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Any notification counts as the reply to the pending write, so the 10-second
            // handshake deadline is dropped.
            clearHandshakeDeadline();

            byte[] value = characteristic.getValue();

            // Replies need at least the three header bytes, request id, status and busy state;
            // shorter values are ignored.
            if (value.length > 2) {

                // Bytes are signed, so header values above 127 come out negative and match none of
                // the handled ids.
                int requestId = value[0];
                int gattStatus = value[1];
                int busyState = value[2];

                Log.d(TAG, "onCharacteristicChanged [requestId:" + describeRequestId(requestId) + ", status:" + describeGattStatus(gattStatus) + ", busy:" + busyState + "]");

                // 16: success, 70: more response available
                if (gattStatus == 16 || gattStatus == 70) {

                    try {

                        if (requestId == 0) {

                            // The session key is the 16 bytes starting at
                            // BleProtocol.SESSION_KEY_OFFSET of the reply.
                            int payloadPos = BleProtocol.SESSION_KEY_OFFSET;

                            sessionKey = Arrays.copyOfRange(value, payloadPos, payloadPos + 16);

                            try {

                                // The beacon's major and minor ids, id2 and id3 in the iBeacon
                                // layout, select the site through SiteManager.
                                String major = beacon.getId2().toString();
                                String minor = beacon.getId3().toString();
                                siteId = SiteManager.getInstance(context).getSiteId(major, minor);

                                Log.d(TAG, "Beacon [addr:" + beacon.getBluetoothAddress() + ",major:" + major + ",minor:" + minor + "] siteId: " + siteId);

                                // Without a site the unlock activity is shown with status 18,
                                // which describeGattStatus names BEACON_ACTION_FAILED, and both
                                // the connection and the service end.
                                if (siteId == null) {

                                    Intent intent1 = new Intent(context, BLEUnlockActivity.class);
                                    intent1.putExtra(STATUS_EXTRA, 18);
                                    intent1.putExtra("status-text", "no siteId");
                                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent1);
                                    disconnectGatt();
                                    stopSelf();
                                    return;
                                }

                                // get safecard or cloudcard from store

                                CardStore cardStore = CardStore.getInstance(context);

                                Context context = ScanBLEService.this.context;

                                Preferences pref = Preferences.getInstance(context);

                                // The show-safecard preference decides which of the two stored
                                // cards for the site is published.
                                if (pref.getBoolean("show-safecard", false)) {
                                    card = cardStore.getCard(siteId, "safecard");
                                } else {
                                    card = cardStore.getCard(siteId, "cloudcard");
                                }

                                Log.d(TAG, "current and last used siteId are same [siteId:" + siteId + "]");

                                // With no stored card nothing can be published, so the connection
                                // and the service are ended.
                                if (card == null) {
                                    disconnectGatt();
                                    Log.d(TAG, "card [siteId:" + siteId + "] is not stored/available -> disconnect from beacon, stop service");
                                    stopSelf();
                                    return;
                                }

                                // The card data becomes the publish payload; when it is null no
                                // publish is written and this reply ends here.
                                String openingDays = card.getCardData();
                                if (openingDays != null) {
                                    Log.d(TAG, "publish card [siteId:" + siteId + ", card:" + openingDays + "]");
                                    publishCard(openingDays);
                                }

                            } catch (Exception e) {
                                // Failures during site or card lookup are only logged.
                                Log.w(TAG, e.getMessage());
                            }

                        } else if (requestId == 2) {

                            Log.d(TAG, "onCharacteristicChanged: show BLE Unlock Activity [status: " + describeGattStatus(gattStatus) + "]");

                            // Tells listeners the card was published, status 2 being
                            // CARD_PUBLISHED.
                            broadcastStatus(2);

                            // show-status is 2 when the card has minutes left before expiry and 1
                            // otherwise, e.g. 30 minutes gives 2 and 0 gives 1; a non-numeric
                            // siteId makes parseInt throw, which the outer catch logs before
                            // disconnecting.
                            long delta = card.getExpirationMinutes();
                            Bundle b = new Bundle();
                            b.putInt("auto-close-duration", 5);
                            b.putInt("siteid", Integer.parseInt(siteId));
                            b.putInt("exp-minutes", (int) delta);
                            b.putInt("fibrate-duration", 100);
                            b.putBoolean("sound-notify", Preferences.getInstance(context).getBoolean("settings_sound_switch", true));
                            b.putInt("show-status", delta > 0 ? 2 : 1);
                            b.putInt("show-mode", 2);

                            Intent intent = new Intent(ScanBLEService.this.context, CardUIActivity.class);
                            intent.putExtras(b);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                            // Connection and service both end once the card screen has been
                            // started.
                            disconnectGatt();
                            stopSelf();
                        }
                    } catch (Exception e) {
                        // Any failure while handling the reply drops the connection but leaves the
                        // service running.
                        Log.w(TAG, e.getMessage());
                        disconnectGatt();
                    }
                }
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Status 133 is checked before the new state, so an error report leads to a retry
            // whatever state it carries.
            if (status == GATT_ERROR_STATUS) {
                onRetry();
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                onConnected();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                onDisconnected();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // Completion of the descriptor write means indications are enabled, so the first
            // handshake is sent from here.
            Log.d(TAG, "onDescriptorWrite [descriptor:" + new BigInteger(1, descriptor.getValue()).toString(16) + ", status:" + status + "]");
            sendHandshake();
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);

            Log.d(TAG, "onMtuChanged [mtu:" + mtu + ", status:" + status + "]");

            // Nothing is sent until discovery has found both characteristics, since sendHandshake
            // writes to the write characteristic.
            if (notifyCharacteristic == null || writeCharacteristic == null) {
                return;
            }

            final int mtuToTransmit = mtu - 3; // 1 byte for opcode, 2 for attribute handle
            // Kept in the static field so the next handshake announces it; e.g. an MTU of 185
            // gives 182 payload bytes.
            mtuPayloadSize = mtuToTransmit;

            sendHandshake();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            Log.d(TAG, "onServicesDiscovered [status:" + status + "]");

            boolean succeeded = false;

            BluetoothGattService service = ScanBLEService.this.gatt.getService(BleProtocol.SERVICE_UUID);
            // Setup runs only while no notify characteristic is held; otherwise succeeded stays
            // false and the link is dropped below.
            if (service != null && notifyCharacteristic == null) {

                notifyCharacteristic = service.getCharacteristic(BleProtocol.NOTIFY_CHARACTERISTIC_UUID);
                writeCharacteristic = service.getCharacteristic(BleProtocol.WRITE_CHARACTERISTIC_UUID);

                BluetoothGattDescriptor descriptor = notifyCharacteristic != null ? notifyCharacteristic.getDescriptor(BleProtocol.CLIENT_CONFIG_DESCRIPTOR_UUID) : null;

                // Both the descriptor and the write characteristic must exist; notifications are
                // enabled locally, writes go without response, and writing the descriptor asks the
                // beacon for indications, continuing in onDescriptorWrite.
                if (descriptor != null && writeCharacteristic != null) {
                    ScanBLEService.this.gatt.setCharacteristicNotification(notifyCharacteristic, true);
                    writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    ScanBLEService.this.gatt.writeDescriptor(descriptor);
                    succeeded = true;
                }
            }

            // A missing service, characteristic or descriptor ends the connection.
            if (!succeeded) {
                disconnectGatt();
            }
        }

        // Acts only while connected and clears the characteristics and session key so a later
        // connection starts fresh; an exception from disconnect or close is logged and leaves
        // these fields as they were.
        private void disconnectGatt() {
            if (!connected) {
                return;
            }

            try{
                gatt.disconnect();
                gatt.close();
                Log.d(TAG, "BLE disconnected");
                connected = false;
                notifyCharacteristic = null;
                writeCharacteristic = null;
                sessionKey = null;
            }catch (Exception e){
                Log.w(TAG,"BLE close ignore " + e);
            }
        }

        // gatt is assigned on the main thread from connectGatt's return value, so a connected
        // callback can arrive before the field is set; in that case a new connection is requested
        // instead of discovering services.
        private void onConnected() {
            Log.d(TAG, "BLE connected [mGatt is " + (gatt == null ? "null" : "NOT null") + "]");
            connected = true;
            if (gatt == null) {
                connected = false;
                connectGatt();
            } else {
                gatt.discoverServices();
            }
        }

        // Each status 133 closes the handle and reconnects while the incremented count is below 3,
        // so the first and second errors reconnect and the third gives up.
        private void onRetry() {
            retryCount++;
            gatt.close();
            if (retryCount < 3) {
                connectGatt();
            }
        }

        // Only the connected flag is reset here.
        private void onDisconnected() {
            if (connected) {
                connected = false;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is used for later intents, preferences, receivers and the GATT
        // connection.
        context = this.getApplicationContext();
        instance = this;

        Log.d(TAG, "Service created");

        // Beacon.getDistance() needs a distance model (the library's default coefficients).
        Beacon.setDistanceCalculator(new CurveFittedDistanceCalculator(0.42093, 6.9476, 0.54992));
        // In the layout below, m:2-3=0215 matches the iBeacon prefix, the three i fields become
        // id1 (16-byte UUID), id2 (major) and id3 (minor), and p:24-24 is the calibrated power
        // used for the distance estimate.
        beaconParsers = new ArrayList<>();
        // iBeacon layout
        beaconParsers.add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
        // Created here but registered only by start or onStartCommand; onDestroy unregisters it.
        syncReceiver = new SyncReceiver();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    /**
     * AES in CBC mode with PKCS5 padding under a fixed key; the IV is the first 16 bytes of the
     * session key when one is held, otherwise a fixed 16-byte string. Output is the input rounded
     * up to the next multiple of 16, e.g. 13 bytes give 16 and 32 give 48; any failure returns
     * null.
     */
    private byte[] encrypt(byte[] buffer) {

        byte[] result = null;

        try {

            byte[] key = "KEY_PLACEHOLDER_".getBytes(StandardCharsets.UTF_8);
            byte[] ivSource = (sessionKey != null ? sessionKey : "IV_PLACEHOLDER__".getBytes(StandardCharsets.UTF_8));

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            byte[] iv = new byte[16];
            // Copying at most 16 bytes keeps the IV exactly 16 bytes long; a shorter source leaves
            // the remaining bytes at zero.
            System.arraycopy(ivSource, 0, iv, 0, Math.min(ivSource.length, iv.length));
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
            result = cipher.doFinal(buffer);

        } catch (Exception e) {
            // encryption failed, caller receives null
        }

        return result;
    }

    /**
     * Builds a 13-byte frame: total length 13, request id 0, HANDSHAKE_COMMAND, 8 random bytes,
     * then mtuPayloadSize as a big-endian short. Encryption pads it to 16 bytes and a leading
     * length byte makes a 17-byte write. The deadline is refreshed first, so a reply missing for
     * 10 seconds closes the connection.
     */
    private void sendHandshake() {
        refreshHandshakeDeadline();
        ByteBuffer buffer = ByteBuffer.allocate(13);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.put((byte) buffer.limit());
        buffer.put((byte) 0);
        buffer.put((byte) BleProtocol.HANDSHAKE_COMMAND);
        SecureRandom secureRandom = new SecureRandom();
        byte[] seed = new byte[8];
        secureRandom.nextBytes(seed);
        buffer.put(seed);
        // With the default size the last two frame bytes are 0x00 0x14, i.e. 20.
        buffer.putShort(((Integer) mtuPayloadSize).shortValue());

        byte[] encrypted = encrypt(buffer.array());

        ByteBuffer payloadBuffer = ByteBuffer.allocate(encrypted.length + 1);
        payloadBuffer.order(ByteOrder.BIG_ENDIAN);
        payloadBuffer.put((byte) encrypted.length);
        payloadBuffer.put(encrypted);

        boolean succeeded = false;

        // setValue only stores the bytes locally and writeCharacteristic sends them; the logged
        // result is the return value of setValue.
        if (writeCharacteristic != null) {
            succeeded = writeCharacteristic.setValue(payloadBuffer.array());
            gatt.writeCharacteristic(writeCharacteristic);
            Log.d(TAG, "BLE write handShake: mWriteCharacteristic [send:" + new BigInteger(1, payloadBuffer.array()).toString(16) + ", result:" + succeeded + "]");
        } else {
            Log.d(TAG, "BLE write handShake: mWriteCharacteristic is NULL");
        }

        Log.d(TAG, succeeded ? "BLE write handShake success" : "BLE write handShake failed");
    }

    /**
     * Frame: total length, request id 2, PUBLISH_CARD_COMMAND, then the converted card data.
     * Example: 20 data bytes make a 23-byte frame, encrypted to 32 bytes and sent as 33 with the
     * length prefix. The length byte is a cast, so totals above 255 keep only their low 8 bits.
     */
    private void publishCard(String openingDays) {
        ByteBuffer buffer = ByteBuffer.allocate(3 + BleProtocol.toBytes(openingDays).length);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.put((byte) buffer.limit());
        buffer.put((byte) 2);
        buffer.put((byte) BleProtocol.PUBLISH_CARD_COMMAND);
        buffer.put(BleProtocol.toBytes(openingDays));

        byte[] encrypted = encrypt(buffer.array());

        ByteBuffer payloadBuffer = ByteBuffer.allocate(encrypted.length + 1);
        payloadBuffer.order(ByteOrder.BIG_ENDIAN);
        payloadBuffer.put((byte) encrypted.length);
        payloadBuffer.put(encrypted);

        // Reached only from a handshake reply, which needs the characteristics found during
        // discovery.
        boolean succeeded = writeCharacteristic.setValue(payloadBuffer.array());
        gatt.writeCharacteristic(writeCharacteristic);

        Log.d(TAG, succeeded ? "BLE write PublishCard success" : "BLE write PublishCard failed");
    }

    /**
     * Implicit broadcast with ACTION_KEY as its action and the status under STATUS_KEY.
     */
    private void broadcastStatus(int status) {

        Intent intent = new Intent();
        intent.setAction(ScanBLEService.ACTION_KEY);
        intent.putExtra(ScanBLEService.STATUS_KEY, status);
        sendBroadcast(intent);
    }

    /**
     * Listens for sync results and ambient-mode changes, handled by SyncReceiver.
     */
    private void registerSyncReceiver() {

        IntentFilter f = new IntentFilter();
        f.addAction("sync-action");
        f.addAction("ambient-mode-action");
        registerReceiver(syncReceiver, f);
    }

    /**
     * The two filters are alternatives: a result matches if it advertises SERVICE_UUID or carries
     * manufacturer data with id 0x1acb. Without an adapter only a "no BLE" toast is shown.
     */
    private void startScan() {

        if (bluetoothAdapter != null) {

            leScanner = bluetoothAdapter.getBluetoothLeScanner();

            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();

            List<ScanFilter> filters = new ArrayList<>();
            filters.add(new ScanFilter.Builder()
                    .setServiceUuid(new ParcelUuid(SERVICE_UUID))
                    .build());
            final String TAG = ScanBLEService.TAG;
            Log.d(TAG, "scanLeDevice");
            filters.add(new ScanFilter.Builder()
                    .setManufacturerData(0x1acb, null)
                    .build());
            // getBluetoothLeScanner returns null while Bluetooth is off; then no scan starts and
            // no status is broadcast.
            if (leScanner != null) {
                leScanner.startScan(filters, settings, scanCallback);
                broadcastStatus(1);
            }

        } else {
            ToastHelper.showToastTextOnMain(this, "no BLE", Toast.LENGTH_LONG);
        }
    }

    /**
     * The connection is requested on the main looper with autoConnect false and transport 2, the
     * LE transport; the returned handle lands in gatt once the posted task runs.
     */
    public void connectGatt() {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ScanBLEService.this.gatt = ScanBLEService.this.bluetoothDevice.connectGatt(ScanBLEService.this.context, false, gattCallback, 2);
            }
        });
    }

    /**
     * Both fine and coarse location must be granted; if either is missing, BLEUnlockActivity is
     * started with requestPermissions set and false is returned so no scan begins.
     */
    private boolean checkLocationPermission() {

        int coarsePermissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarsePermissionCheck2 = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (coarsePermissionCheck != PackageManager.PERMISSION_GRANTED || coarsePermissionCheck2 != PackageManager.PERMISSION_GRANTED) {

            Intent intent = new Intent(context, BLEUnlockActivity.class);
            intent.putExtra("requestPermissions", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            return false;
        }

        return true;
    }

    /**
     * The adapter is fetched only when none is held, e.g. after onScanFailed cleared it;
     * SCANNING_KEY is set before startScan, even if startScan then finds no adapter or scanner.
     */
    private void initBluetoothAndScan() {

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

        if (bluetoothAdapter == null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }

        Preferences preferences = Preferences.getInstance(context);
        preferences.putBoolean(ScanBLEService.SCANNING_KEY, true);

        startScan();
    }

    /**
     * Runs on each refresh and then every 2 seconds on the main looper until the deadline is
     * cleared or passed. Once passed, an open connection is closed and its state cleared; with
     * none open, polling just stops. A handshake with no reply is therefore closed 10 to 12
     * seconds after sending.
     */
    private void checkHandshakeTimeout() {
        if (expiryTime != null) {
            Date now = new Date();
            if (expiryTime.before(now)) {
                if (connected) {
                    gatt.close();
                    gatt.disconnect();
                    Log.d(TAG, "BLE disconnected");
                    connected = false;
                    notifyCharacteristic = null;
                    writeCharacteristic = null;
                    sessionKey = null;
                }
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkHandshakeTimeout();
                    }
                }, 2000);
            }
        }
    }

    /**
     * Puts the deadline 10 seconds ahead and runs the first check at once.
     */
    private void refreshHandshakeDeadline() {
        Calendar calendar = Calendar.getInstance();
        long millis = calendar.getTimeInMillis() + (1000 * 10);
        expiryTime = new Date(millis);
        checkHandshakeTimeout();
    }

    private void clearHandshakeDeadline() {
        expiryTime = null;
    }

    /**
     * Entry point for bound clients: scans only when permission is granted and SCANNING_KEY is not
     * yet set; in every other case the flag is reset to false so a later call can scan.
     */
    public void start() {
        registerSyncReceiver();
        boolean permitted = checkLocationPermission();
        if (permitted && !Preferences.getInstance(context).getBoolean(ScanBLEService.SCANNING_KEY, false)) {
            AsyncTask.execute(this);
        } else {
            Preferences preferences = Preferences.getInstance(context);
            preferences.putBoolean(ScanBLEService.SCANNING_KEY, false);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Log.d(TAG, "Service onStartCommand [startId: " + startId + "]");

        // Only the first start request of this instance registers the receiver and starts
        // scanning; later requests only log. START_NOT_STICKY keeps the system from recreating the
        // service after killing it.
        if (startId == 1) {
            registerSyncReceiver();
            boolean permitted = checkLocationPermission();
            if (permitted) {
                AsyncTask.execute(this);
            }
        }

        return START_NOT_STICKY;
    }
    /**
     * The scan is stopped only when adapter and scanner exist and Bluetooth is on; status 0 is
     * broadcast either way.
     */
    public void stopScan() {
        if (bluetoothAdapter != null && leScanner != null) {
            if (bluetoothAdapter.isEnabled()) {
                leScanner.stopScan(scanCallback);
                Log.d(TAG, "ScanActivity stop");
            }
        }
        broadcastStatus(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "Service destroyed");
        // Assumes the receiver was registered by start or onStartCommand; the GATT handle is then
        // released and instance cleared so isRunning turns false.
        unregisterReceiver(syncReceiver);

        stopScan();
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        instance = null;
    }

    /**
     * Called on AsyncTask's executor after start or onStartCommand hands over this service.
     */
    @Override
    public void run() {
        initBluetoothAndScan();
    }

    /**
     * Gives bound clients this service instance so they can call start, stopScan or connectGatt.
     */
    public class LocalBinder extends Binder {
        public ScanBLEService getService() {
            return ScanBLEService.this;
        }
    }

    public class SyncReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Sync status 0 starts scanning when no scanner exists yet and otherwise re-announces
            // status 1; other statuses are ignored. Entering ambient mode stops the scan and the
            // service; leaving it does nothing.
            if (action.equals("sync-action")) {

                int status = intent.getIntExtra("sync-status", 0);
                if (status == 0) {
                    if (leScanner == null) {
                        initBluetoothAndScan();
                        Log.d(ScanBLEService.TAG, "sync finished: start scanning");
                    } else {
                        broadcastStatus(1);
                        Log.d(ScanBLEService.TAG, "sync finished: scanning is running");
                    }
                }

            } else if (action.equals("ambient-mode-action")) {
                boolean inAmbientMode = intent.getBooleanExtra("ambient-mode-status", false);
                if (inAmbientMode) {
                    stopScan();
                    stopSelf();
                }
            }
        }
    }
}
