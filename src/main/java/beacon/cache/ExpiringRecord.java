/*
 * A subclass supplies a timestamp, and the record is fresh for seven days (604,800,000 ms, which
 * fits in an int) after it and expired from then on.
 */
package beacon.cache;

import java.util.Calendar;

public abstract class ExpiringRecord {
  public abstract long getTimestampMillis();

  public final boolean isExpired() {
    return !isFresh();
  }

  public final boolean isFresh() {
    return getTimestampMillis() + 1000 * 60 * 60 * 24 * 7 > Calendar.getInstance().getTimeInMillis();
  }
}
