/*
 * Turns BLE navigation action broadcasts, which arrive as JSON strings, into card requests, card
 * publishing, elevator calls and door unlocks. register() attaches two receivers: actionReceiver
 * dispatches on the action name unless the paused flag is set, and executedReceiver only plays a
 * sound for executed publish actions. Elevator calls run from the action or from
 * callElevatorAsync, through sendElevatorCall and requestElevatorCall on the beacon manager. The
 * result then passes to reportCallResult, which records history and shows the outcome. Card
 * publishing chains a card lookup, a beacon publish and a history entry. Most network and data
 * work runs on newly started threads, so callbacks may arrive off the main thread.
 */
package app.navigation;

import android.content.Intent;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import app.beacon.BeaconManager;
import app.beacon2.BeaconConstants;
import app.cards.CardConstants;
import app.cards.CardsManager;
import app.cloud.ApiResponse;
import app.cloud.CloudApi;
import feedback.SpeechFeedback;
import app.history2.ActionHistoryManager;
import app.lifecycle.AppStateManager;
import app.model.TransferArgs;
import app.notification.AppNotifications;

import beacon.Beacon;

import calls.ResultCodes;

import com.brilanex.mobile.myport.Application;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.DataEntity;
import com.brilanex.mobile.myport.model.ElevatorTravelEntity;
import com.brilanex.mobile.myport.model.FloorEntity;
import com.brilanex.mobile.myport.model.LockEntity;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.util.notification.AppNotificationsReceiver;

import expression.Stopwatch;

import ui.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

import logging.AppLog;

import java.util.Iterator;

/**
 * Reacts to app specific BLE navigation actions.
 */
public class NavigationActions {
    /**
     * Handles elevator calls, card publishing, tracking updates and beacon lookups; it stays set
     * for the life of the instance, like cardPublisher.
     */
    private final BeaconManager elevatorService;

    /**
     * Gates actionReceiver only; executedReceiver and the public entry points ignore it. It is set
     * by setPaused and cleared again by unregister.
     */
    private boolean paused;
    /**
     * Supplies card content for publishCardWithMode through lookupCard; set once in the
     * constructor.
     */
    private CardsManager cardPublisher;

    /**
     * Both receiver fields are built by their field initializers before this body runs, so the
     * instance is ready to register as soon as it is constructed.
     */
    public NavigationActions(BeaconManager elevatorService, CardsManager cardPublisher) {
        this.elevatorService = elevatorService;
        this.cardPublisher = cardPublisher;

        paused = false;
    }

    /**
     * Runs on the thread started by callElevatorAsync. An unknown siteId is logged and the call is
     * dropped without any UI.
     */
    private void callElevatorForSite(final int siteId, final long floor, final long zone,
                                     final long sourceFloor, final long beaconId) {
        final DataHandler instance = DataHandler.getInstance();
        SiteEntity site = instance.findSiteWithId(siteId);
        if (site == null) {
            AppLog.log("NavigationActions", "NavigationActions::callElevatorBle siteId=" + siteId + " was not found");
            return;
        }

        // The building is the one currently selected in DataHandler, not one derived from the site
        // or floor.
        final long buildingId = instance.getSelectedBuilding();
        sendElevatorCall(floor, zone, sourceFloor, site.getUserSiteId(), siteId, beaconId, buildingId);
    }

    /**
     * Plays the tap sound at once on the receiving thread. It then hands floor, zone and beacon to
     * Application.requestPredefinedTravel on a new thread instead of calling the elevator
     * directly.
     */
    private void callElevator(final JSONObject actionJson) {
        SpeechFeedback.getInstance().playTapFeedback();
        final String text = actionJson.optString(NavigationManager.textKey);
        AppLog.log("NavigationActions", "NavigationActions::callElevator " + text);

        final int siteId = actionJson.optInt(NavigationManager.SITE_ID_KEY);
        final long beaconId = actionJson.optLong(NavigationManager.beaconIdKey);
        // Floor is read as an int here, while callElevatorBle reads it as a long, because
        // requestPredefinedTravel is called with the int.
        final int floor = actionJson.optInt(NavigationManager.floorKey);
        final long zone = actionJson.optLong(NavigationManager.zoneKey);

        AppLog.log("NavigationActions", "NavigationActions::callElevator siteId=" + siteId +
                " beaconId=" + beaconId + " floor=" + floor + " zone=" + zone);

        new Thread(() -> callElevatorOnBackend(beaconId, floor, zone, siteId)).start();
    }

