/*
 * Sends REST calls to a cloud backend for the app's sites and servers and reports each result
 * through a callback. Static methods build URLs from a server URI, the cloud token held by
 * DataHandler and URL-encoded site ids, send them (mostly on new threads) and report through
 * ResultCallback via handleResponse. Instance methods handle door, elevator, transfer and ticket
 * actions: each stores its DetailedCallback in pendingCallback and queues a request, and
 * responseHandler later reports through that callback with the action tag. Both paths treat only
 * HTTP 200 as success and clear the cloud token on 401. For json/ URLs they also treat an
 * unauthorized status inside a 200 body as failure and clear the token. Most site-scoped methods
 * first look the site up by id and fail at once when the site or the token is missing.
 */
package app.cloud;

import com.brilanex.mobile.myport.Application;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.RecentTicket;
import com.brilanex.mobile.myport.model.SeamlessTransferTargetEntity;
import com.brilanex.mobile.myport.model.ServerEntity;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.SubscriptionEntity;
import com.brilanex.mobile.myport.model.UserSettingsEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import app.prefs.AppPreferences;
import myport.endpoints.ApiEndpoints;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudApi {
    /**
     * Set by enqueueRequestWithMode from the URL just before each instance request starts, and
     * read by responseHandler when a response arrives. There is one flag per instance, so it
     * reflects the most recently queued URL.
     */
    private boolean jsonRequest;
    /**
     * The listener that notifyListener reports to. Every public instance action assigns it before
     * queuing, so a later action on the same instance replaces it for any response still
     * outstanding.
     */
    private DetailedCallback pendingCallback;

    /**
     * Shared response handler for all instance requests. HTTP 200 counts as success unless this
     * was a json/ request whose body reports unauthorized; that case and HTTP 401 both clear the
     * cloud token. Any other code, such as 500, fails but keeps the token. The action tag reaches
     * the listener in its error argument.
     */
    RestClient.RestCallback responseHandler = new RestClient.RestCallback() {
        @Override
        public void onResult(Object response, int responseCode, String error, String tag, Object data) {
            boolean success = false;
            if (responseCode == 200) {
                success = true;
                // Check for JSON API session expiration. This presents as an HTTP 200 with an
                // "unauthorized" status in the JSON response body, rather than an HTTP 401.
                if (jsonRequest && ApiResponse.create(true, response).isUnauthorized()) {
                    DataHandler.getInstance().clearCloudToken();
                    success = false;
                }
            } else if (responseCode == 401) {
                DataHandler.getInstance().clearCloudToken();
            }
            notifyListener(response, success, tag, data);
        }
    };

    /**
     * Without a known site or a cloud token, the callback gets (null, false) at once and nothing
     * is sent. Otherwise the URL is the server URI + cloudcard2/<token>/<encoded svId>/<card
     * device token>/, with the card id appended only when positive: id 5 adds "5/", and id 0 adds
     * nothing.
     */
    public static void fetchCloudCard(int siteId, int id, ResultCallback callback) {
        DataHandler dataHandler = DataHandler.getInstance();
        SiteEntity site = dataHandler.findSiteWithId(siteId);
        if (site == null || !dataHandler.hasCloudToken()) {
            if (callback != null) {
                callback.onResult(null, false);
            }
            return;
        }

        String cloudToken = DataHandler.getInstance().cloudToken();
        String deviceToken = DataHandler.getInstance().cardDeviceToken();
        String url = site.getServer().getUri() + "cloudcard2/" + cloudToken + "/" + encodeUrlComponent(site.getSvId()) + "/" + deviceToken + "/";
        if (id > 0) {
            url = url + id + "/";
        }

        sendRequestInBackground(url, "GET", null, callback);
    }

    /**
     * Needs only a cloud token, not a site. The base comes from ApiEndpoints.backend, and
     * locationCode is appended as given, without URL encoding. The request goes through
     * sendRequestNoLog, so no json/ body check applies.
     */
    public static void fetchSecureLocation(String locationCode, ResultCallback callback) {
        DataHandler dataHandler = DataHandler.getInstance();
        if (!dataHandler.hasCloudToken()) {
            if (callback != null) {
                callback.onResult(null, false);
            }
            return;
        }

        String url = ApiEndpoints.backend("https://api.cloud.example/cloudapi/securelocation/") + dataHandler.cloudToken() + "/" + locationCode + "/";
        sendInBackground(url, "GET", null, (RestClient.RequestType.RESTWebserviceNoDataLog), callback);
    }

    /**
     * After the same site and token guard as the other site calls, this sends a GET to
     * elevatorstate/<token>/<encoded svId>/<lockId>/ on the site's server.
     */
    public static void fetchElevatorState(int lockId, int siteId, ResultCallback callback) {
        DataHandler dataHandler = DataHandler.getInstance();
        SiteEntity site = dataHandler.findSiteWithId(siteId);
        if (site == null || !dataHandler.hasCloudToken()) {
            if (callback != null) {
                callback.onResult(null, false);
            }
            return;
        }

        try {
            JSONObject postData = new JSONObject();
            postData.put("validationState", "validated");
        } catch (Exception ignored) {
        }

        String cloudToken = dataHandler.cloudToken();
        String url = site.getServer().getUri() + "elevatorstate/" + cloudToken + "/" + encodeUrlComponent(site.getSvId()) + "/" + lockId + "/";
        sendRequestInBackground(url, "GET", null, callback);
    }

    /**
     * Like fetchSiteLockState, but for a single lock whose id is the last path segment. It is sent
     * with the no-data-log type, so only a 401 clears the token.
     */
    public static void fetchLockState(long lockId, int siteId, ResultCallback callback) {
        DataHandler dataHandler = DataHandler.getInstance();
        SiteEntity site = dataHandler.findSiteWithId(siteId);
        if (site == null || !dataHandler.hasCloudToken()) {
            if (callback != null) {
                callback.onResult(null, false);
            }
            return;
        }
        String cloudToken = DataHandler.getInstance().cloudToken();

        String url = site.getServer().getUri() + "lockstate/" + cloudToken + "/" + encodeUrlComponent(site.getSvId()) + "/" + lockId + "/";
        sendInBackground(url, "GET", null, (RestClient.RequestType.RESTWebserviceNoDataLog), callback);
    }

    /***********************************************************************************************
     * Fetch the notifications from one server.
     * @param server The server need to be fetched
     * @param maxNotificationId Notification ID
     */
    public static void fetchNotification(ServerEntity server, String maxNotificationId, ResultCallback callback) {
        // No token guard here: whatever cloudToken() returns, and maxNotificationId as given, go
        // straight into the path notification/<token>/<maxNotificationId>/.
        String cloudToken = DataHandler.getInstance().cloudToken();
        String url = server.getUri() + "notification/" + cloudToken + "/" + maxNotificationId + "/";
        sendRequestInBackground(url, "GET", null, callback);
    }

    /**
     * Posts one JSON command object to the site's json/ endpoint via postJson. The alert text is
     * the activate_badge string with every "%s" replaced by the site name. custom carries a bare
     * key/value fragment: currMillis 12345 gives "beaconId":12345, with no braces.
     */
    public static void activateBadge(long currMillis, int siteId, ResultCallback callback) {
        DataHandler dataHandler = DataHandler.getInstance();
        SiteEntity site = dataHandler.findSiteWithId(siteId);
        if (site == null || !dataHandler.hasCloudToken()) {
            if (callback != null) {
                callback.onResult(null, false);
            }
            return;
        }

        JSONObject jsonData = new JSONObject();

        // If building the object throws, the exception is swallowed and the callback is never
        // called.
        try {
            jsonData.put("id", "1");
            jsonData.put("name", "cloudcard");
            jsonData.put("siteid", site.getSvId());
            jsonData.put("token", dataHandler.cloudToken());
            jsonData.put("alert", Application.getAppContext().getString(R.string.activate_badge).replace("%s", site.getName()));
            jsonData.put("androidtoken", dataHandler.getDeviceToken());
            jsonData.put("custom", "\"beaconId\":" + currMillis);
            jsonData.put("verb", "GET");

            CloudApi.postJson(site.getServer(), jsonData, callback);
        } catch (Exception ignored) {
        }
    }

    /**
     * Fetch the SIP addresses of the server
     * @param server the server need to be fetched with
     */
    public static void fetchSip(ServerEntity server, ResultCallback callback) {
        // No token guard; the path is sip/<token>/ on the given server.
        String cloudToken = DataHandler.getInstance().cloudToken();
        String url = server.getUri() + "sip/" + cloudToken + "/";
        sendRequestInBackground(url, "GET", null, callback);
    }

    /**
     * Goes through sendRequest, which passes jsonRequest true for json/ URLs. An unauthorized
     * status inside a 200 body therefore counts as failure on this path.
     */
    public static void postJson(ServerEntity server, Object jsonData, ResultCallback callback) {
        // The URL contains "/json/", which turns on the unauthorized-body check, only when the
        // server URI ends with a slash.
        String url = server.getUri() + "json/";
        sendRequestInBackground(url, "POST", jsonData, callback);
    }

    /**
     * Result for the static calls. success is true only for HTTP 200 without an unauthorized JSON
     * body, and response is null when a guard fails before anything is sent.
     */
    public interface ResultCallback {
        void onResult(Object response, boolean success);
    }

    /**
     * There is no null check, so callback must not be null.
     */
    public static void invokeCallback(ResultCallback callback, Object response, boolean success) {
        callback.onResult(response, success);
    }

    /**
     * Turns an HTTP result into a ResultCallback call for every static request path. A 200 on a
     * json/ URL whose body is unauthorized gives false and clears the token; any other 200 gives
     * true. A 401 clears the token and gives false, and any other code gives false and keeps the
     * token. The error text is not used, and a null callback is skipped.
     */
    public static void handleResponse(Object response, int responseCode, String error, boolean jsonRequest, ResultCallback callback) {
        boolean success = false;
        if (responseCode == 200) {
            // A JSON API response can report an expired session inside an HTTP 200
            if (jsonRequest && ApiResponse.create(true, response).isUnauthorized()) {
                DataHandler.getInstance().clearCloudToken();
            } else {
                success = true;
            }
        } else if (responseCode == 401) {
            DataHandler.getInstance().clearCloudToken();
        }
        if (callback != null) {
            callback.onResult(response, success);
        }
    }

    /**
     * Starts a new thread per request, so this returns before any result exists.
     */
    private static void sendRequestInBackground(String url, String verb, Object postDataObject, ResultCallback listener) {
        Thread restThread = new Thread(() -> {
            sendRequest(url, verb, postDataObject, listener);
        });
        restThread.start();
    }

    private static void sendRequest(String url, String verb, Object postDataObject, ResultCallback listener) {
        RestClient restClient = new RestClient();
        // jsonRequest is true only for json/ URLs.
        restClient.sendWithCallback(url, verb, postDataObject, (response, responseCode, error) -> {
            handleResponse(response, responseCode, error, url.contains("/json/"), listener);
        });
    }

    /**
     * Same as sendRequestInBackground, but the caller chooses the RestClient request type, such as
     * the long-request or no-data-log variant.
     */
    private static void sendInBackground(String url, String verb, Object postDataObject, RestClient.RequestType requestType, ResultCallback listener) {
        Thread restThread = new Thread(() -> {
            sendRequestNoLog(url, verb, postDataObject, requestType, listener);
        });
        restThread.start();
    }

    /**
     * Passes jsonRequest false whatever the URL, so on this path any 200 is success and only a 401
     * clears the token.
     */
    private static void sendRequestNoLog(String url, String verb, Object postDataObject, RestClient.RequestType requestType, ResultCallback listener) {
        RestClient restClient = new RestClient();
        restClient.sendRequest(url, verb, postDataObject, requestType, (response, responseCode, error) -> {
            handleResponse(response, responseCode, error, false, listener);
        });
    }

    /**
     * Appends server/ to the given base URL; no token goes into the path.
     */
    public static void fetchServerInfo(String baseUrl, ResultCallback callback) {
        sendInBackground(baseUrl + "server/", "GET", null, RestClient.RequestType.RESTWebserviceLongRequest, callback);
    }

    /**
     * Same request, sent against the default API URL from ApiEndpoints.
     */
    public static void fetchDefaultServers(ResultCallback callback) {
        fetchServerInfo(ApiEndpoints.getApiUrl(), callback);
    }

    /**
     * Posts data to reportissue/<token>/<device>/ on the default API URL; device is "android"
     * unless deviceOverride is non-null. Unlike most senders it starts no thread, so it runs on
     * the caller's thread up to the RestClient call.
     */
    public static void reportIssue(String data, String deviceOverride, ResultCallback callback) {
        String device;
        if (deviceOverride != null) {
            device = deviceOverride;
        } else {
            device = "android";
        }
        String cloudToken = DataHandler.getInstance().cloudToken();
        String url = ApiEndpoints.getApiUrl() + "reportissue/" + cloudToken + "/" + device + "/";
        sendRequestAndCheck(url, "POST", data, callback, RestClient.RequestType.RESTWebserviceLongRequest);
    }

    /**
     * Sends on the calling thread with raw responses enabled and the given request type. The json/
     * check follows the URL, as in sendRequest.
     */
    private static void sendRequestAndCheck(String url, String verb, Object data, ResultCallback callback, RestClient.RequestType requestType) {
        RestClient restClient = new RestClient();
        restClient.enableRawResponse();
        restClient.sendRequest(url, verb, data, requestType, (response, status, error) -> {
            handleResponse(response, status, error, url.contains("/json/"), callback);
        });
    }

    /**
     * Packs the version into one number as major*100000 + minor*10000 + patch, so "3.2.1" gives
     * 300000 + 20000 + 1 = 320001. That number ends the path
     * androiddevice/<token>/<deviceToken>/<number>/. The request is sent on the calling thread
     * with the given method: POST from registerDeviceOnAllServers, DELETE from
     * removeDeviceFromServers.
     */
    public static void updateDeviceRegistration(String deviceToken, ServerEntity server, String method, ResultCallback callback) {
        String cloudToken = DataHandler.getInstance().cloudToken();
        String version = "3.2.1";
        String[] versionValues = version.split("\\.");
        int versionNum;

        // If the app version does not have 3 sub versions, such as 3.5, use default 3.0.0 as a hack
        if (versionValues.length < 3) {
            versionNum = 300000;
        } else {
            versionNum = Integer.parseInt(versionValues[0]) * 100000 +
                    Integer.parseInt(versionValues[1]) * 10000 +
                    Integer.parseInt(versionValues[2]);
        }

        String url = server.getUri() + "androiddevice/" + cloudToken + "/" + deviceToken + "/" + versionNum + "/";
        sendRequestChecked(url, method, null, callback);
    }

    /**
     * An empty token returns without calling the callback. Otherwise one POST goes out per server
     * known to DataHandler, each on the calling thread. The callback can therefore fire once per
     * server, or not at all when no servers are stored.
     */
    public static void registerDeviceOnAllServers(final String deviceToken, final ResultCallback callback) {
        if (deviceToken.isEmpty()) {
            return;
        }

        // for each registered server
        for (ServerEntity server : DataHandler.getInstance().getServers()) {

            CloudApi.updateDeviceRegistration(deviceToken, server, "POST", callback);
        }
    }

    /**
     * Lists the token's servers from the default API URL with the long-request type.
     */
    public static void fetchServers(ResultCallback callback) {
        String cloudToken = DataHandler.getInstance().cloudToken();
        String url = ApiEndpoints.getApiUrl() + "server/" + cloudToken + "/";
        sendInBackground(url, "GET", null, RestClient.RequestType.RESTWebserviceLongRequest, callback);
    }

    /**
     * POSTs the subscription's data to subscription/<token>/ on the subscription's own server.
     */
    public static void postSubscription(SubscriptionEntity subscription, ResultCallback callback) {
        String cloudToken = DataHandler.getInstance().cloudToken();
        ServerEntity server = subscription.getServer();
        String url = server.getUri() + "subscription/" + cloudToken + "/";
        sendRequestInBackground(url, "POST", subscription.getData(), callback);
    }

    /**
     * GETs the same subscription/<token>/ path, sent with the no-data-log type.
     */
    public static void fetchSubscription(ServerEntity server, ResultCallback callback) {
        DataHandler dataHandler = DataHandler.getInstance();
        String cloudToken = dataHandler.cloudToken();
        String url = server.getUri() + "subscription/" + cloudToken + "/";
        sendInBackground(url, "GET", null, (RestClient.RequestType.RESTWebserviceNoDataLog), callback);
    }

    /**
     * After the site and token guard, GETs ticket/<token>/<encoded svId>/ from the site's server.
     */
    public static void fetchTickets(ResultCallback callback, int siteId) {
        DataHandler dataHandler = DataHandler.getInstance();
        SiteEntity site = dataHandler.findSiteWithId(siteId);
        if (site == null || !dataHandler.hasCloudToken()) {
            if (callback != null) {
                callback.onResult(null, false);
            }
            return;
        }

        String cloudToken = dataHandler.cloudToken();
        String url = site.getServer().getUri() + "ticket/" + cloudToken + "/" + encodeUrlComponent(site.getSvId()) + "/";
        sendRequestInBackground(url, "GET", null, callback);
    }

    /**
     * Guards only against a null site, and does so through invokeCallback, so callback must be
     * non-null. The cloud token and card device token are used as returned.
     */
    public static void fetchRegularCloudCard(SiteEntity site, ResultCallback callback) {
        if (site == null) {
            invokeCallback(callback, null, false);
            return;
        }

        DataHandler dataHandler = DataHandler.getInstance();
        String cloudToken = dataHandler.cloudToken();
        String deviceToken = dataHandler.cardDeviceToken();
        String url = site.getServer().getUri() + "regularcloudcard/" + cloudToken + "/" + encodeUrlComponent(site.getSvId()) + "/" + deviceToken + "/";

        sendRequestInBackground(url, "GET", null, callback);
    }

    /**
     * The stored data version is appended only when positive. Version 42 gives
     * checksitesupdate/<token>/42/, while 0 or a negative value ends the path at
     * checksitesupdate/<token>/.
     */
    public static void checkSitesUpdate(ServerEntity server, ResultCallback callback) {
        String cloudToken = DataHandler.getInstance().cloudToken();
        long dataVersion = server.getDataVersion();
        String url;

        if (0L < dataVersion)
            url = server.getUri() + "checksitesupdate/" + cloudToken + "/" + dataVersion + "/";
        else
            url = server.getUri() + "checksitesupdate/" + cloudToken + "/";

        sendInBackground(url, "GET", null, (RestClient.RequestType.RESTWebserviceLongRequest), callback);
    }

    /**
     * The analytics event is tracked before the guard, so it counts even when nothing is sent. All
     * tickets go in one request: a JSON array with one DELETE command per ticket, posted to json/,
     * so the callback fires once. An empty list still posts an empty array, and a JSON error is
     * swallowed without calling the callback.
     */
    public static void deleteTickets(ArrayList<RecentTicket> ticketsToDelete, final int siteId, final ResultCallback callback) {
        AnalyticsTracker.trackFeature(Feature.VISITOR_TICKETS, "Delete tickets");

        DataHandler dataHandler = DataHandler.getInstance();
        SiteEntity site = dataHandler.findSiteWithId(siteId);
        if (site == null || !dataHandler.hasCloudToken()) {
                if (callback != null) {
                    callback.onResult(null, false);
                }
                return;
              }

        try {
            String cloudToken = dataHandler.cloudToken();

            JSONArray dataArray = new JSONArray();

            for (int i = 0; i < ticketsToDelete.size(); i++) {
                JSONObject data = new JSONObject();
                data.put("id", 1);
                data.put("name", "ticket");
                data.put("ticketid", ticketsToDelete.get(i).getServerTicketId());
                data.put("siteid", site.getSvId());
                data.put("token", cloudToken);
                data.put("verb", "DELETE");

                dataArray.put(data);
            }

            String url = site.getServer().getUri() + "json/";
            sendRequestInBackground(url, "POST", dataArray, callback);
        } catch (Exception ignored) {
        }
    }

    /**
     * Unregisters this device from every stored server with DELETE via updateDeviceRegistration.
     * With an empty device token it returns without calling the callback.
     */
    private static void removeDeviceFromServers(ResultCallback callback) {
        DataHandler dataHandler = DataHandler.getInstance();
        String deviceToken = dataHandler.getDeviceToken();
        if (deviceToken.isEmpty()) {
            return;
        }

        for (ServerEntity server : dataHandler.getServers()) {
            updateDeviceRegistration(deviceToken, server, "DELETE", callback);
        }
    }

    /**
     * Runs the unregistration on a new thread, because updateDeviceRegistration sends on whatever
     * thread calls it.
     */
    public static void removeDeviceAsync(ResultCallback callback) {
        Thread thread = new Thread(() -> removeDeviceFromServers(callback));
        thread.start();
    }

    /**
     * After the site and token guard, PUTs {"validationState":"validated"} to
     * ticket/<token>/<encoded svId>/<server ticket id>/.
     */
    public static void confirmTicket(RecentTicket ticket, int siteId, ResultCallback callback) {
        AnalyticsTracker.trackFeature(Feature.VISITOR_TICKETS, "Confirm Ticket");

        DataHandler dataHandler = DataHandler.getInstance();
        SiteEntity site = dataHandler.findSiteWithId(siteId);
        if (site == null || !dataHandler.hasCloudToken()) {
            if (callback != null) {
                callback.onResult(null, false);
            }
            return;
        }

        JSONObject postData = new JSONObject();

        try {
            postData.put("validationState", "validated");
        } catch (Exception ignored) {
        }

        String cloudToken = dataHandler.cloudToken();
        String url = site.getServer().getUri() + "ticket/" + cloudToken + "/" + encodeUrlComponent(site.getSvId()) + "/" + ticket.getServerTicketId() + "/";

        sendRequestInBackground(url, "PUT", postData, callback);
    }

    /**
     * GETs usersite/<token>/ with the long-request type.
     */
    public static void fetchUserSites(ServerEntity server, ResultCallback callback) {
        String cloudToken = DataHandler.getInstance().cloudToken();
        String url = server.getUri() + "usersite/" + cloudToken + "/";

        sendInBackground(url, "GET", null, RestClient.RequestType.RESTWebserviceLongRequest, callback);
    }

    /**
     * The site and token guard runs on the calling thread, so a failure is reported before this
     * returns. Only the upload itself moves to a new thread.
     */
    public static void uploadUserSettingsForSite(final int siteId, final UserSettingsEntity settings, final ResultCallback callback) {
        final DataHandler dataHandler = DataHandler.getInstance();
        final SiteEntity site = dataHandler.findSiteWithId(siteId);
        if (site == null || !dataHandler.hasCloudToken()) {
            if (callback != null) {
                callback.onResult(null, false);
            }
            return;
        }

        Thread thread = new Thread(() -> uploadUserSettings(dataHandler, site, settings, callback));
        thread.start();
    }

    /**
     * PUTs settings.dataToUpload() to usersetting/<token>/<encoded svId>/ through
     * sendRequestChecked.
     */
    private static void uploadUserSettings(DataHandler dataHandler, SiteEntity site, UserSettingsEntity settings, ResultCallback callback) {
        String cloudToken = dataHandler.cloudToken();
        String url = site.getServer().getUri() + "usersetting/" + cloudToken + "/" + encodeUrlComponent(site.getSvId()) + "/";

        sendRequestChecked(url, "PUT", settings.dataToUpload(), callback);
    }

    /**
     * Like sendRequestAndCheck, but goes through sendWithCallback without a request type argument.
     * It also sends on the calling thread.
     */
    private static void sendRequestChecked(String url, String verb, Object data, ResultCallback callback) {
        RestClient restClient = new RestClient();
        restClient.enableRawResponse();
        restClient.sendWithCallback(url, verb, data, (response, status, error) -> {
            handleResponse(response, status, error, url.contains("/json/"), callback);
        });
    }

    /**
     * Form-encodes a path segment as UTF-8, so "A B/1" becomes "A+B%2F1" and a slash in a site id
     * cannot split the path.
     */
    private static String encodeUrlComponent(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
            return value;
        }
    }

    /**
     * Site-wide lock state: the path stops after the encoded svId, with no lock id.
     */
    public static void fetchSiteLockState(final int siteId, final ResultCallback callback) {
        DataHandler dataHandler = DataHandler.getInstance();
        SiteEntity site = dataHandler.findSiteWithId(siteId);
        if (site == null || !dataHandler.hasCloudToken()) {
            if (callback != null) {
                callback.onResult(null, false);
            }
            return;
        }

        String cloudToken = DataHandler.getInstance().cloudToken();
        String url = site.getServer().getUri() + "lockstate/" + cloudToken + "/" + encodeUrlComponent(site.getSvId()) + "/";

        sendInBackground(url, "GET", null, (RestClient.RequestType.RESTWebserviceNoDataLog), callback);
    }

    /**
     * The instant is rendered in the formatter's time zone, which a new SimpleDateFormat takes
     * from the JVM default. ZZZ writes that zone's offset as a sign and four digits, such as +0000
     * in UTC.
     */
    private String formatTimestamp(Date date) {
        SimpleDateFormat dateFormatISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ");
        Calendar calendarUTC = Calendar.getInstance();
        calendarUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendarUTC.setTime(date);

        return dateFormatISO.format(calendarUTC.getTime());
    }

    /**
     * The target site comes from seam.getSiteId(); the siteId argument is not read. Without that
     * site or a cloud token, the listener gets false with the tag "startSeamlessTransfer".
     */
    public void startSeamlessTransfer(final int siteId, SeamlessTransferTargetEntity seam, DetailedCallback listener) {
        AnalyticsTracker.trackFeature(Feature.TRANSFER, "Start Transfer");
        pendingCallback = listener;

        DataHandler dataHandler = DataHandler.getInstance();
        SiteEntity targetSite = dataHandler.findSiteWithId(seam.getSiteId());
        if (targetSite == null || !dataHandler.hasCloudToken()) {
            notifyListener(null, false, "startSeamlessTransfer", null);
            return;
        }

        // in case of restricted location transfer, and equal start and destination tids
        if ((seam.hasStartLockTid() && seam.hasDestinationLockTid())
                && (seam.getStartLockTid() == seam.getDestinationLockTid())
                && (SeamlessTransferTargetEntity.SeamlessTransferLockType.stltSecure.ordinal() == seam.getDestinationType())) {
            // trigger unlock instead of seamless
            sendLockCommand(seam.getDestinationLockTid(), targetSite.getSiteId(), "standard-unlock", "startSeamlessTransfer", listener);
            return;
        }
        // Builds one PUT "seamless" command for the target site's json/ endpoint. The start is a
        // door tid when one is set, otherwise a zone and floor object. The destination is likewise
        // either a door with a side or a zone and floor. A JSON error is swallowed and the
        // listener is not called.
        try {
            JSONObject postData = new JSONObject();

            postData.put("id", "1");
            postData.put("name", "seamless");
            postData.put("siteid", targetSite.getSvId());
            postData.put("token", dataHandler.cloudToken());
            postData.put("verb", "PUT");

            if (seam.hasStartLockTid()) {
                postData.put("startDoor", seam.getStartLockTid());
            } else {
                JSONObject start = new JSONObject();
                start.put("zone", seam.getStartZoneNumber());
                start.put("floor", seam.getStartFloor());
                postData.put("start", start);
            }

            if (seam.hasDestinationLockTid()) {
                JSONObject destination = new JSONObject();
                destination.put("tid", seam.getDestinationLockTid());
                // side is "secure" only when the destination type equals the stltSecure ordinal;
                // any other value gives "insecure".
                destination.put("side",
                        (SeamlessTransferTargetEntity.SeamlessTransferLockType.stltSecure.ordinal() == seam.getDestinationType()) ?
                        "secure" : "insecure");
                postData.put("destinationDoor", destination);
            } else {
                JSONObject destination = new JSONObject();
                destination.put("zone", seam.getDestinationZoneNumber());
                destination.put("floor", seam.getDestinationFloor());
                postData.put("destination", destination);
            }

            String url = targetSite.getServer().getUri() + "json/";
            // Queued with the tag "startSeamlessTransfer" and no context; the json/ URL makes
            // responseHandler check the body for an unauthorized status.
            enqueueRequest(url, "POST", postData, "startSeamlessTransfer", null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shared by unlock, unlock-and-open, release and the restricted transfer case. The command
     * name follows the tid with no trailing slash: tid 7 with "release" gives
     * lockstate/<token>/<encoded svId>/7/release, sent as a PUT with no body. actionType is the
     * tag the listener receives back. Without a site or token, the listener is notified at once
     * with false.
     */
    private void sendLockCommand(long tid, int siteId, String commandPath, final String actionType, DetailedCallback listener) {
        pendingCallback = listener;
        DataHandler dataHandler = DataHandler.getInstance();
        SiteEntity site = dataHandler.findSiteWithId(siteId);
        if (site != null && dataHandler.hasCloudToken()) {
            String cloudToken = DataHandler.getInstance().cloudToken();
            String url = site.getServer().getUri() + "lockstate/" + cloudToken + "/" + encodeUrlComponent(site.getSvId()) + "/" + tid + "/" + commandPath;
            enqueueRequest(url, "PUT", null, actionType, null);
        } else {
            notifyListener(null, false, actionType, null);
        }
    }

    public void releaseLock(long tidLock, int siteId, DetailedCallback listener) {
        // The listener receives the tag "release".
        sendLockCommand(tidLock, siteId, "release", "release", listener);
    }

    /**
     * Result for instance actions. error carries the action tag handed to notifyListener, such as
     * "unlock" or "elevatorCall", and data is the request layer's data object cast to JSONObject.
     */
    public interface DetailedCallback {
        void onResult(Object response, boolean success, String error, JSONObject data);
    }

    /**
     * Does nothing when no listener is set. data must be null or a JSONObject, since it is cast
     * before the call.
     */
    private void notifyListener(Object response, boolean success, String error, Object data) {
        if (pendingCallback != null) {
            pendingCallback.onResult(response, success, error, (JSONObject) data);
        }
    }

    public void unlockDoor(long tidLock, int siteId, DetailedCallback listener) {
        // Each unlock counts as a use of the door, for the doors list's "Most used" order.
        AppPreferences.getInstance(Application.getAppContext()).addUsedLock(siteId, String.valueOf(tidLock));
        // The use is recorded before the request is sent, so it counts even if the unlock then
        // fails.
        sendLockCommand(tidLock, siteId, "standard-unlock", "unlock", listener);
    }

    public void unlockAndOpen(long tidLock, int siteId, DetailedCallback listener) {
        // Same lock command path with standard-unlockandopen and the tag "unlockAndOpen"; no door
        // use is recorded here.
        sendLockCommand(tidLock, siteId, "standard-unlockandopen", "unlockAndOpen", listener);
    }

    /**
     * Unlike most actions, this checks only the site, not the cloud token. The URL is
     * prh/<token>/<encoded svId>/<tid>/<floor>/, plus sad when it is zero or more: sad 3 adds
     * "3/", and sad -1 adds nothing. The request is a PUT with no body. The JSON holding fromFloor
     * (levelIndex), toFloor, tid and preselected goes as the request context instead. A JSON error
     * is swallowed without notifying.
     */
    public void callElevator(long tid, long levelIndex, long floor, long sad, boolean isRootLocation, int siteId, DetailedCallback listener) {
        AnalyticsTracker.trackFeature(Feature.PRIVATE_ELEVATOR_CALL, "Call elevator from Destinations");
        AnalyticsTracker.trackFeatureProperty(Feature.PRIVATE_ELEVATOR_CALL, Feature.EventProperty.SOURCE, "REST");
        pendingCallback = listener;

        try {
            JSONObject postData = new JSONObject();
            postData.put("siteId", siteId);
            postData.put("fromFloor", levelIndex);
            postData.put("toFloor", floor);
            postData.put("tid", tid);
            postData.put("preselected", isRootLocation);

            DataHandler dataHandler = DataHandler.getInstance();
            SiteEntity site = dataHandler.findSiteWithId(siteId);
            if (site == null) {
                notifyListener(null, false, "elevatorCall", null);
                return;
            }

            String cloudToken = dataHandler.cloudToken();
            String url = site.getServer().getUri() + "prh/" + cloudToken + "/" + encodeUrlComponent(site.getSvId()) + "/" + tid + "/" + floor + "/";

            if (0 <= sad) {
                url = url + sad + "/";
            }

            enqueueRequest(url, "PUT", null, "elevatorCall", postData);

        } catch (Exception ignored) {
        }
    }

    public void enqueueRequest(String url, String verb, Object data, String action, Object context) {
        // Uses the empty-flag request type.
        enqueueRequestWithMode(url, RestClient.RequestType.RESTWebserviceEmptyFlag, verb, data, action, context);
    }

    public void enqueueRequestWithMode(final String url, final RestClient.RequestType mode, final String verb, final Object data, final String action, final Object context) {
        // Must be set here, before the thread starts, because responseHandler reads it when the
        // response comes back.
        jsonRequest = url.contains("/json/");
        Thread restThread = new Thread(() -> {
            executeRequest(url, mode, verb, data, action, context);
        });
        restThread.start();
    }

    /**
     * context must be null or a JSONObject, because it is cast before sendLogged. Results go to
     * responseHandler together with the action tag.
     */
    private void executeRequest(String url, RestClient.RequestType mode, String verb, Object data, String action, Object context) {
        RestClient restClient = new RestClient();
        restClient.sendLogged(url, mode, verb, data, responseHandler, action, (JSONObject) context);
    }

    /**
     * Builds one POST "ticket" command, wrapped in a single-element array, for the site's json/
     * endpoint, with the tag "createTicket". Optional fields are added only when they apply:
     * validationText unless the state is "free", groupId when non-empty, usageNotification only
     * when true, and start when validFrom is set. A JSON error or a null validation state is
     * swallowed, and the listener is not called.
     */
    public void createTicket(RecentTicket ticket, final int siteId, DetailedCallback listener) {
        AnalyticsTracker.trackFeature(Feature.VISITOR_TICKETS, "Create Ticket");
        pendingCallback = listener;

        DataHandler dataHandler = DataHandler.getInstance();
        SiteEntity targetSite = dataHandler.findSiteWithId(siteId);
        if (targetSite == null || !dataHandler.hasCloudToken()) {
            notifyListener(null, false, "createTicket", null);
            return;
        }

        // dateCreate is the current moment in the formatter's default time zone, followed by that
        // zone's offset, such as +0200.
        String cloud_format = "yyyy-MM-dd'T'HH:mm:ssZ";
        SimpleDateFormat dateFormatISO = new SimpleDateFormat(cloud_format);

        try {
            JSONObject customData = new JSONObject();
            customData.put("durationType", ticket.getDurationType());
            customData.put("personName", ticket.getPersonName());
            customData.put("dateCreate", dateFormatISO.format(new Date()));

            JSONObject postData = new JSONObject();
            postData.put("id", 1);
            postData.put("verb", "POST");
            postData.put("name", "ticket");
            postData.put("siteid", targetSite.getSvId());
            postData.put("token", dataHandler.cloudToken());
            postData.put("locations", new JSONArray(ticket.getAllLocations()));

            postData.put("customData", customData);

            postData.put("validationState", ticket.getValidationState());
            if (!ticket.getValidationState().equals("free")) {
                postData.put("validationText", ticket.getValidationText());
            }

            if (ticket.getGroupId() != null && !ticket.getGroupId().isEmpty()) {
                postData.put("groupId", ticket.getGroupId());
            }

            if (ticket.getUsageNotification()) {
                postData.put("usageNotification", true);
            }

            // The visitor is the phone number when non-empty, otherwise the first e-mail; with
            // neither, no visitor key is sent.
            if (ticket.getPhoneNumber() != null && !ticket.getPhoneNumber().isEmpty()) {
                postData.put("visitor", ticket.getPhoneNumber());
            } else if (ticket.getEmails() != null && ticket.getEmails().size() > 0) {
                postData.put("visitor", ticket.getEmails().get(0));
            }

            if (ticket.getValidFrom() != null) { //Ticket start time
                postData.put("start", formatTimestamp(ticket.getValidFrom()));
            }
            postData.put("expiredMinutes", ticket.getExpiredMinutes());
            postData.put("text", ticket.getUserText());

            String url = targetSite.getServer().getUri() + "json/";

            JSONArray arr = new JSONArray();
            arr.put(postData);

            enqueueRequest(url, "POST", arr, "createTicket", null);
        } catch (Exception ignored) {
        }
    }
}
