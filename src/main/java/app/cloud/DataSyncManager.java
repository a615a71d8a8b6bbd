/*
 * Synchronizes locally stored site data with cloud servers through a chain of asynchronous
 * callbacks. A run fetches and stores the server list, then asks each stored server which kinds of
 * data changed. If user sites changed, they are reconciled first. Then one batched GET request per
 * server fetches the changed per-site content, which the add methods write into the shared
 * DataHandler store before the server's data version is raised. In local-only mode the run ends
 * right after the server list is stored. Servers still outstanding are tracked in pendingServers;
 * when the last one is removed, the finish steps run on the main thread: cloud cards are
 * refreshed, SIP settings are fetched once per distinct server, and a selected site is chosen,
 * with completion reported through notifyDataUpdateFinished and the optional finish listener.
 */
package app.cloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import app.prefs.AppPreferences;

import com.brilanex.mobile.myport.model.BeaconDbData;
import com.brilanex.mobile.myport.model.BuildingEntity;
import com.brilanex.mobile.myport.model.CardEntity;
import com.brilanex.mobile.myport.model.DataEntity;
import com.brilanex.mobile.myport.model.ElevatorTerminalEntity;
import com.brilanex.mobile.myport.model.FloorEntity;
import com.brilanex.mobile.myport.model.GroupEntity;
import com.brilanex.mobile.myport.model.IBeaconEntity;
import com.brilanex.mobile.myport.model.IdentityEntity;
import com.brilanex.mobile.myport.model.LockEntity;
import com.brilanex.mobile.myport.model.PersonalDataEntity;
import com.brilanex.mobile.myport.model.ServerEntity;
import com.brilanex.mobile.myport.model.SipSettingsEntity;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.SubscriptionEntity;
import com.brilanex.mobile.myport.model.UserSettingsEntity;
import com.brilanex.mobile.myport.model.VideoCameraEntity;
import com.brilanex.mobile.myport.model.ZoneEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import logging.AppLog;

/**
 * Each instance drives one sync run and keeps that run's state in its fields, while the static
 * running flag is shared by all instances.
 */
public class DataSyncManager {
	/**
	 * Set by runCheck and reset only by clearRunning through the finish listener, so a second
	 * runCheck is refused until the first run reaches onAllSyncDone; refreshLocalData neither
	 * checks nor sets it.
	 */
	private static boolean running = false;

	private final Context context;
	private final DataHandler dataHandler;

	/**
	 * Invoked from onAllSyncDone, at most once per instance because the listener is cleared after
	 * the call.
	 */
	public interface OnSyncFinishedListener {
		void onFinished();
	}

	/**
	 * processUserSites invokes this on every path, success or failure, so the update processing
	 * waiting behind it continues even when the site fetch fails.
	 */
	public interface OnSitesSyncedListener {
		void onSitesSynced();
	}

	private OnSyncFinishedListener finishListener;

	/**
	 * Without a listener, a finished run only notifies the DataHandler.
	 */
	public DataSyncManager(@NonNull final Context context) {
		this.context = context;
		this.dataHandler = DataHandler.getInstance();
	}

	public DataSyncManager(@NonNull final Context context, final OnSyncFinishedListener listener) {
		this.context = context;
		this.finishListener = listener;
		this.dataHandler = DataHandler.getInstance();
	}

	public static void refreshData(final @NonNull Context context) {
		refreshDataWithMode(context, false);
	}

	/**
	 * Posts to the main looper so the running flag is read and written on the main thread.
	 */
	public static void refreshDataWithMode(final @NonNull Context context, boolean localOnly) {
		new Handler(context.getMainLooper()).post(() -> {
			DataSyncManager.runCheck(context, localOnly);
		});
	}

	public static void refreshLocalData(final @NonNull Context context) {
		new Handler(context.getMainLooper()).post(() -> runLocalSync(context));
	}

	/**
	 * Runs outside the running guard and without a finish listener, with localOnly set so the run
	 * ends right after the server list is stored.
	 */
	private static void runLocalSync(final @NonNull Context context) {
		DataSyncManager dataSyncManager = new DataSyncManager(context);
		dataSyncManager.localOnly = true;
		dataSyncManager.startFullSync();
	}

	/**
	 * A refused call is only logged and does not queue another run. Here the argument only picks
	 * startFullSync over fetchServers; the manager's localOnly field stays false, so both paths go
	 * on to check server updates.
	 */
	private static void runCheck(final @NonNull Context context, boolean localOnly) {
		if (running) {
			AppLog.log("DataManager", "DataManager::checkMyPORTData already running");
			return;
		}
		AppLog.log("DataManager", "DataManager::checkMyPORTData");
		running = true;
		// The method reference resets the running flag when this run's onAllSyncDone fires.
		DataSyncManager manager = new DataSyncManager(context, DataSyncManager::clearRunning);
		if (localOnly) {
			manager.startFullSync();
		} else {
			manager.fetchServers();
		}
	}