    /**
     * Shared by every elevator path. It shows progress UI right away with car -1 and empty info,
     * then lets the beacon manager place the call. The result is handled by runInBackground, so
     * the UI update does not wait on the request.
     */
    final void sendElevatorCall(final long floor, final long zone, final long sourceFloor, final long userSiteId, final int siteId, final long beaconId, final long buildingId) {
        // Started before the request so the duration logged in handleCallResult covers the full
        // round trip to the result callback.
        Stopwatch stopwatch = new Stopwatch();
        // The progress arguments are built but never recorded; only the Failed and Succeeded
        // states reach ActionHistoryManager in handleCallResult.
        TransferArgs requestTransferArgs = new TransferArgs(TransferArgs.TransferType.Elevator, TransferArgs.TransferState.Progress, siteId, beaconId, sourceFloor, floor, zone, buildingId);
        // In the background a wait notification is posted; in the foreground the allocation screen
        // opens instead. Both use car -1 because no car is known yet.
        if (AppStateManager.getInstance().isInBackground())
            AppNotifications.getInstance().showElevatorWaitNotification("", siteId, -1, sourceFloor, floor, false);
        else
            Application.getInstance().launchAllocation("", -1, sourceFloor, floor, siteId, null, false);

        // The callback passes resultCode, car and info straight through, together with the request
        // values captured here.
        elevatorService.requestElevatorCall(floor, zone, userSiteId, siteId, beaconId, (resultCode, car, info) -> NavigationActions.runInBackground(beaconId, stopwatch, siteId, sourceFloor, floor, zone, buildingId, resultCode, car, info));
    }

    /**
     * Moves result handling off the thread that delivered the beacon manager's callback by
     * starting a new thread for reportCallResult.
     */
    private static void runInBackground(final long beaconId, final Stopwatch stopwatch, final int siteId, final long sourceFloor, final long destinationFloor, final long destinationZone, final long buildingId, final int resultCode, final int car, final String info) {
        final Runnable task = () -> reportCallResult(resultCode, car, info, beaconId, stopwatch, siteId, sourceFloor, destinationFloor, destinationZone, buildingId);
        new Thread(task).start();
    }

    /**
     * Any non-failure code counts as success. Each outcome records exactly one history entry
     * carrying the same site, beacon, floors, zone and building as the request.
     */
    private static void handleCallResult(final int resultCode, final int car, final String info, final long beaconId, final Stopwatch stopwatch, final int siteId, final long sourceFloor, final long destinationFloor, final long destinationZone, final long buildingId) {
        AppLog.log("NavigationActions", "NavigationActions::callElevatorBle result=" + resultCode + " car=" + car + " info=" + info + " beaconId=" + beaconId + " duration=" + stopwatch.elapsedMillis());

        if (ResultCodes.isFailure(resultCode)) {
            ActionHistoryManager.getInstance().recordAction(new TransferArgs(TransferArgs.TransferType.Elevator, TransferArgs.TransferState.Failed, siteId, beaconId, sourceFloor, destinationFloor, destinationZone, buildingId));
            // Prefers the server-supplied info text. When info is null or empty, the code's
            // generic description is used instead, and that text fills the
            // callElevator_failed_reason format string.
            String displayCode = (info == null || info.isEmpty()) ? ResultCodes.describeError(resultCode) : info;
            Application.getInstance().showElevatorError(String.format(Application.getAppContext().getString(R.string.callElevator_failed_reason), displayCode));
        } else {
            ActionHistoryManager.getInstance().recordAction(new TransferArgs(TransferArgs.TransferType.Elevator, TransferArgs.TransferState.Succeeded, siteId, beaconId, sourceFloor, destinationFloor, destinationZone, buildingId));

            // Mirrors the progress step in sendElevatorCall: a notification in the background, the
            // allocation screen in the foreground, now with the real car and info.
            if (AppStateManager.getInstance().isInBackground()) {
                final AppNotifications appNotifications = AppNotifications.getInstance();
                appNotifications.showElevatorOrderedNotification(info, siteId, car, sourceFloor, destinationFloor, null, false);
            } else
                Application.getInstance().launchAllocation(info, car, sourceFloor, destinationFloor, siteId, null, false);
        }
    }

