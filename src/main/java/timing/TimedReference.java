/*
 * Holds a Value with a validity window. setReference stamps the current time. isExpired is true
 * before any set, after reset, or once more than interval ms have passed.
 */
package timing;

import java.util.Calendar;
import java.util.Date;

import expression.Value;

public class TimedReference {
	
	private long interval;
	private long timestamp;
	private Value reference;

	public TimedReference(long interval) {
		super();
		this.interval = interval;
		this.timestamp = 0L;
	}

	/**
	 * Clears only the timestamp; getReference still returns the last value.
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
			return (new Date()).getTime() - this.timestamp <= after ? false : true;
		}
	}

	public Value getReference() {
		return this.reference;
	}

	public boolean isSet() {
		return 0L != this.timestamp;
	}

	public void setReference(Value reference) {
		this.reference = reference;
		this.timestamp = Calendar.getInstance().getTimeInMillis();
	}

}
