/*
 * Every logging call, whatever its name or level, passes through one private write method. That
 * method formats the message, prints it to logcat under one fixed tag, and then hands the same
 * text and throwable to each planted Tree. The public entry points differ only in the priority
 * they pass and in whether they take a throwable, and no level is filtered out. The tree list is
 * static state guarded by its own lock, so plant may run while other threads are logging.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's log. Every line goes to logcat and to each planted {@link Tree} (the application
 * plants one that reports errors to the crash reporter).
 *
 * A message with arguments is a String.format pattern; when it holds no '%' the arguments are
 * appended after it, so that Logger.debug(TAG, "text") keeps both parts.
 */
public class Logger {

    /**
     * Every logcat line uses this tag, while the trees receive a null tag instead.
     */
    private static final String TAG = "Logger";

    /**
     * Guarded by synchronizing on the list itself; plant and write both lock it.
     */
    private static final List<Tree> trees = new ArrayList<>();

    /** A receiver of log lines, planted with {@link #plant(Tree)}. */
    public abstract static class Tree {
        /**
         * From write, the tag is always null and t may be null, but the message is never null (at
         * worst an empty string).
         */
        public abstract void log(int priority, String tag, String message, Throwable t);
    }

    /**
     * Trees are never removed, so planting the same tree twice makes it receive every line twice.
     */
    public static void plant(Tree tree) {
        synchronized (trees) {
            trees.add(tree);
        }
    }

    // DEBUG

    public static void log(String message, Object... args) {
        write(Log.DEBUG, null, message, args);
    }

    public static void d(String message, Object... args) {
        write(Log.DEBUG, null, message, args);
    }

    public static void d(Throwable t, String message, Object... args) {
        write(Log.DEBUG, t, message, args);
    }

    public static void debug(String message, Object... args) {
        write(Log.DEBUG, null, message, args);
    }

    public static void logDebug(String message, Object... args) {
        write(Log.DEBUG, null, message, args);
    }

    // INFO

    public static void info(String message, Object... args) {
        write(Log.INFO, null, message, args);
    }

    public static void logInfo(String message, Object... args) {
        write(Log.INFO, null, message, args);
    }

    public static void logMessage(String message, Object... args) {
        write(Log.INFO, null, message, args);
    }

    // WARN

    public static void warn(String message, Object... args) {
        write(Log.WARN, null, message, args);
    }

    public static void w(String message, Object... args) {
        write(Log.WARN, null, message, args);
    }

    public static void warning(String message, Object... args) {
        write(Log.WARN, null, message, args);
    }

    public static void logWarning(String message, Object... args) {
        write(Log.WARN, null, message, args);
    }

    // ERROR: a throwable given here is reported as a non-fatal exception by the planted trees.

    public static void error(String message, Object... args) {
        write(Log.ERROR, null, message, args);
    }

    public static void error(Throwable t, String message, Object... args) {
        write(Log.ERROR, t, message, args);
    }

    public static void e(String message, Object... args) {
        write(Log.ERROR, null, message, args);
    }

    public static void e(Throwable t, String message, Object... args) {
        write(Log.ERROR, t, message, args);
    }

    public static void logError(String message, Object... args) {
        write(Log.ERROR, null, message, args);
    }

    /**
     * With no message, the throwable's string form becomes the text, such as "java.io.IOException:
     * disk full".
     */
    public static void logError(Throwable t) {
        write(Log.ERROR, t, null);
    }

    public static void logError(Throwable t, String message, Object... args) {
        write(Log.ERROR, t, message, args);
    }

    public static void logException(Throwable t) {
        write(Log.ERROR, t, null);
    }

    public static void logException(Throwable t, String message, Object... args) {
        write(Log.ERROR, t, message, args);
    }

    public static void exception(Throwable t, String message, Object... args) {
        write(Log.ERROR, t, message, args);
    }

    public static void logFailure(Throwable t, String message, Object... args) {
        write(Log.ERROR, t, message, args);
    }

    private static void write(int priority, Throwable t, String message, Object... args) {
        String text = format(message, args);
        // A null message with no throwable is logged as an empty line, so the trees never receive
        // null text.
        if (text == null) {
            text = t != null ? String.valueOf(t) : "";
        }
        if (t != null) {
            // The stack trace is appended only for logcat; trees get the bare text plus the
            // throwable itself.
            Log.println(priority, TAG, text + '\n' + Log.getStackTraceString(t));
        } else {
            Log.println(priority, TAG, text);
        }
        List<Tree> planted;
        synchronized (trees) {
            // Trees are called on a copy outside the lock, so a slow tree does not block plant,
            // and a tree that plants another does not disturb the loop.
            planted = new ArrayList<>(trees);
        }
        for (Tree tree : planted) {
            tree.log(priority, null, text, t);
        }
    }

    private static String format(String message, Object... args) {
        // With no arguments the message is returned untouched, so "100%" is logged as it stands.
        if (message == null || args == null || args.length == 0) {
            return message;
        }
        // Once any '%' is present, the message must be a valid pattern for its arguments, since
        // String.format throws on a bad specifier.
        if (message.indexOf('%') >= 0) {
            return String.format(message, args);
        }
        // Arguments are joined with spaces using their string form, so format("loaded", 3, null)
        // gives "loaded 3 null".
        StringBuilder builder = new StringBuilder(message);
        for (Object arg : args) {
            builder.append(' ').append(arg);
        }
        return builder.toString();
    }
}
