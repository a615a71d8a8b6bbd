package com.brilanex.mobile.myport.model;

/**
 * The beacon database of a site as the server sends it (JSON text).
 */
public class BeaconDbData {
    private String beaconDb;

    public void setBeaconDb(String beaconDb) {
        this.beaconDb = beaconDb;
    }
}