    /**
     * Analytics are tracked before any parsing, so every BLE elevator action is counted even when
     * its site is later not found.
     */
    private void callElevatorBle(final JSONObject actionJson) {
        AnalyticsTracker.trackFeature(Feature.PRIVATE_ELEVATOR_CALL, "Call elevator from Elevators");
        AnalyticsTracker.trackFeatureProperty(Feature.PRIVATE_ELEVATOR_CALL, Feature.EventProperty.SOURCE, "BLE");

        final JSONObject value = actionJson.optJSONObject(NavigationManager.extraKey);
        final String text = actionJson.optString(NavigationManager.textKey);
        AppLog.log("NavigationActions", "NavigationActions::callElevatorBle " + text);

        final int siteId = actionJson.optInt(NavigationManager.SITE_ID_KEY);
        final long beaconId = actionJson.optLong(NavigationManager.beaconIdKey);
        final long floor = actionJson.optLong(NavigationManager.floorKey);
        final long zone = actionJson.optLong(NavigationManager.zoneKey);
        // When the key is missing, the default is true, so predefined travels are tried first.
        final boolean userPredefined = value.optBoolean(BeaconConstants.predefinedKey, true);

        AppLog.log("NavigationActions", "NavigationActions::callElevatorBle siteId=" + siteId +
                " beaconId=" + beaconId + " floor=" + floor + " zone=" + zone +
                " userPredefined=" + userPredefined);

        // Site lookup and travel lookup use DataHandler, so they run on a new thread.
        new Thread(() -> startElevatorCall(siteId, userPredefined, floor, beaconId, zone)).start();
    }

    /**
     * The action's floor serves as the source floor, and the predefined travel or the chosen
     * destination supplies the target. An unknown site ends the call silently apart from the log
     * entry.
     */
    private void startElevatorCall(final int siteId, final boolean allowPredefined, final long floor, final long beaconId, final long zone) {
        final DataHandler instance = DataHandler.getInstance();

        SiteEntity site = instance.findSiteWithId(siteId);
        if (site == null) {
            AppLog.log("NavigationActions", "NavigationActions::callElevatorBle site " + siteId + " was not found");
            return;
        }

        final int userSiteId = site.getUserSiteId();
        // When predefined travels are allowed but none exists for this floor and site, control
        // falls through to ask for a destination.
        if (allowPredefined) {
            ElevatorTravelEntity elevatorTravelEntity = instance.findPreDefinedElevatorTravel(floor, siteId);
            if (elevatorTravelEntity != null) {
                SpeechFeedback.getInstance().playTapFeedback();
                FloorEntity to = elevatorTravelEntity.getTo();
                // With a predefined travel, the building comes from the destination floor entity
                // rather than from the selected building.
                long buildingId = to.getBuildingId();
                sendElevatorCall(to.getFloor(), to.getZoneId(), floor, userSiteId, siteId, beaconId, buildingId);
                return;
            }
        }

        // Application chooses the destination, and the call is placed only when
        // onDestinationChosen fires. If it never fires, no call is sent.
        Application.getInstance().sendElevatorTravelCallback(beaconId, floor, zone, siteId, new Application.ElevatorDestinationCallback() {
            @Override
            public void onDestinationChosen(long destinationFloor, long destinationZone) {
                // Read when the destination is chosen, so a building change made meanwhile is
                // picked up.
                long buildingId = instance.getSelectedBuilding();
                sendElevatorCall(destinationFloor, destinationZone, floor, userSiteId, siteId, beaconId, buildingId);
            }
        });
    }

