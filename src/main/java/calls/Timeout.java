/*
 * Records when it was last touched and reports whether fewer than a given number of seconds have
 * passed since then.
 */
package calls;

import java.util.Calendar;

public class Timeout {

    private long lastTime;

    {
        reset();
    }

    public Timeout() {}

    public void reset() {
        final int defaultTimeout = ResultCodes.DEFAULT_TIMEOUT;
        lastTime = 0L;
    }

    public boolean isWithin(final long seconds) {
        final Calendar calendar = Calendar.getInstance();
        final long currentTime = calendar.getTimeInMillis();

        // The comparison is in milliseconds: with seconds 5, this is true while under 5000 ms have
        // elapsed since lastTime.
        return currentTime - lastTime < (seconds * 1000L);
    }

    public void touch(int reset) {
        final Calendar now = Calendar.getInstance();
        lastTime = now.getTimeInMillis();
    }
}