	private static void clearRunning() {
		running = false;
	}

	public static boolean isRunning() {
		return running;
	}


	//region Properties

	private ArrayList<ServerEntity> pendingServers;
	/**
	 * Passed to notifyDataUpdateFinished and reset to false after each completion.
	 */
	private boolean updating;

	/**
	 * When true, checkServersUpdates ends the run right after the server list is stored, so no
	 * per-site data is fetched.
	 */
	public boolean localOnly;

	private ProgressDialog progressDialog;
	/**
	 * When set, onAllSyncDone clears it and dismisses the progress dialog.
	 */
	private boolean refetchPending;
	//endregion

	private void prepare() {
	}

	//region update functions

	private void startFullSync() {
		prepare();
		fetchServers();
	}

	private void fetchServers() {
		// Reset on each run; handleServerList fills it and removePendingServer drains it,
		// finishing the run when it empties.
		pendingServers = new ArrayList<>();

		AppPreferences cfg;
		cfg = AppPreferences.getInstance(context);
		// Stamped before the request, so the time is recorded even if the fetch fails.
		cfg.setLong("last-update", (new Date()).getTime());

		// The server list is fetched over the network in local-only runs too; localOnly is checked
		// only after the list is stored.
		CloudApi.fetchServers(this::handleServerList);
	}

	private void handleServerList(Object object, boolean success) {
		JSONObject jsonObject = ApiResponse.asJsonObject(success, object);
		// A failed request or unparsable body ends the run without touching the stored servers.
		if (jsonObject == null) {
			finishSyncOnMainThread();
			return;
		}
		JSONArray array = jsonObject.optJSONArray("servers");

		if (array == null) {
			finishSyncOnMainThread();
			return;
		}

		ArrayList<ServerEntity> servers = new ArrayList<>();

		for (int index = 0; index < array.length(); index++) {
			try {
				JSONObject json = array.getJSONObject(index);
				// The first argument is 100 plus the count of valid servers so far: if entry 0 is
				// invalid and entries 1 and 2 are valid, they get 100 and 101, because size only
				// grows on add.
				ServerEntity server = new ServerEntity(servers.size() + 100, json);
				if (server.isValid()) {
					servers.add(server);
					pendingServers.add(server);
				}
			} catch (Exception ignore) {
			}
		}

		// The stored server list is replaced by the valid entries; malformed ones were dropped
		// silently above.
		dataHandler.updateServers(servers);

		checkServersUpdates();
	}

	private void checkServersUpdates() {
		if (localOnly) {
			finishSyncOnMainThread();
			return;
		}

		// Iterates the stored servers, not pendingServers; every response path for a server ends
		// in removePendingServer for it.
		ArrayList<ServerEntity> servers = dataHandler
		        .getServers();

		// With no servers no callback would drain the pending list, so the run finishes here.
		if (servers.size() == 0) {
			finishSyncOnMainThread();
			return;
		}

		for (ServerEntity server : servers) {
			CloudApi.checkSitesUpdate(server, (object, success) -> {
				handleServerUpdate(server, object, success);
			});
		}
	}

	/**
	 * Every failure path removes the server from the pending list so the run can still finish.
	 */
	private void handleServerUpdate(ServerEntity server, Object object, boolean success) {
		JSONObject jsonObject = ApiResponse.asJsonObject(success, object);

		if (jsonObject == null) {
			removePendingServer(server);
			AppLog.log("DataManager", "DataManager::checkServersUpdate failed");
			return;
		}
		JSONArray updateObj = jsonObject.optJSONArray("update");
		if (updateObj == null) {
			removePendingServer(server);
			AppLog.log("DataManager", "DataManager::checkServersUpdate update property was not found");
			return;
		}

		// An empty update list means nothing changed on this server; its stored data version is
		// left as it is.
		if (updateObj.length() == 0) {
			removePendingServer(server);
			AppLog.log("DataManager", "DataManager::checkServersUpdate update property was not found");
			return;
		}
		try {
			boolean sitesObjFound = false;
			for (int index = 0; index < updateObj.length(); index++) {
				JSONObject json = updateObj.getJSONObject(index);
				if (json.isNull("type")) {
					continue;
				}
				String type = json.getString("type");
				if (type.equals("UserSites")) {
					sitesObjFound = true;
					break;
				}
			}
			// Sites are reconciled before the update array is processed, so findSiteWithSvid can
			// resolve sites the server has just added instead of dropping their entries.
			if (sitesObjFound) {
				fetchUserSites(server, () -> {
					processUpdateArray(server, updateObj);
				});
				return;
			}
			processUpdateArray(server, updateObj);
		} catch (Exception e) {
			removePendingServer(server);
			AppLog.log("DataManager", "DataManager::checkServersUpdate failed");
		}
	}

