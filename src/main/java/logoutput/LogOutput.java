package logoutput;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import logging.LogEntry;

/**
 * The app's log file, logs/logs.txt in the app's files dir. It is kept bounded: once it holds
 * maxLines lines it becomes logs.old.txt and a new logs.txt is started, so between maxLines and
 * twice that many lines are kept.
 */
public class LogOutput {
    private static final String DIRECTORY = "logs";
    private static final String FILE_NAME = "logs.txt";
    private static final String OLD_FILE_NAME = "logs.old.txt";

    private final File directory;
    private int maxLines = 600;
    // Lines in logs.txt; -1 until counted from the file.
    private int count = -1;

    public LogOutput(Context context) {
        directory = new File(context.getFilesDir(), DIRECTORY);
    }

    public File getDirectory() {
        return directory;
    }

    public synchronized void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public synchronized void write(LogEntry entry) {
        File file = new File(directory, FILE_NAME);
        try {
            if (!directory.isDirectory() && !directory.mkdirs()) {
                return;
            }
            if (count < 0) {
                count = countLines(file);
            }
            if (count >= maxLines) {
                File old = new File(directory, OLD_FILE_NAME);
                old.delete();
                file.renameTo(old);
                count = 0;
            }
            String text = entry.toString() + "\n";
            try (OutputStream out = new FileOutputStream(file, true)) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
            count += countLines(text);
        } catch (IOException ignored) {
            // The log must never break its caller.
        }
    }

    /**
     * The kept log, oldest first; "" when nothing was written yet.
     */
    public synchronized String read() {
        return readFile(new File(directory, OLD_FILE_NAME)) + readFile(new File(directory, FILE_NAME));
    }

    private static String readFile(File file) {
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    private static int countLines(File file) {
        return countLines(readFile(file));
    }

    private static int countLines(String text) {
        int lines = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                lines++;
            }
        }
        return lines;
    }
}