    /**
     * Used only by callElevator; all elevator logic is delegated to Application.
     */
    private static void callElevatorOnBackend(long beaconId, int floor, long zone, int siteId) {
        Application.getInstance().requestPredefinedTravel(beaconId, floor, zone, siteId);
    }

    /**
     * Activates a badge through CloudApi. Success does nothing further, and an unauthorized
     * response is only logged.
     */
    private void requestCardSafely(final JSONObject actionJson) {
        final int siteId = actionJson.optInt(NavigationManager.SITE_ID_KEY);
        final String key = actionJson.optString(NavigationManager.keyKey);
        final long beaconId = actionJson.optLong(NavigationManager.beaconIdKey);

        AppLog.log("NavigationActions", "NavigationActions::requestCardSafely " + actionJson.optString(NavigationManager.textKey));
        new Thread(new Runnable() {
            @Override
            public void run() {
                CloudApi.activateBadge(beaconId, siteId, (response, isSuccess) -> {
                    final ApiResponse apiResponse = ApiResponse.create(isSuccess, response);
                    if (apiResponse.isSucceeded())
                        return;

                    AppLog.log("NavigationActions", "NavigationActions::requestCardSafely failed siteId =" + siteId);
                    // For other failures, the message and error sound are limited to the
                    // foreground. The tracking value is still reset with failureTypeClear in
                    // either state.
                    if (!apiResponse.isUnauthorized()) {
                        // The response's reason is preferred, and the site's generic error message
                        // is the fallback passed in.
                        final String reason = apiResponse.getReason(UiUtils.errorMessageForSite(siteId));
                        if (!AppStateManager.getInstance().isInBackground()) {
                            UiUtils.showMessage(reason);
                            SpeechFeedback.getInstance().playErrorFeedback();
                        }

                        elevatorService.updateTrackingValue(BeaconConstants.failureTypeClear, key);
                    }
                });
            }
        }).start();
    }