	/**
	 * Turns update entries into a JSON batch of GET requests, one for each entry it can map, and
	 * tracks the highest version among the entries it skips.
	 */
	private void processUpdateArray(ServerEntity server, JSONArray array) {
		String token = DataHandler.getInstance().cloudToken();
		// Without a cloud token nothing is requested: the server is released and no version is
		// saved.
		if (token == null || token.equals("")) {
			removePendingServer(server);
			return;
		}

		JSONArray requestArray = new JSONArray();
		try {
			long svVersion = 0;
			for (int index = 0; index < array.length(); index++) {
				String type;
				String svSiteId;
				long siteId;
				try {
					JSONObject json = array.getJSONObject(index);
					// Types are compared in lower case, so "UserSites" becomes "usersites" and,
					// not being in the list below, is skipped.
					type = json.getString("type").toLowerCase();
					svSiteId = json.getString("site");
					DataEntity site = null;
					siteId = DataEntity.c_entityNoId;
					// For entries not tied to one site, only identity and subscription are
					// requested. They are tagged with fixed ids that handleSitesResponse matches
					// to route their content, and the request carries no site svid.
					if (DataHandler.isAnySvId(svSiteId)) {
						svSiteId = null;
						if ("identity".equals(type)) {
							siteId = 280379760050176L;
						} else if ("subscription".equals(type)) {
							siteId = 280379760050177L;
						} else {
							type = null;
						}
					} else {
						site = dataHandler.findSiteWithSvid(svSiteId);
						if (site != null) {
							siteId = site.getEntityId();
							// Types in this list are sent unchanged. Two other names are renamed
							// for the request, so "callcenterdata" is sent as "callcenter"; every
							// other type is skipped.
							if (!"lock".equals(type) && !"prh".equals(type) && !"floor".equals(type) && !"group".equals(type)
							        && !"ticketlocation".equals(type) && !"beacondb".equals(type) && !"location".equals(type)
							        && !"videocamera".equals(type) && !"usersetting".equals(type) && !"building".equals(type)
							        && !"ibeacon".equals(type)) {

								if ("callcenterdata".equals(type)) {
									type = "callcenter";
								} else if ("userpersonaldata".equals(type)) {
									type = "personaldata";
								} else {
									type = null;
								}
							}
						} else {
							// A site unknown locally cannot be requested, so its entry only counts
							// toward the version.
							type = null;
						}
					}
					// Skipped entries still raise svVersion, so their version is saved even though
					// nothing was fetched; a missing version throws and only that entry is logged.
					if (type == null || array.equals("")) {
						svVersion = Math.max(svVersion, json.getLong("version"));
						continue;
					}
					JSONObject request = new JSONObject();
					request.put("name", type);
					// For site entries this is the local entity id; handleSitesResponse reads the
					// id of each response to decide where its content goes.
					request.put("id", siteId);
					request.put("token", token);
					request.put("verb", "GET");
					request.put("siteid", svSiteId);
					requestArray.put(request);
				} catch (Exception e) {
					// A bad entry is logged and dropped, and the rest of the batch is still sent.
					AppLog.log("DataManager", "DataManager::processServersUpdate failed: " + e.getLocalizedMessage());
				}
			}
			fetchServerUpdates(server, requestArray, svVersion);
		} catch (Exception e) {
			removePendingServer(server);
			AppLog.log("DataManager", "DataManager::processServersUpdate failed: " + e.getLocalizedMessage());
		}
	}

	private void fetchServerUpdates(ServerEntity server, JSONArray updateRequest, long svVersion) {
		// With nothing to request, the skipped entries' version is saved at once and the server is
		// released.
		if (updateRequest == null || updateRequest.length() == 0) {
			saveDataVersion(server, svVersion);
			removePendingServer(server);
			return;
		}
		CloudApi.postJson(server, updateRequest, (object, success) -> {
			handleSitesResponse(server, svVersion, object, success);
		});
	}

