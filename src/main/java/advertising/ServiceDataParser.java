package advertising;

import app.beacon.BeaconCodec;
import app.beacon.FieldReader;
import doorstate.DoorState;
import logging.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the service data a reader advertises under the app's service UUID. Type 1 is a car's live
 * status: [0] type, [1] car id, [2] floor + 50, [3] door state (DoorState ordinal),
 * [4..5] seconds until arrival, 0xFFFF when unknown. It is passed on as the "lift" info that the
 * allocation screen reads: notificationType, carId, floor, doorState and, when known, eta.
 */
public class ServiceDataParser {

    private static final int TYPE_LIFT = 1;
    private static final int LIFT_SIZE = 6;
    // floor numbers are sent with an offset, so that basement floors fit in one unsigned byte
    private static final int FLOOR_OFFSET = 50;
    private static final long UNKNOWN_ETA = 0xFFFF;

    public static void parse(byte[] data, BeaconCodec.JsonCallback callback) {
        if (data == null || data.length == 0) {
            return;
        }
        int type = (int) FieldReader.readByte(data, 0);
        if (type != TYPE_LIFT || data.length < LIFT_SIZE) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("notificationType", "lift");
            json.put("carId", FieldReader.readByte(data, 1));
            json.put("floor", FieldReader.readByte(data, 2) - FLOOR_OFFSET);
            json.put("doorState", DoorState.companion.fromOrdinal((int) FieldReader.readByte(data, 3)).name());
            long eta = FieldReader.readShort(data, 4);
            if (eta != UNKNOWN_ETA) {
                json.put("eta", eta);
            }
            callback.onJson(json);
        } catch (JSONException e) {
            AppLog.w("ServiceDataParser", "ServiceDataParser::parse " + e.getMessage());
        }
    }
}
