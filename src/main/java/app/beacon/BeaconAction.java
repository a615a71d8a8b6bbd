package app.beacon;

import calls.ResultCodes;
import expression.Stopwatch;
import logging.AppLog;

import java.util.Arrays;

/**
 * One request to a beacon over GATT: the frame to write, the sequence the reply must echo, and the
 * callback that gets the result exactly once (reply, failure, cancel or timeout).
 */
public class BeaconAction {
    private final byte sequence;
    private final byte[] request;
    private final double timeout;
    private final BeaconManagerMaster.ActionCallback callback;
    // counts from creation, and again from the write, so a request waits at most timeout seconds
    // for its connection and then at most timeout seconds for the reply
    private final Stopwatch stopwatch = new Stopwatch();

    private byte[] payload;
    private boolean sent = false;
    private boolean done = false;
    private boolean timedOut = false;

    private BeaconAction(byte sequence, byte[] request, double timeout, BeaconManagerMaster.ActionCallback callback) {
        this.sequence = sequence;
        this.request = request;
        this.timeout = timeout;
        this.callback = callback;
        this.payload = request;
    }

    public static BeaconAction create(byte sequence, byte[] request, double timeout, BeaconManagerMaster.ActionCallback callback) {
        return new BeaconAction(sequence, request, timeout, callback);
    }

    private void complete(int code, byte[] data) {
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
        }
        callback.onAction(this, code, data);
    }

    public void cancel() {
        complete(ResultCodes.FAILED, null);
    }

    public void fail(int code) {
        complete(code, null);
    }

    /**
     * Takes the reply frame; one with another sequence belongs to an older request and is dropped.
     */
    public void deliverResponse(byte[] frame) {
        if (frame == null) {
            return;
        }
        BeaconCodec.parseActionResponse(frame, sequence, (valid, code, status, data) -> {
            if (valid) {
                complete(code, data);
            }
        });
    }

    public void onTimeout() {
        if (done || stopwatch.elapsedMillis() < timeout * 1000) {
            return;
        }
        AppLog.w("BeaconAction", "BeaconAction::onTimeout sequence=" + sequence + " sent=" + sent);
        timedOut = true;
        complete(ResultCodes.FAILED, null);
    }

    /**
     * Readies the frame for writing, its payload encrypted with the session IV. False when the
     * action is already written or finished, or when encryption fails (the action then fails).
     */
    public boolean prepareFor(byte[] iv) {
        synchronized (this) {
            if (sent || done) {
                return false;
            }
            int header = BeaconCodec.getHeaderSize();
            byte[] body = Arrays.copyOfRange(request, header, request.length);
            byte[] encrypted = BeaconCodec.encryptPayload(body, iv);
            if (encrypted != null) {
                payload = new byte[header + encrypted.length];
                System.arraycopy(request, 0, payload, 0, header);
                System.arraycopy(encrypted, 0, payload, header, encrypted.length);
                payload[0] = (byte) payload.length;
                sent = true;
                stopwatch.restart();
                return true;
            }
        }
        AppLog.w("BeaconAction", "BeaconAction::prepareFor encryption failed sequence=" + sequence);
        complete(ResultCodes.FAILED, null);
        return false;
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * Written and waiting for its reply.
     */
    public synchronized boolean isDeliverable() {
        return sent && !done;
    }

    /**
     * The beacon did not answer in time.
     */
    public boolean isBusy() {
        return timedOut;
    }
}