	/**
	 * Routes each response's content by its id: either one of the two fixed identity and
	 * subscription ids, or a positive local site id whose site still exists. Responses with id 0
	 * or no id only count toward the version.
	 */
	private void handleSitesResponse(ServerEntity server, long svVersion, Object object, boolean success) {
		JSONArray responses = ApiResponse.asJsonArray(success, object);
		if (responses == null) {
			AppLog.log("DataManager", "DataManager::fetchSitesData failed");
			removePendingServer(server);
			return;
		}

		for (int i = 0; i < responses.length(); i++) {
			try {
				JSONObject response = responses.getJSONObject(i);
				if (response.isNull("content")) {
					continue;
				}
				JSONObject content = response.getJSONObject("content");
				long siteId = response.optLong("id", 0);
				if (280379760050176L == siteId) {
					// Identity and subscription content is given the server id in the siteId slot.
					addIdentityData(content, server.getServerId());
				} else if (280379760050177L == siteId) {
					addSubscriptionData(content, server.getServerId());
				} else if (0 < siteId) {
					// A site deleted since the request was built is skipped, but its content
					// version is still counted below.
					DataEntity site = dataHandler.findSiteWithId((int) siteId);
					if (site != null) {
						// Each add method checks for its own key, so a content object only
						// replaces the kinds of data it actually contains.
						addBuildingData(content, (int) siteId);
						addGroupData(content, (int) siteId);
						addLocationData(content, (int) siteId);
						addTicketLocationData(content, (int) siteId);
						addLockData(content, (int) siteId);
						addFloorData(content, (int) siteId);
						addPrhData(content, (int) siteId);
						addVideoCameraData(content, (int) siteId);
						addUserSettingData(content, (int) siteId);
						addIBeaconData(content, (int) siteId);
						addPersonalData(content, (int) siteId);

						if (!content.isNull("beacondb")) {
							JSONObject beaconDbJson = content.getJSONObject("beacondb");
							BeaconDbData dbData = new BeaconDbData();
							dbData.setBeaconDb(beaconDbJson.toString());
							// The beacon database is handed over as raw JSON under the site id.
							dataHandler.updateBeaconDb(beaconDbJson, (int) siteId);
						}

					}
				}
				// Runs after the data is stored; content without a version throws here, so that
				// response's data is kept but its version is not counted.
				svVersion = Math.max(svVersion, content.getLong("version"));
			} catch (Exception e) {
				AppLog.log("DataManager", "DataManager::fetchSitesData failed: " + e.getLocalizedMessage());
			}
		}

		// Saved even if some responses failed, so the next check starts from the highest version
		// seen.
		saveDataVersion(server, svVersion);
		removePendingServer(server);
	}

	/**
	 * Only ever raises the stored version: with 5 stored, a svVersion of 3 writes nothing and 7
	 * updates the server.
	 */
	private void saveDataVersion(ServerEntity server, long svVersion) {
		if (server != null && server.getDataVersion() < svVersion) {
			server.setDataVersion(svVersion);
			dataHandler.updateServer(server);
		}
	}

	private void removePendingServer(ServerEntity server) {
		// The lock makes the removal and the empty check a single step for concurrent callers.
		synchronized (this) {
			for (int i = pendingServers.size() - 1; i >= 0; i--) {
				// Matching is by server name, scanning from the end of the list.
				if (pendingServers.get(i).getName().equals(server.getName())) {
					pendingServers.remove(i);
					// Setting i to 0 makes the next decrement end the loop, so at most one entry,
					// the last match, is removed.
					i = 0;
				}
			}
			// Each call that leaves the list empty posts a finish, including a call for a server
			// that was not in it.
			if (pendingServers.size() == 0) {
				finishSyncOnMainThread();
			}
		}
	}

	private void finishSyncOnMainThread() {
		// finishSync runs on the main looper whatever thread the callback came from.
		new Handler(context.getMainLooper()).post(this::finishSync);
	}

	/**
	 * Card requests are not awaited and only the SIP step reaches onAllSyncDone;
	 * chooseSelectedSite runs as soon as the SIP requests are started, not after their replies.
	 */
	private void finishSync() {
		updateCloudCards();
		updateSipCredentials();
		chooseSelectedSite();
	}

	private void updateSipCredentials() {
		DataHandler dataHandler = DataHandler.getInstance();
		ArrayList<SiteEntity> sites = dataHandler.visibleSitesWithFeature(DataHandler.FEATURE_VISITORCALL_MYPORT_APP);

		// With no visible site offering the visitor call feature, stored SIP credentials are
		// cleared and the run completes at once.
		if (sites.size() == 0) {
			DataHandler.getInstance().clearSipCredential();
			onAllSyncDone();
			return;
		}

		updateSipCredentialsFor(sites);
	}

	private void updateSipCredentialsFor(ArrayList<SiteEntity> sites) {
		AppLog.log("DataManager", "DataManager::updateSipCredential " + sites.size());

		//Local ServerEntity List( No Duplicate Entry)
		ArrayList<ServerEntity> servers = new ArrayList<>();
		// Dedupes by server id so each server is asked once: sites on servers 100, 100 and 101
		// yield two requests.
		for (SiteEntity site : sites) {
			ServerEntity server = site.getServer();
			boolean found = false;
			for (ServerEntity entity : servers) {
				if (server.getServerId() == entity.getServerId()) {
					found = true;
					break;
				}
			}
			if (!found) {
				servers.add(server);
			}
		}

		if (servers.size() == 0) {
			onAllSyncDone();
		}

		final int[] done = {0}; // counter shared with the callbacks
		// Completion comes from whichever callback arrives last, not from the last request sent.
		for (ServerEntity server : servers) {
			CloudApi.fetchSip(server, (object, success) -> handleSipSettings(server, done, servers, object, success));
		}
	}

