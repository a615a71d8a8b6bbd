package logging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One line of the app log: when, how severe (an android.util.Log priority), tag and message.
 */
public final class LogEntry {
    private static final String LEVELS = "VDIWEA";

    private final long time;
    private final int level;
    private final String tag;
    private final String message;

    public LogEntry(long time, int level, String tag, String message) {
        this.time = time;
        this.level = level;
        this.tag = tag;
        this.message = message;
    }

    public long getTime() {
        return time;
    }

    public int getLevel() {
        return level;
    }

    /**
     * The priority as logcat shows it: V, D, I, W, E or A.
     */
    public String getLevelName() {
        int index = level - 2;
        return index >= 0 && index < LEVELS.length() ? String.valueOf(LEVELS.charAt(index)) : String.valueOf(level);
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }

    /**
     * For example "2024-05-01 10:15:30.125 W/BeaconManager: message".
     */
    @Override
    public String toString() {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
        return date + " " + getLevelName() + "/" + tag + ": " + message;
    }
}
