/*
 * Tracks one request to a beacon through NotStarted, WaitingResponse and Done, and each state
 * change stamps stateTimestamp. start stores the payload and begins waiting, and buildPacket
 * writes the action id into the buffer and encrypts it with that payload. onResponse, checkTimeout
 * and cancel all lead to finish, which runs the callback at most once. checkTimeout has to be
 * called by the owner; this class never schedules it.
 */
package beacon.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.util.Calendar;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import com.brilanex.mobile.sdk.api.ble.BeaconActionResult;
import com.brilanex.mobile.sdk.api.ble.RequestState;

import notifications.Logger;

public final class BeaconRequest {

    private final byte actionId;

    @NonNull
    private final ByteBuffer buffer;

    private final int timeoutMs;

    @NonNull
    private final Function2<? super BeaconActionResult, ? super byte[], ? extends Unit> callback;

    @NonNull
    private RequestState state;

    @Nullable
    private byte[] payload;

    /**
     * Time of the last state change, or of construction before start; checkTimeout measures the
     * timeout from here.
     */
    private long stateTimestamp;

    public BeaconRequest(byte actionId, @NonNull ByteBuffer data, int timeoutMs, @NonNull Function2<? super BeaconActionResult, ? super byte[], ? extends Unit> callback) {
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.actionId = actionId;
        this.buffer = data;
        this.timeoutMs = timeoutMs;
        this.callback = callback;
        this.state = RequestState.NotStarted;

        Calendar calendar = Calendar.getInstance();
        Intrinsics.checkNotNullExpressionValue(calendar, "Calendar.getInstance()");
        stateTimestamp = calendar.getTimeInMillis();
    }

    /**
     * The isDone guard makes the callback run once, so a response arriving after a timeout or
     * cancel is dropped. The payload is cleared only after the callback returns.
     */
    private void finish(@NonNull BeaconActionResult beaconActionResult, @NonNull byte[] data) {
        if (isDone()) {
            return;
        }

        setState(RequestState.Done);

        callback.invoke(beaconActionResult, data);

        payload = null;
    }

    public final boolean isDone() {
        return state == RequestState.Done;
    }

    /**
     * Setting the same state again keeps the old timestamp. An InProgress reply leaves the state
     * unchanged, so it does not extend the timeout.
     */
    private void setState(@NonNull RequestState requestState) {
        // Nothing changed
        if (state == requestState) {
            return;
        }

        state = requestState;

        Calendar calendar = Calendar.getInstance();
        Intrinsics.checkNotNullExpressionValue(calendar, "Calendar.getInstance()");
        stateTimestamp = calendar.getTimeInMillis();
    }

    @Nullable
    public final ByteBuffer buildPacket() {
        // The absolute put at index 1 overwrites that byte without moving the buffer position. The
        // payload is null before start and after finish.
        buffer.put(1, actionId);
        return BeaconRequests.INSTANCE.encryptPayload(buffer, payload);
    }

    public final void cancel() {
        if (isDone()) {
            return;
        }

        finish(BeaconActionResult.Canceled, new byte[0]);
    }

    public final void onResponse(@NonNull byte[] resultData) {
        Intrinsics.checkNotNullParameter(resultData, "resultData");

        // Check state
        if (state != RequestState.WaitingResponse) {
            Logger.instance.error("BeaconInfo", "onResponse() - unexpected state " + state);

            return;
        }

        // A response must hold at least the action id at byte 0 and the result code at byte 1.
        if (resultData.length < 2) {
            Logger.instance.error("BeaconInfo", "onResponse() - unexpected size " + resultData.length);

            return;
        }

        // Check actionId
        if (resultData[0] != actionId) {
            Logger.instance.error("BeaconInfo", "onResponse() - unexpected actionId [" + resultData[0] + "] instead of [" + actionId + "]");

            return;
        }

        // Check validated
        BeaconActionResult actionResult = BeaconActionResult.Companion.fromValue(resultData[1]);
        // An unknown result code is treated as Failed, so the request still finishes.
        actionResult = actionResult == null
                ? BeaconActionResult.Failed
                : actionResult;

        // If its in progress, do nothing
        if (actionResult == BeaconActionResult.InProgress) {
            return;
        }

        finish(actionResult, resultData);
    }

    /**
     * The comparison is strict: with timeoutMs 5000, 5000 ms elapsed is not yet a timeout but 5001
     * is. A request that was never started also times out, counted from construction.
     */
    public final void checkTimeout() {
        Calendar calendar = Calendar.getInstance();
        Intrinsics.checkNotNullExpressionValue(calendar, "Calendar.getInstance()");

        // Check millis
        if (calendar.getTimeInMillis() - stateTimestamp > timeoutMs) {
            if (isDone()) {
                return;
            }

            finish(BeaconActionResult.FailedTimeout, new byte[0]);
        }
    }

    /**
     * Returns false, and keeps the first payload, when called again after starting or finishing.
     */
    public final boolean start(@Nullable byte[] payload) {
        // Check state
        if (state != RequestState.NotStarted) {
            return false;
        }

        this.payload = payload;

        setState(RequestState.WaitingResponse);

        return true;
    }
}