	/**
	 * Success replaces that server's SIP settings with the one parsed entity, and failure deletes
	 * them; both outcomes count toward done.
	 */
	private void handleSipSettings(ServerEntity server, int[] done, ArrayList servers, Object object, boolean success) {
		if (success) {
			SipSettingsEntity settings = new SipSettingsEntity(server.getServerId(), (JSONObject) object);
			ArrayList result = new ArrayList();
			result.add(settings);
			DataHandler.getInstance().setObjectsForKey(DataHandler.DATA_TYPE_SIP_SETTINGS, result, server.getServerId());
		} else {
			DataHandler.getInstance().deleteObjectsForKey(DataHandler.DATA_TYPE_SIP_SETTINGS, server.getServerId());
		}
		done[0]++;
		// Completes when the count of callbacks equals the number of distinct servers; with two
		// servers, the second reply finishes the run in either order.
		if (done[0] == servers.size()) {
			onAllSyncDone();
		}
	}

	private void onAllSyncDone() {
		DataHandler.getInstance().notifyDataUpdateFinished(updating);
		updating = false;
		if (refetchPending) {
			refetchPending = false;
			dismissProgress();
		}
		if (finishListener != null) {
			finishListener.onFinished();
			// Cleared so the listener fires at most once, even if this method runs again.
			finishListener = null;
		}
	}

	/**
	 * Keeps the current selection while it is still visible. Otherwise it picks, in order, the
	 * first normal-visibility site with remote door access and at least one lock, then the last
	 * normal-visibility site seen, then the first visible site, and saves the choice in
	 * preferences.
	 */
	public void chooseSelectedSite() {
		DataHandler dataHandler = DataHandler.getInstance();
		ArrayList<SiteEntity> list = this.dataHandler.visibleSites();

		// The site count is tracked on every call, even when the selection is kept.
		AnalyticsTracker.trackFeatureProperty(Feature.PROFILE, Feature.EventProperty.SITES_COUNT, String.valueOf(list.size()));

		if (SiteEntity.find(list, dataHandler.getSelectedSite()) != null) {
			return;
		}

		int selected = DataEntity.c_entityNoSiteId;
		try {
			// any is overwritten by each normal site passed, so it ends as the last one before the
			// loop stops: for A (normal, no feature), B (hidden) and C (normal, feature, no
			// locks), any ends as C and C is chosen.
			int any = selected;
			for (SiteEntity site : list) {
				if (SiteEntity.VisibilityNormal != site.visibility()) {
					continue;
				}
				any = site.getSiteId();
				if (!dataHandler.hasFeature(DataHandler.FEATURE_DOOR_ACCESS_REMOTE, site.getSiteId())) {
					continue;
				}
				if (this.dataHandler.getObjectsForKey(DataHandler.DATA_TYPE_LOCKS, site.getSiteId()).size() <= 0) {
					continue;
				}
				selected = site.getSiteId();
				break;
			}
			if (DataEntity.c_entityNoSiteId == selected) {
				selected = any;
			}
			// Reached only when no site has normal visibility; with an empty list the no-site
			// value is saved.
			if (DataEntity.c_entityNoSiteId == selected && 0 < list.size()) {
				selected = list.get(0).getSiteId();
			}
			AppPreferences config = AppPreferences.getInstance(context);
			config.setSelectedSite(selected);
		} catch (Exception e) {
			AppLog.log("DataManager", "DataManager::setSelectedSite failed");
		}
	}

	/**
	 * Requests cards only for visible sites with the app instance limit feature; replies are
	 * stored by callback and not awaited.
	 */
	private void updateCloudCards() {
		DataHandler dataHandler = DataHandler.getInstance();
		ArrayList<SiteEntity> sites = dataHandler.visibleSitesWithFeature(DataHandler.FEATURE_APPINSTANCE_LIMIT);

		if (sites.size() == 0) {
			AppLog.log("DataManager", "DataManager::updateCloudCards no sites to check");
			return;
		}

		for (SiteEntity site : sites) {
			// Copied into a local so each lambda captures its own site's id.
			int siteID = site.getSiteId();

			AppLog.log("DataManager", "DataManager::updateCloudCards site=" + siteID + ", " + site.getSvId());

			CloudApi.fetchRegularCloudCard(site, (object, success) -> {
				handleCloudCard(siteID, dataHandler, object, success);
			});
		}
	}

	/**
	 * A failed request leaves the stored card untouched, while a reply without a valid result card
	 * removes it.
	 */
	private static void handleCloudCard(int siteID, DataHandler dataHandler, Object object, boolean success) {
		JSONObject jsonObject = ApiResponse.asJsonObject(success, object);
		if (jsonObject == null) {
			return;
		}
		CardEntity card = null;
		try {
			JSONObject cardObj = jsonObject.getJSONObject("result");
			card = new CardEntity(siteID, cardObj);
		} catch (Exception ignore) {
		}
		if (card != null && card.isValid()) {
			dataHandler.updateCloudCard(card);
		} else {
			dataHandler.removeCloudCard(siteID);
		}
	}

