/*
 * Implements IdFilter with four sliding windows over past call timestamps and refuses a call when
 * any window already holds its maximum: 2 per minute, 5 per 5 minutes, 10 per 30 minutes and 15
 * per hour. The timestamp list is only counted, never changed.
 */
package beacon.cache;

import app.access.IdFilter;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class RateLimitAlgorithm implements IdFilter {

  private final List<Condition> conditions = CollectionsKt.listOf(new Condition[]{
      new Condition(2, 1000 * 60),
      new Condition(5, 1000 * 60 * 5),
      new Condition(10, 1000 * 60 * 30),
      new Condition(15, 1000 * 60 * 60)
  });

  @Override
  public boolean matches(long currentTime, List<Long> callTimestamps) {
    for (Condition condition : conditions) {
      int count = 0;
      for (Long timestamp : callTimestamps) {
        // Strictly less than, so a call exactly one window length old is not counted.
        if (currentTime - timestamp < condition.getTimePeriodMillis()) {
          count++;
        }
      }
      // Using >= asks whether one more call would fit: with timestamps 10 s and 50 s old, the
      // 1-minute window counts 2, so the call is refused, while a single call gives 1 and checking
      // moves on.
      if (count >= condition.getMaxCalls()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Immutable pair of call limit and window length in milliseconds, compared by value.
   */
  private static final class Condition {
    private final int maxCalls;
    private final int timePeriodMillis;

    public Condition(int maximalNumberOfCalls, int timePeriodInMilliseconds) {
      this.maxCalls = maximalNumberOfCalls;
      this.timePeriodMillis = timePeriodInMilliseconds;
    }

    public final int getMaxCalls() {
      return this.maxCalls;
    }

    public final int getTimePeriodMillis() {
      return this.timePeriodMillis;
    }

    @Override
    public boolean equals(Object other) {
      if (this != other) {
        if (other instanceof Condition) {
          Condition otherCondition = (Condition) other;
          if (this.maxCalls == otherCondition.maxCalls && this.timePeriodMillis == otherCondition.timePeriodMillis) {
            return true;
          }
        }
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      return this.maxCalls * 31 + this.timePeriodMillis;
    }

    @Override
    public String toString() {
      return "Condition(maximalNumberOfCalls=" + this.maxCalls + ", timePeriodInMilliseconds=" + this.timePeriodMillis + ")";
    }
  }
}
