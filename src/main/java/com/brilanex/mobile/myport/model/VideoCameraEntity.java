/*
 * Reads camera fields from the entity's JSON, falling back to defaults when a field is missing or
 * unreadable. A camera counts as valid only when the base entity is valid and it has a non-empty
 * "url".
 */
package com.brilanex.mobile.myport.model;

import org.json.JSONObject;

public class VideoCameraEntity extends DataEntity {
	
	public VideoCameraEntity(int siteId, JSONObject jsonObject) {
		super(siteId, jsonObject);
	}
	
	@Override
	public boolean isValid() {
		try {
			// getUrl returns "" for a missing key, so a camera without a url is invalid rather
			// than throwing.
			if( null == getData() || false == super.isValid() || getUrl().equals("")) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		
		return true; 
	}
	
	public int getRotation() {
		try {
			return getData().optInt("rotation", 0);
		} catch (Exception e) {
			return 0;
		}
	}
	
	public String getFormat() {
		try {
			return getData().getString("format");
		} catch (Exception e) {
			return "";
		}
	}
	
	public String getRole() {
		try {
			return getData().getString("role");
		} catch (Exception e) {
			return "";
		}
	}
	
	public String getType() {
		try {
			return getData().getString("type");
		} catch (Exception e) {
			return "";
		}
	}
	
	public String getUrl() {
		try {
			return getData().getString("url");
		} catch (Exception e) {
			return "";
		}
	}
	
	public int getX() {
		try {
			return getData().optInt("x", 0);
		} catch (Exception e) {
			return 0;
		}
	}
	
	public int getY() {
		try {
			return getData().optInt("y", 0);
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * A missing "zone" gives DataEntity.c_entityNoId, but a failure in getData gives 0.
	 */
	public long getZoneId() {
		try {
			return getData().optLong("zone", DataEntity.c_entityNoId);
		} catch (Exception e) {
			return 0;
		}
	}
}
