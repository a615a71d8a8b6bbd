/*
 * Boolean with a validity window. setFlag or the two-argument constructor stamps the current time.
 * resolveFlag returns the stored flag while at most interval ms have passed, and the caller's
 * default after that or while unset. A timestamp of 0 marks unset, so reset and the one-argument
 * constructor both leave the value expired.
 */
package timing;

import java.util.Calendar;

public class TimedValue {

	private long interval;
	private long timestamp;
	private boolean flag;

	public TimedValue(long interval) {
		super();
		this.interval = interval;
		this.timestamp = 0L;
	}

	public TimedValue(long interval, boolean flag) {
		super();
		this.interval = interval;
		this.flag = flag;
		this.timestamp = java.util.Calendar.getInstance().getTimeInMillis();
	}

	/**
	 * Example: 5 minutes gives 5 * 60 * 1000 = 300000 ms.
	 */
	public static long minutesToMillis(long minutes) {
		return minutes * 60 * 1000;
	}

	public static long doubleToLong(double dbl) {
		// The cast truncates toward zero: 2.9 becomes 2 and -2.9 becomes -2.
		return (long) dbl;
	}

	public static long floatToLong(float flt) {
		return (long) flt;
	}

	public static long intToLong(int in) {
		return in;
	}

	public void reset() {
		this.timestamp = 0L;
	}

	public long getInterval() {
		return interval;
	}

	/**
	 * isExpired and getExpiryTime read the interval at call time, so a change applies at once to
	 * an existing stamp.
	 */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	public boolean isExpired() {
		return isExpiredAfter(this.interval);
	}

	public boolean isExpiredAfter(final long after) {
		if (this.timestamp == 0L) {
			return true;
		} else {
			return (java.util.Calendar.getInstance().getTimeInMillis() - this.timestamp) <= after ? false : true;
		}
	}

	/**
	 * Absolute expiry time in epoch millis, or 0 when unset.
	 */
	public long getExpiryTime() {
		if (0L == this.timestamp) {
			return 0L;
		}
		return this.timestamp + this.interval;
	}

	public boolean getFlag() {
		return this.flag;
	}

	public boolean resolveFlag(boolean value) {
		return resolveFlagAfter(value, this.interval);
	}

	public boolean resolveFlagAfter(boolean value, final long after) {
		if (isExpiredAfter(after)) {
			return value;
		} else {
			return this.flag;
		}
	}

	public boolean isSet() {
		return 0L != this.timestamp;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
		this.timestamp = Calendar.getInstance().getTimeInMillis();
	}

	/**
	 * Stricter than isExpiredAfter: an elapsed time equal to duration is not within. An unset
	 * value counts as within, while isExpired reports it as expired.
	 */
	public boolean isWithin(long duration) {
		if (0L == this.timestamp) {
			return true;
		} else {
			return (duration <= (Calendar.getInstance().getTimeInMillis() - this.timestamp)) ? false : true;
		}
	}

}
