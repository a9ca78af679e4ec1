package com.briletro.print.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Log工具
 */
public final class Logger {

    /**
     * Only the first character is read, and it must be uppercase to match.
     */
    private static String currentLevel = "V"; // 大写为准
    private static final String TAG = "icod"; // 前缀

    /**
     * Strategies run in the order they were added; with none added, messages go nowhere.
     */
    private static List<LogStrategy> logStrategy = new ArrayList<>();

    public static void addLogStrategy(LogStrategy strategy) {
        Utils.checkNotNull(strategy);
        logStrategy.add(strategy);
    }

    public static void clearLogAdapters() {
        logStrategy.clear();
    }

    /**
     * Return whether the message level like info debug .etc should be logged or not.
     *
     * @param level current log level
     */
    private static boolean isLoggable(String level, int priority) {
        // A null or empty level turns all logging off.
        if (level == null || level.length() == 0) {
            return false;
        }

        int extLevel = 0;
        switch (level.charAt(0)) {
            case 'V':
                extLevel = Log.VERBOSE;
                break;
            case 'D':
                extLevel = Log.DEBUG;
                break;
            case 'I':
                extLevel = Log.INFO;
                break;
            case 'W':
                extLevel = Log.WARN;
                break;
            case 'E':
                extLevel = Log.ERROR;
                break;
            case 'A':
                extLevel = Log.ASSERT;
                break;
            default:
                // An unknown letter leaves the threshold at 0, below VERBOSE, so every message
                // passes.
                break;
        }

        // For example, level "W" lets WARN, ERROR and ASSERT through and drops INFO and below.
        return priority >= extLevel;
    }

    /**
     * Args are appended right after the message with no separator or formatting, so ("size ", 3)
     * gives "size 3".
     */
    private static String createMessage(String message, Object... args) {
        StringBuilder stringBuilder = new StringBuilder();

        int argCount = args != null ? args.length : 0;

        stringBuilder.append(message);

        if (argCount > 0) {
            for (int i = 0; i < args.length; i++) {
                stringBuilder.append(Utils.toString(args[i]));
            }
        }
        return stringBuilder.toString();
    }

    public static void setCurrentLevel(String level) {
        currentLevel = level;
    }

    private static synchronized void log(int priority, Throwable throwable, String msg, Object... args) {
        // The level is checked before msg, so a null msg at a filtered level is ignored without
        // reaching checkNotNull.
        if (!isLoggable(currentLevel, priority)) {
            return;
        }

        Utils.checkNotNull(msg);
        log(priority, TAG, createMessage(msg, args), throwable);
    }

    /**
     * Write a log message to its destination. This method does the actual writing.
     *
     * @param priority Log level. See {@link Log} for constants.
     * @param tag      Explicit or inferred tag. May be {@code null}.
     * @param msg      Message to log. May be {@code null}, but then what's the point?
     * @param tr       An exception to log. May be {@code null}.
     */
    public static void log(int priority, String tag, String msg, Throwable tr) {
        // Same monitor as the static synchronized log, so both entry points write one message at a
        // time.
        synchronized (Logger.class) {

            // With both a throwable and a message, the trace follows the message; with only the
            // throwable, the trace is the message.
            if (tr != null && msg != null) {
                msg += " : " + Utils.getStackTraceString(tr);
            }
            if (tr != null && msg == null) {
                msg = Utils.getStackTraceString(tr);
            }
            // Strategies never receive a null or empty message.
            if (Utils.isEmpty(msg)) {
                msg = "Empty/NULL log message";
            }

            for (LogStrategy loggerStrategy : logStrategy) {
                loggerStrategy.log(priority, tag, msg);
            }
        }
    }

    public static void d(Object object) {
        String message = Utils.toString(object);

        // Passes no args, so the message is not formatted further.
        log(Log.DEBUG, null, message);
    }

    public static void d(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    public static void e(Throwable throwable, String message, Object... args) {
        log(Log.ERROR, throwable, message, args);
    }

    public static void e(String message, Object... args) {
        e(null, message, args);
    }

    public static void i(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    public static void v(String message, Object... args) {
        log(Log.VERBOSE, null, message, args);
    }

    public static void w(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    public static void wtf(String message, Object... args) {
        log(Log.ASSERT, null, message, args);
    }

}