	/**
	 * Replaces the site's user settings with the one parsed entity; an invalid entity leaves the
	 * old settings in place.
	 */
	private void addUserSettingData(JSONObject siteObj, int siteId) {
		if (siteObj.isNull("usersetting")) {
			return;
		}
		try {
			JSONObject userSettingObj = siteObj.getJSONObject("usersetting");
			UserSettingsEntity userSetting = new UserSettingsEntity(siteId, userSettingObj);
			if (!userSetting.isValid()) {
				return;
			}
			ArrayList objects = new ArrayList();
			objects.add(userSetting);
			dataHandler.setObjectsForKey(DataHandler.DATA_TYPE_USERSETTINGS, objects, siteId);

		} catch (Exception e) {
			AppLog.log("DataManager", "DataManager::addUserSettingData failed: " + e.getLocalizedMessage());
			return;
		}
	}

	/**
	 * An element that is not an object returns before updateIdentities, so the whole batch is
	 * dropped. Each identity is keyed to the site named by its own siteId field, resolved through
	 * findSiteWithSvid, and identities for unknown sites are skipped.
	 */
	private void addIdentityData(JSONObject identityContent, int siteId) {
		if (identityContent.isNull("identity")) {
			return;
		}
		JSONArray identityArray = identityContent.optJSONArray("identity");
		if (identityArray == null) {
			return;
		}
		ArrayList<IdentityEntity> identities = new ArrayList<>();
		for (int i = 0; i < identityArray.length(); i++) {
			JSONObject identityObj = identityArray.optJSONObject(i);
			if (identityObj == null) {
				return;
			}
			DataEntity site = dataHandler.findSiteWithSvid(identityObj.optString("siteId"));
			if (site != null) {
				IdentityEntity identity = new IdentityEntity(site.getSiteId(), identityObj);
				if (identity.isValid()) {
					identities.add(identity);
				}
			}
		}
		// siteId here is the server id passed in by handleSitesResponse.
		dataHandler.updateIdentities(identities, siteId);
	}

	/**
	 * Follows the same rules as addIdentityData: a non-object element drops the batch, entries
	 * resolve their site from their own siteId, and the list is stored in one updateSubscriptions
	 * call.
	 */
	private void addSubscriptionData(JSONObject subscriptionContent, int siteId) {
		if (subscriptionContent.isNull("subscription")) {
			return;
		}

		JSONArray subscriptionArray = subscriptionContent.optJSONArray("subscription");
		if (subscriptionArray == null) {
			return;
		}
		ArrayList<SubscriptionEntity> subscriptions = new ArrayList<>();
		for (int i = 0; i < subscriptionArray.length(); i++) {
			JSONObject subscriptionObj = subscriptionArray.optJSONObject(i);
			if (subscriptionObj == null) {
				return;
			}
			DataEntity site = dataHandler.findSiteWithSvid(subscriptionObj.optString("siteId"));
			if (site != null) {
				SubscriptionEntity subscription = new SubscriptionEntity(site.getSiteId(), subscriptionObj);
				if (subscription.isValid()) {
					subscriptions.add(subscription);
				}
			}
		}
		dataHandler.updateSubscriptions(subscriptions);
	}

