/*
 * An immutable key for an iBeacon made of uuid, major and minor, used to compare or hash beacons.
 * equals and hashCode use the same three fields, so equal keys hash alike. The uuid is compared as
 * a string, so the same uuid written in a different case gives a different key.
 */
package com.brilanex.mobile.myport.model;

import beacon.IBeacon;

import java.io.Serializable;

public class iBeaconKey implements Serializable {

	private final String mUuid;
	private final int mMajor;
	private final int mMinor;
	
	public iBeaconKey(String uuid, int major, int minor) {
		mUuid = uuid;
		mMajor = major;
		mMinor = minor;
	}
	
	/**
	 * For a key that names only the uuid, with major and minor both 0.
	 */
	public iBeaconKey(String uuid) {
		mUuid = uuid;
		mMajor = 0;
		mMinor = 0;
	}
	
	public iBeaconKey(IBeacon iBeacon) {
		mUuid = iBeacon.getUuid().toString();
		mMajor = iBeacon.getMajor().getValue();
		mMinor = iBeacon.getMinor().getValue();
	}

	public static iBeaconKey create(String uuid, int major, int minor) {
		return new iBeaconKey(uuid, major, minor);
	}
	
	public static iBeaconKey create(IBeacon bleiBeacon) {
		return new iBeaconKey(bleiBeacon);
	}
	
	
	public int major() {
		return mMajor;
	}
	
	public int minor() {
		return mMinor;
	}
	

	@Override
	public int hashCode() {
		// iBeacon major and minor are 16-bit values, so they are packed into one int without
		// overlap: major 1 and minor 2 give 65538, which is then XORed with the uuid hash.
		return mUuid.hashCode() ^ (mMajor << 16 | mMinor); 
	}
	
	public String getDescription() {
		return "uuid:[" + mUuid + "] major:" + mMajor + " minor:" + mMinor;
	}
	
	@Override
	public boolean equals(Object o){
	    if (o == null || this.getClass() != o.getClass()) return false;
	    iBeaconKey other = (iBeaconKey)o;
	    return other.mMajor == mMajor && other.mMinor == mMinor && other.mUuid.equals(mUuid);
	}
}
