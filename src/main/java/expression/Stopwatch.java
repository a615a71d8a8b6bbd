package expression;

import java.util.Calendar;

/**
 * A counter for elapsed time.
 */
public class Stopwatch {

    /**
     * Start value based on calendar.Calendar.
     */
    private long startMillis;


    /**
     * Constructor.
     * Called when first instantiated.
     */
    public Stopwatch() {
        restart();
    }


    /**
     * Get the number of seconds since creation or last restart.
     *
     * @return The number of seconds elapsed.
     */
    public double elapsedSeconds() {
        // Whole seconds only: 1999 ms elapsed gives 1.0, not 1.999.
        return (double) elapsedWholeSeconds();
    }


    /**
     * Get the number of milliseconds since creation or last restart.
     *
     * @return The number of milliseconds elapsed.
     */
    public long elapsedMillis() {
        // Reads the wall clock through Calendar, so changing the system time shifts the result.
        return Calendar.getInstance().getTimeInMillis() - startMillis;
    }


    /**
     * Restart the stopwatch.
     *
     * Sets the start value to the current value.
     */
    public void restart() {
        startMillis = Calendar.getInstance().getTimeInMillis();
    }


    /**
     * Return just that.
     *
     * @return Number of elapsed whole seconds.
     */
    public long elapsedWholeSeconds() {
        // Integer division truncates, e.g. 2500 ms gives 2.
        return (Calendar.getInstance().getTimeInMillis() - startMillis) / 1000;
    }
}
