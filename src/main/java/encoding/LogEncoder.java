package encoding;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.LogEntry;

/**
 * Encodes log entries for the report sent to the server: a UTF-8 JSON array of
 * {"time", "level", "tag", "message"} objects, time in epoch milliseconds.
 */
public final class LogEncoder {
    private LogEncoder() {
    }

    public static byte[] encode(List<LogEntry> entries) {
        JSONArray array = new JSONArray();
        for (LogEntry entry : entries) {
            try {
                JSONObject item = new JSONObject();
                item.put("time", entry.getTime());
                item.put("level", entry.getLevelName());
                item.put("tag", entry.getTag());
                item.put("message", entry.getMessage());
                array.put(item);
            } catch (JSONException ignored) {
                // put only fails on a null key.
            }
        }
        return array.toString().getBytes(StandardCharsets.UTF_8);
    }
}
