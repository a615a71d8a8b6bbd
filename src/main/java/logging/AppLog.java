/*
 * Keeps a process-wide, bounded log in static state guarded by the class lock. Every public method
 * funnels into write, which filters by level, appends to an in-memory deque trimmed to maxEntries,
 * prints to logcat and forwards the entry to the file output. The many short methods are aliases
 * that differ only in priority and in whether a throwable's stack trace is appended. Until init
 * runs, output is null, so entries reach only logcat and memory.
 */
package logging;

import android.content.Context;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import logoutput.LogOutput;

/**
 * The app log. Each entry at or above the set level (an android.util.Log priority) goes to
 * logcat, to the last maxEntries entries kept in memory, and to the LogOutput file.
 */
public final class AppLog {
    /**
     * Oldest entry at the head and newest at the tail, so trimming always removes from the head.
     */
    private static final ArrayDeque<LogEntry> entries = new ArrayDeque<>();
    private static int maxEntries = 600;
    private static int level = Log.VERBOSE;
    private static LogOutput output;

    private AppLog() {
    }

    /**
     * Can be called again. A null output gets a new LogOutput, the file is capped at the same line
     * count as memory, and if the new cap is smaller, existing entries are trimmed at once.
     */
    public static synchronized void init(Context context, int maxEntries, LogOutput output) {
        AppLog.maxEntries = maxEntries;
        AppLog.output = output != null ? output : new LogOutput(context);
        AppLog.output.setMaxLines(maxEntries);
        while (entries.size() > maxEntries) {
            entries.removeFirst();
        }
    }

    /**
     * Entries below this priority are dropped; 2 (Log.VERBOSE) keeps everything.
     */
    public static synchronized void setLevel(int level) {
        AppLog.level = level;
    }

    public static synchronized LogOutput getOutput() {
        return output;
    }

    /**
     * The entries kept in memory, oldest first. With clear, they are removed, so a later call
     * returns only newer entries.
     */
    public static synchronized List<LogEntry> getLogs(boolean clear) {
        List<LogEntry> result = new ArrayList<>(entries);
        if (clear) {
            entries.clear();
        }
        return result;
    }

    public static void log(String tag, String message) {
        write(Log.INFO, tag, message);
    }

    public static void d(String tag, String message) {
        write(Log.DEBUG, tag, message);
    }

    public static void i(String tag, String message) {
        write(Log.INFO, tag, message);
    }

    public static void info(String tag, String message) {
        write(Log.INFO, tag, message);
    }

    public static void w(String tag, String message) {
        write(Log.WARN, tag, message);
    }

    public static void warn(String tag, String message) {
        write(Log.WARN, tag, message);
    }

    public static void warning(String tag, String message) {
        write(Log.WARN, tag, message);
    }

    public static void e(String tag, String message) {
        write(Log.ERROR, tag, message);
    }

    public static void e(String tag, Throwable throwable) {
        write(Log.ERROR, tag, describe(null, throwable));
    }

    public static void e(String tag, String message, Throwable throwable) {
        write(Log.ERROR, tag, describe(message, throwable));
    }

    public static void error(String tag, String message) {
        write(Log.ERROR, tag, message);
    }

    public static void error(String tag, Throwable throwable) {
        write(Log.ERROR, tag, describe(null, throwable));
    }

    public static void logError(String tag, Throwable throwable) {
        write(Log.ERROR, tag, describe(null, throwable));
    }

    public static void logError(String tag, String message, Throwable throwable) {
        write(Log.ERROR, tag, describe(message, throwable));
    }

    public static void exception(String tag, String message, Throwable throwable) {
        write(Log.ERROR, tag, describe(message, throwable));
    }

    /**
     * When the stack trace comes back empty, the throwable's toString (or "null") is used instead,
     * so the message is not lost; describe("Sync failed", ex) gives "Sync failed", a newline, then
     * the trace.
     */
    private static String describe(String message, Throwable throwable) {
        String trace = Log.getStackTraceString(throwable);
        if (trace.isEmpty()) {
            trace = String.valueOf(throwable);
        }
        return message == null ? trace : message + "\n" + trace;
    }

    private static void write(int priority, String tag, String message) {
        LogOutput out;
        LogEntry entry;
        // Filtering, storing and reading output happen under the lock. The logcat print and the
        // file write run after it is released, so a slow file write holds only LogOutput's own
        // lock.
        synchronized (AppLog.class) {
            if (priority < level) {
                return;
            }
            // String.valueOf turns a null tag or message into "null", so LogEntry never holds
            // null.
            entry = new LogEntry(System.currentTimeMillis(), priority, String.valueOf(tag), String.valueOf(message));
            entries.addLast(entry);
            // With maxEntries 600, adding the 601st entry evicts the oldest, leaving 600.
            while (entries.size() > maxEntries) {
                entries.removeFirst();
            }
            out = output;
        }
        Log.println(priority, entry.getTag(), entry.getMessage());
        if (out != null) {
            out.write(entry);
        }
    }
}
