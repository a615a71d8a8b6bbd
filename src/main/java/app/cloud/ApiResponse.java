/*
 * Wraps the outcome of a batched call: a status flag plus a JSON array whose object entries each
 * carry a "Status-Code" and an optional "content" object. The constructor copies only the object
 * entries into its own array, and the index-based getters read that array, with the zero-index
 * variants covering the single-entry case. Success, 401 and reason queries also check the status
 * flag, while content and result lookups rely on the array staying empty when the flag was false.
 * Static helpers unwrap a plain object or array response without building an instance.
 */
package app.cloud;

import android.text.TextUtils;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiResponse {
    /**
     * Defaults to true; callers may set it false so that any entry with status 200 counts as
     * succeeded whatever its content says.
     */
    public boolean checkSucceeded;
    /**
     * Status flag given to the constructor; when false, the success, unauthorized and reason
     * queries report false or the default.
     */
    private final boolean valid;
    /**
     * Stays null when the status was false, the response was not an array, or no element was an
     * object.
     */
    private JSONArray responses;

    public ApiResponse(final boolean status, final Object response) {
        valid = status;
        checkSucceeded = true;
        if (status && response instanceof JSONArray)
            addObjects((JSONArray) response);
    }

    private void addObjects(final JSONArray responses) {
        // Elements that are not objects make getJSONObject throw and are skipped, so indexes
        // shift: an input of [5, {...}] stores the object at index 0.
        for (int i = 0; i < responses.length(); i++) {
            try {
                addObject(responses.getJSONObject(i));
            } catch (final Exception e) {
                // do nothing
            }
        }
    }

    private void addObject(final JSONObject response) {
        if (response == null)
            return;

        if (responses == null)
            responses = new JSONArray();

        responses.put(response);
    }

    public static ApiResponse create(final boolean status, final Object response) {
        return new ApiResponse(status, response);
    }

    private boolean isSucceededAt(final int index) {
        if (!valid)
            return false;

        // A negative index passes this check but makes getJSONObject throw, which the catch below
        // turns into false.
        if (responses == null || index >= responses.length())
            return false;

        try {
            final JSONObject response = responses.getJSONObject(index);
            // An entry counts only with status 200; a missing code reads as 0 and fails.
            if (200 != response.optInt("Status-Code", 0))
                return false;
            // A 200 entry with no content, or with content checking switched off, succeeds;
            // otherwise content must hold succeeded = true, so
            // {"Status-Code":200,"content":{"succeeded":false}} yields false.
            if (!checkSucceeded || response.isNull("content"))
                return true;
            final JSONObject content = response.getJSONObject("content");
            return content.optBoolean("succeeded", false);
        } catch (final Exception e) {
            // error parsing
        }

        return false;
    }

    // utility functions
    public static JSONArray asJsonArray(final boolean status, final Object response) {
        if (!status)
            return null;

        return response instanceof JSONArray ? (JSONArray) response : null;
    }

    public static JSONObject asJsonObject(final boolean status, final Object response) {
        return asJsonObjectOrDefault(status, response, false, null);
    }

    public static JSONObject asJsonObjectChecked(final boolean status, final Object response, final boolean expectSucceeded) {
        return asJsonObjectOrDefault(status, response, expectSucceeded, null);
    }

    public static JSONObject asJsonObjectOrDefault(final boolean status, final Object response, final boolean expectSucceeded, final JSONObject defaultVal) {
        // Returns the default when the status is false or the payload is not an object, which
        // includes an array payload.
        if (!status || !(response instanceof JSONObject))
            return defaultVal;

        // With expectSucceeded, an object lacking a true "succeeded" flag is rejected as well.
        if (expectSucceeded && !((JSONObject) response).optBoolean("succeeded", false))
            return defaultVal;

        return (JSONObject) response;
    }

    public JSONObject getContent(final int index) {
        // No status check is needed here because the array is only filled when the status was
        // true.
        if (responses == null || index >= responses.length())
            return null;

        try {
            return responses.getJSONObject(index).getJSONObject("content");
        } catch (final Exception e) {
            // no valid content
        }

        return null;
    }

    public String getElevator() {
        final JSONObject result = getResult();
        return result == null ? "" : result.optString("elevator", "");
    }

    public boolean hasElevator() {
        // True only when the first result has a non-empty "elevator" string, which are exactly the
        // cases where getElevator returns something other than "".
        return getResult() != null && !TextUtils.isEmpty(getResult().optString("elevator", ""));
    }

    public String getReasonAt(final int index, final String defVal) {
        if (!valid)
            return defVal;

        if (responses == null || index >= responses.length())
            return defVal;

        try {
            final JSONObject object = responses.getJSONObject(index);
            // isNull is true both for a missing key and an explicit JSON null, so either yields
            // the default; content of another type throws and also yields the default.
            if (object.isNull("content"))
                return defVal;

            final JSONObject content = object.getJSONObject("content");
            return content.optString("reason", defVal);
        } catch (final Exception e) {
            // no valid reason
        }

        return defVal;
    }

    public String getReason(final String defVal) {
        return getReasonAt(0, defVal);
    }

    public JSONObject getResult() {
        return getResultAt(0);
    }

    public JSONObject getResultAt(final int index) {
        final JSONObject content = getContent(index);
        if (content == null)
            return null;

        try {
            return content.getJSONObject("result");
        } catch (final Exception e) {
            // no valid result
        }

        return null;
    }

    public boolean isSucceeded() {
        return isSucceededAt(0);
    }

    public boolean isUnauthorized() {
        return isUnauthorizedAt(0);
    }

    public boolean isUnauthorizedAt(final int index) {
        if (!valid)
            return false;

        if (responses == null || index >= responses.length())
            return false;

        try {
            // True only for status 401 at a valid index; other codes, including a missing one read
            // as 0, give false.
            return HttpURLConnection.HTTP_UNAUTHORIZED == responses.getJSONObject(index)
                .optInt("Status-Code", 0);
        } catch (final Exception e) {
            // response has unexpected format
        }

        return false;
    }
}
