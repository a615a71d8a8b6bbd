/*
 * Caches an int for a time window. setCount stamps the current wall-clock time; resolveCount
 * returns the cached count while at most interval ms have passed, and otherwise the caller's
 * value. A timestamp of 0 means unset, which counts as expired.
 */
package timing;

import java.util.Calendar;

public class TimedCounter {

	private long interval;
	private long timestamp;
	private int count;

	public TimedCounter(long interval) {
		super();
		this.interval = interval;
		this.timestamp = 0L;
	}

	/**
	 * Clears only the timestamp; getCount still returns the last count.
	 */
	public void reset() {
		this.timestamp = 0L;
	}

	public boolean isExpired() {
		return isExpiredAfter(this.interval);
	}

	public boolean isExpiredAfter(final long after) {
		if (this.timestamp == 0L) {
			return true;
		} else {
			// Example: with interval 1000 and a set at time t, t+1000 is still fresh and t+1001 is
			// expired.
			return (java.util.Calendar.getInstance().getTimeInMillis() - this.timestamp) <= after ? false : true;
		}
	}

	public int getCount() {
		return this.count;
	}

	public int resolveCount(int value) {
		return resolveCountAfter(value, this.interval);
	}

	public int resolveCountAfter(int value, final long after) {
		if (isExpiredAfter(after)) {
			return value;
		} else {
			return this.count;
		}
	}

	public boolean isSet() {
		return 0L != this.timestamp;
	}

	public void setCount(int count) {
		this.count = count;
		this.timestamp = Calendar.getInstance().getTimeInMillis();
	}

}
