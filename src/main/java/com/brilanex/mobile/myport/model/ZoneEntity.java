/*
 * Reads zone fields from the entity's JSON, defaulting to "no floor", "no id" or false when a
 * field is missing. A zone is valid only if it has a tid, and its name falls back to the app's
 * localized no_identifier string.
 */
package com.brilanex.mobile.myport.model;

import com.brilanex.mobile.myport.Application;
import com.brilanex.mobile.myport.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZoneEntity extends DataEntity {

	public ZoneEntity(int siteId, JSONObject jsonObject) {
		super(siteId, jsonObject);
	}
	
	public long getFloor() {
		try {
			return getData().optLong("floor", DataEntity.c_entityNoFloor);
		} catch (Exception e) {
			return DataEntity.c_entityNoFloor;
		}
	}

    @Override
	public String getName() {
        String no_identifier = Application.getAppContext().getResources().getString(R.string.no_identifier);
        return super.getName(no_identifier);
    }

    /**
     * The tid takes priority; the "number" field is read only when the tid equals c_entityNoId.
     */
    public long getNumber() {
		try {
			JSONObject object = getData();
			long tid = getTid();
			return (DataEntity.c_entityNoId == tid) ? object.optLong("number", DataEntity.c_entityNoId) : tid;
		} catch (Exception e) {
			long tid = getTid();
			return (DataEntity.c_entityNoId == tid) ? DataEntity.c_entityNoId : tid;
		}
	}

	@Override
	public boolean isValid() {
		return (super.isValid() && hasTid());
	}
	
	public int getBuildingId() {
		try {
			return getData().optInt("buildingId", DataEntity.c_entityNoId);
		} catch (Exception e) {
			return DataEntity.c_entityNoId;
		}
	}

	public boolean hasAccess() {
		try {
			return getData().getBoolean("access");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * getJSONArray throws on a missing key, so a zone without "attributes" ends in the catch and
	 * returns false. An entry counts only if it equals "private" exactly, case included.
	 */
	public boolean isPrivateZone() {
		try {
			JSONArray attrs = getData().getJSONArray("attributes");
			if (attrs == null) {
				return false;
			}
			for (int i = 0; i < attrs.length(); i++) {
				String type = attrs.getString(i);
				if (type.equals("private")) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean hasGrantAccess() {
		try {
			return getData().getBoolean("grantAccess");
		} catch (Exception e) {
			return false;
		}
	}
}
