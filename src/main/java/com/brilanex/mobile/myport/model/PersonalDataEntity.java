/*
 * Wraps a site's personal data JSON and offers typed getters for name, contact, title and office
 * location. Each getter reads one key and returns a DataEntity 'no value' constant when the key is
 * missing or reading throws. MyPortSipCallDataModel uses hasSeamlessTarget before building a
 * seamless target from the office zone and floor.
 */
package com.brilanex.mobile.myport.model;

import org.json.JSONObject;

public class PersonalDataEntity extends DataEntity {

    public PersonalDataEntity(int siteId) {
        super(siteId);
    }

    public PersonalDataEntity(int siteId, JSONObject data) {
        super(siteId, data);
    }

    public String getEmail() {
        try {
            return getData().optString("email", DataEntity.c_entityNoEmail);
        } catch (Exception ex) {
            return DataEntity.c_entityNoEmail;
        }
    }

    public String getFamilyName() {
        try {
            return getData().optString("familyName", DataEntity.c_entityNoFamilyName);
        } catch (Exception ex) {
            return DataEntity.c_entityNoFamilyName;
        }
    }

    public String getFirstName() {
        try {
            return getData().optString("firstName", DataEntity.c_entityNoFirstName);
        } catch (Exception ex) {
            return DataEntity.c_entityNoFirstName;
        }
    }

    /**
     * Falls back to c_entityNoFloor, which hasSeamlessTarget treats as 'no office floor'.
     */
    public long getOfficeFloor() {
        try {
            return getData().optLong("officeFloor", DataEntity.c_entityNoFloor);
        } catch (Exception ex) {
            return DataEntity.c_entityNoFloor;
        }
    }

    public long getOfficeZoneId() {
        try {
            return getData().optLong("officeZone", DataEntity.c_entityNoZone);
        } catch (Exception ex) {
            return DataEntity.c_entityNoZone;
        }
    }

    /**
     * The phone number is read from the 'secondphone' key.
     */
    public String getPhoneNumber() {
        try {
            return getData().optString("secondphone", DataEntity.c_entityNoPhoneNumber);
        } catch (Exception ex) {
            return DataEntity.c_entityNoPhoneNumber;
        }
    }

    public String getTitle() {
        try {
            return getData().optString("title", DataEntity.c_entityNoTitle);
        } catch (Exception ex) {
            return DataEntity.c_entityNoTitle;
        }
    }

    /**
     * True only when both office floor and office zone differ from their 'no value' constants; one
     * missing value is enough to return false.
     */
    public boolean hasSeamlessTarget() {
        return DataEntity.c_entityNoFloor != getOfficeFloor() &&
                DataEntity.c_entityNoZone != getOfficeZoneId();
    }
}
