/*
 * Holds one beacon's identifiers, transmit power, flags, cabin-part state, location and duration,
 * and reports its creation time to the ExpiringRecord base through getTimestampMillis. Values
 * arrive through setters after the no-argument constructor; until then state is CabinPart.None,
 * info is null and the numeric fields are zero.
 */
package beacon.cache;

import app.access.CabinPart;
import app.access.Location;

import java.util.Calendar;

public final class BeaconRecord extends ExpiringRecord {

    private CabinPart state = CabinPart.None;

    private short major;
    private short minor;
    private short txPower;
    private byte flags;
    
    private Location info;
    /**
     * Stored as given by setDuration; nothing here derives it from timestamp.
     */
    private long duration;
    /**
     * Fixed at construction from the current time in milliseconds. No setter changes it, so
     * getTimestampMillis always reports when this record was created.
     */
    private long timestamp = Calendar.getInstance().getTimeInMillis();
    
    public BeaconRecord() {
        
    }
    
    @Override
    public long getTimestampMillis() { return timestamp; }
    
    public final long getDuration() { return duration; }
    public final CabinPart getState() { return state; }
    
    public final Location getInfo() { return info; }
    public final short getMajor() { return major; }
    public final short getMinor() { return minor; }
    public final short getTxPower() { return txPower; }
    public final byte getFlags() { return flags; }
    
    public final void setDuration(long value) { this.duration = value; }
    public final void setState(CabinPart value) { this.state = value; }
    
    /**
     * Flags reach the record only through setFlags, so calling this method leaves getFlags
     * unchanged.
     */
    public final void ignoreFlags(byte flags) {
        // The value is not stored.
    }
    
    public final void setInfo(Location value) { this.info = value; }
    public final void setMajor(short value)   { this.major = value; }
    public final void setMinor(short value)   { this.minor = value; }
    public final void setTxPower(short value) { this.txPower = value; }
    public final void setFlags(byte value)    { this.flags = value; }
}
