/*
 * Sends one JSON HTTP or HTTPS request synchronously on the calling thread and turns its outcome
 * into a callback. The sendRequest, sendWithCallback and sendLogged entry points store a callback,
 * and for sendLogged a log tag and extra data, in fields before calling send, so these fields
 * persist across calls on the same instance. send opens the connection, writes the body, reads the
 * reply and parses it as a JSON object, the literal true, or a JSON array; every outcome, success
 * or failure, goes through reportError, which prefers the logged callback over the plain one.
 */
package app.cloud;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;

public class RestClient {
    /**
     * Used only when restCallback is null; set by sendRequest and sendWithCallback.
     */
    private ResponseCallback errorCallback;
    /**
     * Once set by sendLogged it stays set, so later sendRequest calls on the same instance still
     * report through it instead of errorCallback.
     */
    private RestCallback restCallback;
    private String logTag;
    private JSONObject extraData;
    /**
     * Set by enableRawResponse and never cleared, so every later non-empty reply below 400 is
     * delivered as text.
     */
    private boolean rawMode;
    /**
     * Reset at the start of each send attempt and set by reportError, so the catch block in send
     * knows whether a callback already ran.
     */
    private boolean reported;

    /**
     * Builds an HTTPS connection with a fresh TLS context using the default key and trust
     * managers, 27-second timeouts, caching off and JSON headers; the cast throws
     * ClassCastException for a non-https URL, and the caller still sets the method and performs
     * the request.
     */
    public static HttpsURLConnection createSecureConnection(final URL url)
        throws IOException, KeyManagementException, NoSuchAlgorithmException {
        final HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, new SecureRandom());
        connection.setSSLSocketFactory(context.getSocketFactory());
        connection.setConnectTimeout(27000);
        connection.setReadTimeout(27000);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Data-Type", "json");
        connection.setRequestProperty("Connection", "close");
        // Sends only the language code of the default locale, for example "en" rather than
        // "en-US".
        connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
        return connection;
    }

    /**
     * Delivers every result, not only errors: the payload is null for failures, and the code and
     * message describe the case.
     */
    private void reportError(final Object json, final int code, final String message) {
        reported = true;
        if (restCallback != null) {
            restCallback.onResult(json, code, message, logTag, extraData);
            // Analytics are recorded only on the logged path, for successes too, with the status
            // code as text and the message, which is empty on success.
            AnalyticsTracker.trackFeatureEvent(Feature.REST, logTag, String.valueOf(code));
            AnalyticsTracker.trackFeatureProperty(Feature.REST, Feature.EventProperty.ERROR, message);
        } else if (errorCallback != null) {
            errorCallback.onError(json, code, message);
        }
    }

    /**
     * Reads the whole body line by line and appends "\n" to each line, so a body of true becomes
     * "true\n" and an empty body stays "".
     */
    public static String readResponse(final HttpURLConnection connection, final boolean isError)
        throws IOException {
        final InputStream stream = isError ? connection.getErrorStream() : connection.getInputStream();
        final InputStreamReader in = new InputStreamReader(stream);
        final BufferedReader buff = new BufferedReader(in);

        final StringBuilder builder = new StringBuilder();
        String line;
        while ((line = buff.readLine()) != null) {
            builder.append(line).append("\n");
        }

        buff.close();
        in.close();
        stream.close();

        return builder.toString();
    }

    public void send(final String url, final String method, final Object data, final RequestType type) {
        URL restURL;
        try {
            restURL = new URL(url);
        } catch (final Exception e) {
            reportError(null, ResponseCode.MalformedRequest.getCode(), "malformed url");
            return;
        }

        HttpURLConnection connection = null;
        // Cleared only after the URL parses; the malformed-URL branch above reports directly and
        // returns.
        reported = false;
        try {
            if (url.startsWith("https")) {
                connection = (HttpsURLConnection) restURL.openConnection();
                final SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, null, new SecureRandom());
                ((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
            } else {
                connection = (HttpURLConnection) restURL.openConnection();
            }

            final int timeout;
            // Long requests get 31 seconds for both connect and read; the other two types get 13
            // seconds.
            if (type == RequestType.RESTWebserviceLongRequest) {
                timeout = 31000;
                connection.setConnectTimeout(timeout);
            } else {
                timeout = 13000;
                connection.setConnectTimeout(timeout);
            }
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Data-Type", "json");
            connection.setRequestMethod(method);
            if (method.equals("PUT")) {
                connection.setRequestProperty("Accept-Encoding", "");
            }
            connection.setRequestProperty("Connection", "close");

            // A null body sends no output at all.
            if (data != null) {
                connection.setDoOutput(true);

                final byte[] output = data.toString().getBytes();
                // Fixed-length streaming sends the exact byte count as Content-Length instead of
                // buffering or chunking the body.
                connection.setFixedLengthStreamingMode(output.length);

                // write on server
                final OutputStream os = connection.getOutputStream();
                os.write(output);
                os.close();
            }

            // Blocks until the status line arrives or the read timeout expires.
            final int statusCode = connection.getResponseCode();
            // Codes below 400 read the body; 4xx and 5xx report a null payload with the real code,
            // e.g. 404 with "unexpected error", without reading the error body.
            if (statusCode < 400) {  // get response
                final String response = readResponse(connection, false);

                // An empty body, e.g. a 204 reply, is reported as "no data" with its status code.
                if (response.equals("")) {
                    reportError(null, statusCode, "no data");
                    connection.disconnect();
                    return;
                }

                // hand over the raw response text
                if (rawMode) {
                    // Raw mode passes the text with its trailing newline and skips all JSON
                    // parsing.
                    reportError(response, statusCode, "");
                    connection.disconnect();
                    return;
                }

                JSONObject object = null;
                try {
                    // Parsing tries an object first, then the bare literal true, reported as an
                    // empty object, then an array; text matching none is reported as "invalid
                    // json" with a null payload.
                    object = new JSONObject(response);
                } catch (final Exception e) {
                    if (response.equals("true\n")) {
                        reportError(new JSONObject(), statusCode, "");
                    } else {
                        JSONArray array = null;
                        try {
                            array = new JSONArray(response);
                        } catch (Exception ex) {
                            reportError(null, statusCode, "invalid json");
                        }
                        if (array != null) {
                            reportError(array, statusCode, "");
                        }
                    }
                }
                // Reached with a non-null object only when the object parse succeeded; the
                // fallback branches above have already reported otherwise.
                if (object != null) {
                    reportError(object, statusCode, "");
                }
            } else {
                reportError(null, statusCode, "unexpected error");
            }

            connection.disconnect();
        } catch (final Exception e) {
            if (connection != null) {
                connection.disconnect();
            }
            // An exception after a callback ran, including one thrown by the callback itself, is
            // not reported again; earlier failures such as timeouts or TLS setup errors report
            // code 0.
            if (!reported) {
                reportError(null, 0, "unexpected error");
            }
        }
    }

    public void sendRequest(final String url, final String method, final Object data, final RequestType type,
                            final ResponseCallback errorCallback) {
        // The stored callback only takes effect if no logged callback was set earlier on this
        // instance.
        this.errorCallback = errorCallback;
        this.send(url, method, data, type);
    }

    public void sendWithCallback(final String url, final String method, final Object data,
                                 final ResponseCallback errorCallback) {
        this.errorCallback = errorCallback;
        this.send(url, method, data, RequestType.RESTWebserviceEmptyFlag);
    }

    public void sendLogged(final String url, final RequestType type, final String method, final Object data,
                           final RestCallback restCallback,
                           final String errorId, final JSONObject extraData) {
        this.restCallback = restCallback;
        // The error id becomes the log tag passed to onResult and to the analytics event.
        this.logTag = errorId;
        this.extraData = extraData;
        this.send(url, method, data, type);
    }

    public void enableRawResponse() {
        rawMode = true;
    }

    /**
     * Only RESTWebserviceLongRequest changes behaviour in send; the other two values are handled
     * alike there.
     */
    public enum RequestType {
        RESTWebserviceEmptyFlag,
        RESTWebserviceLongRequest,
        RESTWebserviceNoDataLog
    }

    public interface RestCallback {
        /**
         * Receives the parsed object, array, raw text or null, the status code or 0, a message
         * that is empty on success, the log tag and the extra data given to sendLogged.
         */
        public void onResult(Object response, int statusCode, String message, String logId, Object data);
    }

    public interface ResponseCallback {
        public void onError(Object response, int statusCode, String message);
    }
}