	/**
	 * Reads the "iBeacon" key. A non-object element throws and aborts the batch, keeping the
	 * previous beacons; invalid entries are skipped, and an empty array stores an empty list.
	 */
	private void addIBeaconData(JSONObject siteObj, int siteId) {
		if (siteObj.isNull("iBeacon")) {
			return;
		}

		try {
			JSONArray iBeaconDataArray = siteObj.getJSONArray("iBeacon");
			ArrayList<IBeaconEntity> result = new ArrayList<>();
			for (int i = 0; i < iBeaconDataArray.length(); i++) {
				JSONObject iBeaconDataObj = iBeaconDataArray.getJSONObject(i);
				IBeaconEntity iBeaconData = new IBeaconEntity(siteId, iBeaconDataObj);
				if (iBeaconData.isValid()) {
					result.add(iBeaconData);
				}
			}
			dataHandler.updateIBeacons(result, siteId);
		} catch (Exception e) {
			AppLog.log("DataManager", "DataManager::addIBeaconData failed: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Stores the parsed entity without a validity check, replacing the site's personal data.
	 */
	private void addPersonalData(JSONObject siteObj, int siteId) {
		if (siteObj.isNull("personalData")) {
			return;
		}

		try {
			JSONObject personalDataObj = siteObj.getJSONObject("personalData");
			PersonalDataEntity personalData = new PersonalDataEntity(siteId, personalDataObj);
			ArrayList objects = new ArrayList();
			objects.add(personalData);
			dataHandler.setObjectsForKey(DataHandler.DATA_TYPE_PERSONALDATAS, objects, siteId);
		} catch (Exception e) {
			AppLog.log("DataManager", "DataManager::addPersonalData failed: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Follows the pattern of the other list adders: a missing or null key keeps the stored
	 * buildings, an empty array replaces them with none, and a malformed element aborts before
	 * anything is stored.
	 */
	private void addBuildingData(JSONObject siteObj, int siteId) {
		if (siteObj.isNull("building")) {
			return;
		}

		try {
			JSONArray buildingArray = siteObj.getJSONArray("building");
			ArrayList<BuildingEntity> buildings = new ArrayList<>();
			for (int i = 0; i < buildingArray.length(); i++) {
				JSONObject buildingObj = buildingArray.getJSONObject(i);
				BuildingEntity building = new BuildingEntity(siteId, buildingObj);
				if (building.isValid()) {
					buildings.add(building);
				}
			}
			dataHandler.setObjectsForKey(DataHandler.DATA_TYPE_BUILDINGS, buildings, siteId);
		} catch (Exception e) {
			AppLog.log("DataManager", "DataManager::addBuildingData failed: " + e.getLocalizedMessage());
		}
	}

	/**
	 * The locks stored here are what chooseSelectedSite counts when preferring a site.
	 */
	private void addLockData(JSONObject siteObj, int siteId) {
		if (siteObj.isNull("lock")) {
			return;
		}

		try {
			JSONArray lockArray = siteObj.getJSONArray("lock");
			ArrayList<LockEntity> locks = new ArrayList<>();
			for (int i = 0; i < lockArray.length(); i++) {
				JSONObject lockObj = lockArray.getJSONObject(i);
				LockEntity lock = new LockEntity(siteId, lockObj);
				if (lock.isValid()) {
					locks.add(lock);
				}
			}
			dataHandler.setObjectsForKey(DataHandler.DATA_TYPE_LOCKS, locks, siteId);
		} catch (Exception e) {
			AppLog.log("DataManager", "DataManager::addLockData failed: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Reads the "floors" key of the content.
	 */
	private void addFloorData(JSONObject siteObj, int siteId) {
		if (siteObj.isNull("floors")) {
			return;
		}

		try {
			JSONArray floorArray = siteObj.getJSONArray("floors");
			ArrayList<FloorEntity> floors = new ArrayList<>();
			for (int i = 0; i < floorArray.length(); i++) {
				JSONObject floorObj = floorArray.getJSONObject(i);
				FloorEntity floor = new FloorEntity(siteId, floorObj);
				if (floor.isValid()) {
					floors.add(floor);
				}
			}
			dataHandler.setObjectsForKey(DataHandler.DATA_TYPE_FLOORS, floors, siteId);
		} catch (Exception e) {
			AppLog.log("DataManager", "DataManager::addFloorData failed: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Entries under "prh" are stored as ElevatorTerminalEntity objects under DATA_TYPE_PRHS.
	 */
	private void addPrhData(JSONObject siteObj, int siteId) {
		if (siteObj.isNull("prh")) {
			return;
		}

		try {
			JSONArray prhArray = siteObj.getJSONArray("prh");
			ArrayList<ElevatorTerminalEntity> prhs = new ArrayList<>();
			for (int i = 0; i < prhArray.length(); i++) {
				JSONObject ObjObj = prhArray.getJSONObject(i);
				ElevatorTerminalEntity prh = new ElevatorTerminalEntity(siteId, ObjObj);
				if (prh.isValid()) {
					prhs.add(prh);
				}
			}
			dataHandler.setObjectsForKey(DataHandler.DATA_TYPE_PRHS, prhs, siteId);
		} catch (Exception e) {
			AppLog.log("DataManager", "DataManager::addPrhData failed: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Invalid cameras are skipped, and a malformed element aborts the batch so the previous
	 * cameras stay.
	 */
	private void addVideoCameraData(JSONObject siteObj, int siteId) {
		if (siteObj.isNull("videocamera")) {
			return;
		}

		try {
			JSONArray videoCameraArray = siteObj.getJSONArray("videocamera");
			ArrayList<VideoCameraEntity> videoCameras = new ArrayList<>();
			for (int i = 0; i < videoCameraArray.length(); i++) {
				JSONObject videoCameraObj = videoCameraArray.getJSONObject(i);
				VideoCameraEntity videoCamera = new VideoCameraEntity(siteId, videoCameraObj);
				if (videoCamera.isValid()) {
					videoCameras.add(videoCamera);
				}
			}
			dataHandler.setObjectsForKey(DataHandler.DATA_TYPE_VIDEO_CAMERAS, videoCameras, siteId);
		} catch (Exception e) {
			AppLog.log("DataManager", "DataManager::addVideoCameraData failed: " + e.getLocalizedMessage());
		}
	}

	/**
	 * An empty "group" array clears the site's groups; a null key leaves them as they are.
	 */
	private void addGroupData(JSONObject siteObj, int siteId) {
		if (siteObj.isNull("group")) {
			return;
		}

		try {
			JSONArray groupArray = siteObj.getJSONArray("group");
			ArrayList<GroupEntity> groups = new ArrayList<>();
			for (int i = 0; i < groupArray.length(); i++) {
				JSONObject groupObj = groupArray.getJSONObject(i);
				GroupEntity group = new GroupEntity(siteId, groupObj);
				if (group.isValid()) {
					groups.add(group);
				}
			}
			dataHandler.setObjectsForKey(DataHandler.DATA_TYPE_GROUPS, groups, siteId);
		} catch (Exception e) {
			AppLog.log("DataManager", "DataManager::addGroupData failed: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Both location kinds parse to ZoneEntity but are stored under separate keys, so ticket
	 * locations never replace plain locations.
	 */
	private void addLocationData(JSONObject siteObj, int siteId) {
		if (siteObj.isNull("location")) {
			return;
		}

		try {
			JSONArray locationArray = siteObj.getJSONArray("location");
			ArrayList<ZoneEntity> locations = new ArrayList<>();
			for (int i = 0; i < locationArray.length(); i++) {
				JSONObject locationObj = locationArray.getJSONObject(i);
				ZoneEntity location = new ZoneEntity(siteId, locationObj);
				if (location.isValid()) {
					locations.add(location);
				}
			}
			dataHandler.setObjectsForKey(DataHandler.DATA_TYPE_LOCATIONS, locations, siteId);
		} catch (Exception e) {
			AppLog.log("DataManager", "DataManager::addLocationData failed: " + e.getLocalizedMessage());
		}
	}

	private void addTicketLocationData(JSONObject siteObj, int siteId) {
		if (siteObj.isNull("ticketlocation")) {
			return;
		}

		try {
			JSONArray ticketLocationArray = siteObj.getJSONArray("ticketlocation");
			ArrayList<ZoneEntity> ticketLocations = new ArrayList<>();
			for (int i = 0; i < ticketLocationArray.length(); i++) {
				JSONObject ticketLocationObj = ticketLocationArray.getJSONObject(i);
				ZoneEntity ticketLocation = new ZoneEntity(siteId, ticketLocationObj);
				if (ticketLocation.isValid()) {
					ticketLocations.add(ticketLocation);
				}
			}
			dataHandler.setObjectsForKey(DataHandler.DATA_TYPE_LOCATIONS_TICKET, ticketLocations, siteId);
		} catch (Exception e) {
			AppLog.log("DataManager", "DataManager::addTicketLocationData failed: " + e.getLocalizedMessage());
		}
	}

	/**
	 * The listener is called once processUserSites has finished, whatever the outcome.
	 */
	private void fetchUserSites(ServerEntity server, OnSitesSyncedListener listener) {
		CloudApi.fetchUserSites(server, (object, success) -> {
			processUserSites(listener, server, object, success);
		});
	}

	private void processUserSites(OnSitesSyncedListener listener, ServerEntity server, Object object, boolean success) {
		JSONObject jsonObject = ApiResponse.asJsonObject(success, object);
		if (jsonObject == null) {
			AppLog.log("DataManager", "DataManager::getSites failed");
			listener.onSitesSynced();
			return;
		}

		JSONArray array = jsonObject.optJSONArray("usersite");
		if (array == null) {
			AppLog.log("DataManager", "DataManager::getSites usersite property was not found");
			listener.onSitesSynced();
			return;
		}

		try {
			Map<String, SiteEntity> sites = new HashMap<>();

			for (int i = 0; i < array.length(); i++) {
				JSONObject siteObj = array.getJSONObject(i);
				SiteEntity site = new SiteEntity(siteObj);
				if (site.isValid()) {
					// Keyed by svId, so a duplicate svId in the reply keeps the later entry.
					sites.put(site.getSvId(), site);
				}
			}

			// Sites are stored under key -1 rather than under a site id.
			ArrayList<SiteEntity> currentSites = (ArrayList<SiteEntity>) dataHandler.getObjectsForKey(DataHandler.DATA_TYPE_SITES, -1);

			for (SiteEntity currentSite : currentSites) {
				// Sites belonging to other servers are left alone.
				if (!currentSite.equalServer(server)) {
					continue;
				}
				SiteEntity site = sites.get(currentSite.getSvId());
				// A site is kept only if the server still lists its svId with the same site id;
				// otherwise the site and all of its objects are deleted.
				if (site != null && site.getSiteId() == currentSite.getSiteId()) {
					if (currentSite.update(site)) {
						dataHandler.updateSite(currentSite);
					}
					// Removed from the map so it is not added again below.
					sites.remove(currentSite.getSvId());
				} else {
					dataHandler.deleteAllObjectForSite(currentSite.getSiteId());
					dataHandler.deleteSite(currentSite.getSiteId());
				}
			}

			// Whatever remains in the map is new to this server and is added.
			for (Map.Entry<String, SiteEntity> entry : sites.entrySet()) {
				SiteEntity site = entry.getValue();
				dataHandler.addObjectForKey(DataHandler.DATA_TYPE_SITES, site, -1);
			}
			listener.onSitesSynced();
		} catch (Exception e) {
			// Changes made before the exception stay, and the listener still lets the update
			// processing continue.
			listener.onSitesSynced();
			AppLog.log("DataManager", "DataManager::getSites failed: " + e.getLocalizedMessage());
		}
	}

	//endregion

	//pragma mark - Helper

	public void dismissProgress() {
		// Does nothing when no dialog has been assigned.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

}