    /**
     * Requests a cloud card with a lifetime in whole minutes. Success is forwarded as a
     * cloudCardEvent, and failure handling depends on the failedUi flag.
     */
    private void requestCard(final JSONObject actionJson) {
        final JSONObject value = actionJson.optJSONObject(NavigationManager.extraKey);
        final int siteId = actionJson.optInt(NavigationManager.SITE_ID_KEY);
        // Like callElevatorBle, this reads from the extra object directly, so the action must
        // include it.
        final String expirationSeconds = value.optString(BeaconConstants.expirationKey);
        final boolean failedUi = value.optBoolean(BeaconConstants.failedUiKey, true);

        final String text = actionJson.optString(NavigationManager.textKey);
        AppLog.log("NavigationActions", "NavigationActions::requestCard " + text + ", failedUi = " + failedUi);

        // Converts to minutes; anything below 5 minutes is sent as 0
        double expirationMin = BeaconConstants.toMillis(expirationSeconds) / 60.0;
        // Example: a converted value of 240 gives 4.0 minutes, which becomes 0. A value of 450
        // gives 7.5, which is kept and later cast to 7, because the int cast truncates.
        final double ttlMin = 5.0 > expirationMin ? 0.0 : expirationMin;

        final String key = actionJson.optString(NavigationManager.keyKey);
        new Thread(new Runnable() {
            @Override
            public void run() {
                CloudApi.fetchCloudCard(siteId, (int) ttlMin, new CloudApi.ResultCallback() {
                    @Override
                    public void onResult(Object result, boolean isSuccess) {
                        // A null result stands for any failure the checked conversion rejects,
                        // whether the call failed or the result is not a usable JSON object.
                        final JSONObject resultJson = ApiResponse.asJsonObjectChecked(isSuccess, result, true);
                        if (resultJson != null) {
                            AppNotifications.getInstance().sendEvent(AppNotifications.cloudCardEvent, resultJson);
                        } else {
                            // With failedUi false, a failure is only logged: no message is shown
                            // and the tracking value is not reset.
                            if (failedUi) {
                                if (!AppStateManager.getInstance().isInBackground()) {
                                    //
                                    // Show message if we are in foreground.
                                    //
                                    AppLog.log("NavigationActions", "NavigationActions::requestCard failed, dialog shown");
                                    UiUtils.showMessage(UiUtils.errorMessageForSite(siteId));
                                    SpeechFeedback.getInstance().playErrorFeedback();
                                }

                                // Resets tracking for this action's key with failureTypeClear,
                                // even when the app is in the background.
                                elevatorService.updateTrackingValue(BeaconConstants.failureTypeClear, key);
                            }

                            AppLog.log("NavigationActions", "NavigationActions::requestCard failed siteId=" + siteId);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Publishes using the MAX_TYPE card lookup mode.
     */
    private void publishCardFromAction(final JSONObject actionJson) {
        publishCardWithMode(actionJson, CardConstants.MAX_TYPE);
    }

    /**
     * Uses SITE_ONE, which is also the mode that hides the notification badge once publishing
     * succeeds.
     */
    private void publishCardSafely(final JSONObject actionJson) {
        publishCardWithMode(actionJson, CardConstants.SITE_ONE);
    }

    /**
     * Records nothing for the Progress state itself, since reportLockStatus skips it, and then
     * looks up the card. Publishing continues in onPublishCardResponse.
     */
    private void publishCardWithMode(final JSONObject actionJson, int type) {
        final String cardName = actionJson.optString(NavigationManager.textKey);
        AppLog.log("NavigationActions", "NavigationActions::publishCard " + cardName);

        final int siteId = actionJson.optInt(NavigationManager.SITE_ID_KEY);
        final long beaconId = actionJson.optLong(NavigationManager.beaconIdKey);

        reportPublishStatus(siteId, beaconId, TransferArgs.TransferState.Progress);
        cardPublisher.lookupCard(siteId, type, (isSuccess, uid, cardContent) -> onPublishCardResponse(actionJson, siteId, beaconId, cardName, type, isSuccess, uid, cardContent));
    }

    /**
     * A failed lookup marks the tracking key with failureTypeDelay, not the Clear type used by the
     * request handlers, and records a Failed entry without any UI.
     */
    private void onPublishCardResponse(JSONObject actionJson, int siteId, long beaconId, String cardName, int type, boolean isSuccess, byte[] uid, String cardContent) {
        if (!isSuccess) {
            elevatorService.updateTrackingValue(BeaconConstants.failureTypeDelay, actionJson.optString(NavigationManager.keyKey));
            reportPublishStatus(siteId, beaconId, TransferArgs.TransferState.Failed);
            return;
        }

        // Read from the same key as beaconId, so it carries the same value.
        final long bid = actionJson.optLong(NavigationManager.beaconIdKey);
        this.elevatorService.publishCard(cardContent, siteId, bid, (resultCode) -> onPublishCardResult(cardName, siteId, bid, type, resultCode));
    }

    /**
     * The failure message and error sound are shown without a foreground check, unlike the request
     * handlers.
     */
    private void onPublishCardResult(String cardName, int siteId, long beaconId, int type, int resultCode) {
        AppLog.log("NavigationActions", "NavigationActions::publishCard result=" + resultCode + " " + cardName);
        if (ResultCodes.isFailure(resultCode)) {
            String reason = String.format(Application.getAppContext().getString(R.string.publishCard_failed), ResultCodes.describeError(resultCode));
            UiUtils.showMessage(reason);
            SpeechFeedback.getInstance().playErrorFeedback();

            reportPublishStatus(siteId, beaconId, TransferArgs.TransferState.Failed);
        } else {
            reportPublishStatus(siteId, beaconId, TransferArgs.TransferState.Succeeded);
            // Only SITE_ONE publishes hide the badge; MAX_TYPE publishes leave it as it is.
            if (type == CardConstants.SITE_ONE)
                AppNotifications.hideBadge();
            SpeechFeedback.getInstance().playToggleFeedback();
        }
    }

    /**
     * Plays the dismiss sound and tracks analytics at once. It then scans the site's locks on a
     * new thread and sends one unlock request per lock that matches the beacon.
     */
    private void unlockDoor(final JSONObject actionJson) {
        SpeechFeedback.getInstance().playDismissFeedback();

        final int siteId = actionJson.optInt(NavigationManager.SITE_ID_KEY);
        final long beaconId = actionJson.optLong(NavigationManager.beaconIdKey);
        final String text = actionJson.optString(NavigationManager.textKey);
        AppLog.log("NavigationActions", "NavigationActions::unlockDoor " + text);
        AnalyticsTracker.trackFeature(Feature.REMOTE_DOORS, "Unlock Door");
        AnalyticsTracker.trackFeatureProperty(Feature.REMOTE_DOORS, Feature.EventProperty.SOURCE, "Navigation");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final DataHandler dataHandler = DataHandler.getInstance();
                    // Each element is cast to LockEntity. Any exception thrown in the loop is
                    // caught below and ends the scan, so later locks are not tried.
                    final Iterator iterator = dataHandler.getObjectsForKey(DataHandler.DATA_TYPE_LOCKS, siteId).iterator();
                    while (iterator.hasNext()) {
                        final DataEntity lock = (LockEntity) iterator.next();
                        final long tid = lock.getTid();
                        // Locks match the beacon when all but the lowest byte are equal
                        if ((beaconId >> 8) == (tid >> 8)) {
                            CloudApi cloudApi = new CloudApi();
                            cloudApi.unlockDoor(lock.getTid(), lock.getSiteId(), new CloudApi.DetailedCallback() {
                                @Override
                                public void onResult(Object result, boolean isSuccess, String status, JSONObject extra) {
                                    // Only the "unlock" status is examined. When the checked
                                    // result is null, a failure message, either the
                                    // doorOpen_failed string or a reason, is shown with the error
                                    // sound.
                                    if ("unlock".equals(status)) {
                                        JSONObject resultSet = ApiResponse.asJsonObjectChecked(isSuccess, result, true);
                                        if (resultSet == null) {
                                            String reason = resultSet != null ? resultSet.optString("reason", "") : "";
                                            UiUtils.showMessage(reason.isEmpty() ? Application.getAppContext().getString(R.string.doorOpen_failed) : reason);
                                            SpeechFeedback.getInstance().playErrorFeedback();
                                            return;
                                        }
                                    }

                                    AppLog.log("NavigationActions", "unlockDoor lock was not found site=" + siteId + " beaconId=" + beaconId);
                                }
                            });
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Only provides audible confirmation: both publish action names trigger the select sound, and
     * other names are just logged.
     */
    private static void onExecutedAction(String name, Intent intent, Object extra) {
        try {
            final JSONObject actionJson = new JSONObject((String) extra);
            final String actionName = actionJson.optString(NavigationManager.nameKey);
            AppLog.log("NavigationActions", "NavigationActions::onExecutedAction " + actionName);
            if (actionName.equals(BeaconConstants.publishCardAction) || actionName.equals(BeaconConstants.publishSafeCardAction))
                SpeechFeedback.getInstance().playSelectFeedback();
        } catch (JSONException exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Runs before the pause check, so malformed extras are logged even while paused. The extra
     * must be a String, or the cast throws.
     */
    AppNotificationsReceiver actionReceiver = new AppNotificationsReceiver(new AppNotificationsReceiver.NotificationCallback() {
        @Override
        public void onNotification(String name, Intent intent, Object extra) {
            JSONObject actionJson = null;
            try {
                actionJson = new JSONObject((String) extra);
            } catch (JSONException exc) {
                AppLog.log("NavigationActions", "NavigationActions::onAction parse error " + exc.getMessage());
                return;
            }

            final String actionName = actionJson.optString(NavigationManager.nameKey);
            // A paused action is dropped, not queued, so it does not run after resuming.
            if (paused) {
                AppLog.log("NavigationActions", "NavigationActions::onAction skip " + actionName);
                return;
            }

            // Each name goes to exactly one handler. The disabled-beep action is accepted without
            // doing anything, and any other name is logged as unknown.
            if (actionName.equals(BeaconConstants.requestCardSafelyAction))
                requestCardSafely(actionJson);
            else if (actionName.equals(BeaconConstants.requestCardAction))
                requestCard(actionJson);
            else if (actionName.equals(BeaconConstants.publishCardAction))
                publishCardFromAction(actionJson);
            else if (actionName.equals(BeaconConstants.publishSafeCardAction))
                publishCardSafely(actionJson);
            else if (actionName.equals(BeaconConstants.callElevatorAction))
                callElevator(actionJson);
            else if (actionName.equals(BeaconConstants.callElevatorBleAction))
                callElevatorBle(actionJson);
            else if (actionName.equals(BeaconConstants.unlockDoorAction))
                unlockDoor(actionJson);
            else if (!actionName.equals(BeaconConstants.disabledBeepAction)) {
                AppLog.log("NavigationActions", "NavigationActions::onAction unknown action " + actionName);
            }
        }
    });

    /**
     * Not gated by paused, so executed publish actions still sound while actions are paused.
     */
    AppNotificationsReceiver executedReceiver = new AppNotificationsReceiver((name, intent, extra) -> onExecutedAction(name, intent, extra));

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Both receivers are tied to their event names here; calling this again would register them
     * again.
     */
    public void register() {
        AppNotifications.registerReceiver(NavigationManager.bleActionEvent, actionReceiver);
        AppNotifications.registerReceiver(NavigationManager.bleActionExecutedEvent, executedReceiver);
    }

    /**
     * Both receivers are detached, so neither the action nor the executed events arrive until
     * register is called again.
     */
    public void unregister() {
        AppNotifications.unregisterReceiver(actionReceiver);
        AppNotifications.unregisterReceiver(executedReceiver);

        // Clears the pause so the next registration starts active; the card publisher that
        // publishCardWithMode depends on is kept for that registration.
        this.paused = false;
    }

    /**
     * Public entry for callers that already know source and destination. It skips the
     * predefined-travel and destination-choice steps used by BLE actions.
     */
    public void callElevatorAsync(final long floor, final long zone, final long sourceFloor, final int siteId, final long beaconId) {
        new Thread(() -> callElevatorForSite(siteId, floor, zone, sourceFloor, beaconId)).start();
    }

    /**
     * Resolves the beacon asynchronously, so the history entry is written when findBeacon calls
     * back.
     */
    private void reportPublishStatus(final int siteId, final long beaconId, final TransferArgs.TransferState state) {
        elevatorService.findBeacon(siteId, beaconId, beacon -> reportLockStatus(state, siteId, beaconId, beacon));
    }

    /**
     * An unresolved beacon records nothing. The entry is typed Lock and uses the beacon's floor
     * and the selected building.
     */
    private static void reportLockStatus(TransferArgs.TransferState state, int siteId, long beaconId, Beacon beacon) {
        if (beacon == null) {
            return;
        }

        final long buildingId = DataHandler.getInstance().getSelectedBuilding();
        TransferArgs transferArgs = new TransferArgs(TransferArgs.TransferType.Lock, state, siteId, beaconId, beacon.getFloor(), buildingId);
        // Progress states build the arguments but are discarded, so history holds only final
        // outcomes.
        if (state != TransferArgs.TransferState.Progress) {
            ActionHistoryManager.getInstance().recordAction(transferArgs);
        }
    }

    /**
     * Public so the result path can also be driven from outside this class; it delegates directly
     * to handleCallResult.
     */
    public static void reportCallResult(int resultCode, int car, String info, long beaconId, Stopwatch stopwatch, int siteId, long sourceFloor, long destinationFloor, long destinationZone, long buildingId) {
        handleCallResult(resultCode, car, info, beaconId, stopwatch, siteId, sourceFloor, destinationFloor, destinationZone, buildingId);
    }

}
