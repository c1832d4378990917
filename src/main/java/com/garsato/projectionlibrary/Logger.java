package com.garsato.projectionlibrary;

import android.content.Context;

import com.CalraDor.collab8.MainClass;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A small diagnostic log in the app's private files: general records go to log.txt, screen
 * encoder records to logCodec.txt, one time-stamped line each. resetLog() starts both afresh.
 */
public class Logger {
    private static final String LOG_FILE = "log.txt";
    private static final String CODEC_LOG_FILE = "logCodec.txt";

    public static void addRecordToLog(String message) {
        append(LOG_FILE, message);
    }

    public static void addRecordToLogCodec(String message) {
        append(CODEC_LOG_FILE, message);
    }

    public static synchronized void resetLog() {
        File dir = logDir();
        if (dir != null) {
            new File(dir, LOG_FILE).delete();
            new File(dir, CODEC_LOG_FILE).delete();
        }
    }

    private static synchronized void append(String fileName, String message) {
        File dir = logDir();
        if (dir == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(new File(dir, fileName), true)) {
            writer.write(time + " " + message + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The app's files folder, or null before the app has a context.
     */
    private static File logDir() {
        Context context = MainClass.getMainObj().currentContext;
        if (context == null) {
            return null;
        }
        return context.getApplicationContext().getFilesDir();
    }
}
