/*
 * Keeps a site's user settings as one JSON object whose arrays are "locks" (lock tids), "floors",
 * "transfers" and "elevators" (entity JSON). addObject, removeObject and updateObject pick the
 * array by the entity's exact class, change it, and write the JSON back to mDataString;
 * storeUserSettings then saves locally through DataHandler and uploads through CloudApi. A failed
 * upload sets a "retryStore" flag that doPendingStore checks to try again, and dataToUpload strips
 * that flag before sending. Errors in these methods are caught and ignored.
 */
package com.brilanex.mobile.myport.model;

import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import java.util.ArrayList;
import java.util.Collections;

import app.cloud.CloudApi;

import favorite.FavoriteFloor;
import favorite.FavoriteFloorKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingsEntity extends DataEntity {
	
	public UserSettingsEntity(int siteId, JSONObject jsonObject) {
		super(siteId, jsonObject);
	}
	
	public UserSettingsEntity(int siteId) {
		super(siteId, new JSONObject());
	}

    /**
     * Lets the anonymous upload callback pass this entity, since inside the callback this refers
     * to the callback object.
     */
    private UserSettingsEntity getSelf() {
        return this;
    }
	
	/**
	 * Classes are compared with ==, so subclasses of the handled types are ignored. A lock is
	 * appended only if its tid is not already present, but the lock branch still stores the
	 * settings when it is. Floors, transfers and elevators are appended with no duplicate check.
	 * An unhandled class returns before anything is stored, and an exception skips the store.
	 */
	public void addObject(DataEntity obj) {
		long tidForNotification = DataEntity.c_entityNoId;
		JSONObject wrapper = getData();
		try {
			if (LockEntity.class == obj.getClass()) {
				JSONArray locks = wrapper.optJSONArray("locks");
				if( locks == null)
					locks = new JSONArray();

				boolean found = false;
				for(int i= 0; i<locks.length(); i++) {
					long tid = locks.getLong(i);
					if( tid == obj.getTid()) {
						found = true;
					}
				}
				
				if( !found ) {
					locks.put(obj.getTid());
					wrapper.put("locks", locks);
					mDataString = wrapper.toString();
					tidForNotification = obj.getTid();
				}
			}
			
			else if (FloorEntity.class == obj.getClass()) {
				JSONArray floors = wrapper.optJSONArray("floors");
				if (floors == null)
					floors = new JSONArray();

				floors.put(obj.getData());
				wrapper.put("floors", floors);
				mDataString = wrapper.toString();
			} else if (SeamlessTransferTargetEntity.class == obj.getClass()) {
				JSONArray targets = wrapper.optJSONArray("transfers");
				if (targets == null)
					targets = new JSONArray();

				targets.put(obj.getData());
				wrapper.put("transfers", targets);
				mDataString = wrapper.toString();
			} else if (ElevatorTravelEntity.class == obj.getClass()) {
				JSONArray travel = wrapper.optJSONArray("elevators");
				if (travel == null)
					travel = new JSONArray();

				travel.put(obj.getData());
				wrapper.put("elevators", travel);
				mDataString = wrapper.toString();
			} else {
				return;
			}

			storeUserSettings();

			if (DataEntity.c_entityNoId != tidForNotification)
				notifyChangedLock(tidForNotification);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Locks match by tid, floors by floor value, and transfers and elevators by exact JSON text,
	 * so a different key order will not match. Only the first match is removed. The store runs
	 * after the try block, so it happens even when nothing matched or an exception was caught.
	 */
	public void removeObject(DataEntity obj) {
		long tidForNotification = DataEntity.c_entityNoId;
		JSONObject wrapper = getData();
		try {
			if (LockEntity.class == obj.getClass()) {
				JSONArray locks = wrapper.optJSONArray("locks");
				if( locks != null && locks.length() > 0) {
					for(int i= 0; i<locks.length(); i++) {
						long tid = locks.getLong(i);
						if( tid == obj.getTid()) {
							locks.remove(i);
							break;
						}
					}

					wrapper.put("locks", locks);
					mDataString = wrapper.toString();
					tidForNotification = obj.getTid();
				}
			} else if (FloorEntity.class == obj.getClass()) {
				JSONArray floors = wrapper.optJSONArray("floors");
				if( floors != null && floors.length() > 0) {
					for(int i= 0; i<floors.length(); i++) {
						JSONObject json = floors.getJSONObject(i);
						FavoriteFloor floor = FavoriteFloorKt.toFavoriteFloor(json);
						FavoriteFloor targetFloor = FavoriteFloorKt.toFavoriteFloor(obj.mDataString);
						if (floor.getFloor() == targetFloor.getFloor()) {
							floors.remove(i);
							break;
						}
					}

					wrapper.put("floors", floors);
					mDataString = wrapper.toString();
				}
			} else if (SeamlessTransferTargetEntity.class == obj.getClass()) {
				JSONArray targets = wrapper.optJSONArray("transfers");
				if (targets != null && targets.length() > 0) {
					for(int i= 0; i<targets.length(); i++) {
						JSONObject json = (JSONObject)targets.getJSONObject(i);
						if (json.toString().equals(obj.mDataString)) {
							targets.remove(i);
							break;
						}
					}

					wrapper.put("transfers", targets);
					mDataString = wrapper.toString();
				}
			} else if (ElevatorTravelEntity.class == obj.getClass()) {
				JSONArray travel = wrapper.optJSONArray("elevators");
				if (travel != null && travel.length() > 0) {
					for(int i= 0; i<travel.length(); i++) {
						JSONObject json = (JSONObject)travel.getJSONObject(i);
						if (json.toString().equals(obj.mDataString)) {
							travel.remove(i);
							break;
						}
					}

					wrapper.put("elevators", travel);
					mDataString = wrapper.toString();
				}
			}
		} catch (Exception e) {
		}
		
		storeUserSettings();

		if (DataEntity.c_entityNoId != tidForNotification)
			notifyChangedLock(tidForNotification);
	}

	/**
	 * org.json pads with nulls when the index is past the end, and a negative index throws, which
	 * is caught here. The lock branch runs only when the array is non-empty. The other branches
	 * throw NullPointerException, which is caught, when their array is missing. The settings are
	 * stored in every case.
	 */
	public void updateObject(DataEntity obj, int indexToReplace) {
		long tidForNotification = DataEntity.c_entityNoId;
		JSONObject wrapper = getData();
		try {
			if (LockEntity.class == obj.getClass()) {
				JSONArray locks = wrapper.optJSONArray("locks");
				if( locks != null && locks.length() > 0) {
					locks.put(indexToReplace, obj.getTid());

					wrapper.put("locks", locks);
					mDataString = wrapper.toString();
					tidForNotification = obj.getTid();
				}
			} else if (FloorEntity.class == obj.getClass()) {
				JSONArray floors = wrapper.optJSONArray("floors");
				floors.put(indexToReplace, obj.getData());

				wrapper.put("floors", floors);
				mDataString = wrapper.toString();
			} else if (SeamlessTransferTargetEntity.class == obj.getClass()) {
				JSONArray transfers = wrapper.optJSONArray("transfers");
				transfers.put(indexToReplace, obj.getData());

				wrapper.put("transfers", transfers);
				mDataString = wrapper.toString();
			} else if (ElevatorTravelEntity.class == obj.getClass()) {
				JSONArray elevators = wrapper.optJSONArray("elevators");
				elevators.put(indexToReplace, obj.getData());

				wrapper.put("elevators", elevators);
				mDataString = wrapper.toString();
			}
		} catch (Exception e) {
		}
		
		storeUserSettings();

		if (DataEntity.c_entityNoId != tidForNotification)
			notifyChangedLock(tidForNotification);
	}
	
	/**
	 * A missing or JSON-null "elevators" key gives an empty list, and entries failing isValid are
	 * dropped. Any parse error returns an empty list rather than the entries read so far.
	 */
	public ArrayList<ElevatorTravelEntity> getElevators() {
		JSONObject wrapper = getData();
		
		if( wrapper.isNull("elevators")) {
			return new ArrayList<>();
		}
		
		try {
			JSONArray elevators = wrapper.getJSONArray("elevators");
			
			ArrayList<ElevatorTravelEntity> elevatorTravelEntities = new ArrayList<>();
			for( int i = 0; i < elevators.length(); i++) {
				ElevatorTravelEntity entity = new ElevatorTravelEntity(getSiteId(), (JSONObject) elevators.getJSONObject(i));
				if( entity.isValid()) {
					elevatorTravelEntities.add(entity);
				}
			}
			
			return elevatorTravelEntities;
		} catch(Exception e) {
			return new ArrayList<>();
		}
	}
	
	/**
	 * Same rules as getElevators, applied to the "transfers" array.
	 */
	public ArrayList<SeamlessTransferTargetEntity> getTransfers() {
		JSONObject wrapper = getData();
		
		if( wrapper.isNull("transfers")) {
			return new ArrayList<>();
		}
		
		try {
			JSONArray trans = wrapper.getJSONArray("transfers");
			
			ArrayList<SeamlessTransferTargetEntity> transferEntities = new ArrayList<>();
			for( int i = 0; i < trans.length(); i++) {
				SeamlessTransferTargetEntity entity = new SeamlessTransferTargetEntity(getSiteId(), (JSONObject) trans.getJSONObject(i));
				if( entity.isValid()) {
					transferEntities.add(entity);
				}
			}
			
			return transferEntities;
		} catch(Exception e) {
			return new ArrayList<>();
		}
	}
	
	@Override
	public boolean isValid() {
		if( super.isValid() == false)
			return false;
		
		return true;
	}

	private void notifyChangedLock(long excludeLock) {
	}
	
	/**
	 * Removes the local "retryStore" flag from the returned JSON so it is not sent with the
	 * settings.
	 */
	public JSONObject dataToUpload() {
		JSONObject settings = getData();
		if( settings.isNull("retryStore") == false) {
			settings.remove("retryStore");
		}
		return settings;
	}
	
	/**
	 * Stores, and so uploads again, only when an earlier upload failed and left the flag set.
	 */
	public void doPendingStore() {
		JSONObject json = getData();
		if( json.optBoolean("retryStore", false)) {
			storeUserSettings();
		}
	}
	
	/**
	 * The local save runs first, so the settings persist even if the upload fails. The callback
	 * runs later: a failure sets "retryStore" and saves again locally, so the flag is kept for
	 * doPendingStore, and a success clears a set flag and saves.
	 */
	public void storeUserSettings() {
		//Store locally
		DataHandler.getInstance().setObjectsForKey(DataHandler.DATA_TYPE_USERSETTINGS, new ArrayList<DataEntity>(Collections.singleton((DataEntity)this)), getSiteId());
		//Upload async
		CloudApi.uploadUserSettingsForSite(getSiteId(), this, new CloudApi.ResultCallback() {
            @Override
            public void onResult(Object sender, boolean succeeded) {
                try {
                    JSONObject data = getData();
                    if (succeeded && data.optBoolean("retryStore", false)) {
                        data.remove("retryStore");
                        mDataString = data.toString();
                        DataHandler.getInstance().setObjectsForKey (DataHandler.DATA_TYPE_USERSETTINGS, new ArrayList<DataEntity>(Collections.singleton((DataEntity)getSelf())), getSiteId());
                    } else if (succeeded) {

                    } else {
                        data.put("retryStore", true);
                        mDataString = data.toString();
                        DataHandler.getInstance().setObjectsForKey (DataHandler.DATA_TYPE_USERSETTINGS, new ArrayList<DataEntity>(Collections.singleton((DataEntity)getSelf())), getSiteId());
                    }
                } catch (Exception e) {
                }

            }
        });
	}
	
	/**
	 * Clears all favourite floors, then stores even if the JSON update threw.
	 */
	public void removeFavourites() {
		try {
			JSONObject wrapper = getData();

			wrapper.put("floors", new JSONArray());

			mDataString = wrapper.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		storeUserSettings();
	}
}
