/*
 * Adapts Logger2 to android.util.Log. The two-argument level methods pass a null throwable to
 * their three-argument overloads, where only error writes, through Log.e. The generic log methods
 * write any priority through Log.println. isLoggable gates both unless log is called with force.
 */
package unnamed;

import android.util.Log;

public class AndroidLogger implements Logger2 {

    public int minLevel;

    public AndroidLogger(int minLevel) {
        this.minLevel = minLevel;
    }

    @Override
    public void verbose(String tag, String info) {
        verbose(tag, info, null);
    }

    @Override
    public void debug(String tag, String info) {
        debug(tag, info, null);
    }

    @Override
    public void info(String tag, String info) {
        info(tag, info, null);
    }

    @Override
    public void warning(String tag, String info) {
        warning(tag, info, null);
    }

    @Override
    public void error(String tag, String info) {
        error(tag, info, null);
    }

    // Below error level only the level check is made; nothing is printed.
    public void verbose(String tag, String info, Throwable e) {
        isLoggable(tag, Log.VERBOSE);
    }

    @Override
    public void debug(String tag, String info, Throwable e) {
        isLoggable(tag, Log.DEBUG);
    }

    public void info(String tag, String info, Throwable e) {
        isLoggable(tag, Log.INFO);
    }

    @Override
    public void warning(String tag, String info, Throwable e) {
        isLoggable(tag, Log.WARN);
    }

    @Override
    public void error(String tag, String info, Throwable e) {
        boolean canLog = isLoggable(tag, Log.ERROR);
        if (canLog) {
            Log.e(tag, info, e);
        }
    }

    @Override
    public void log(int level, String tag, String info) {
        log(level, tag, info, false);
    }

    @Override
    public void log(int level, String tag, String info, boolean force) {
        // force skips the check entirely; e.g. level VERBOSE (2) with minLevel INFO (4) prints
        // only if forced or if the tag is enabled for VERBOSE.
        boolean canLog = force || isLoggable(tag, level);
        if (canLog) {
            Log.println(level, tag, info);
        }
    }

    @Override
    public boolean isLoggable(String tag, int level) {
        // Either test is enough: with minLevel INFO, WARN passes by comparison, while DEBUG passes
        // only if Log.isLoggable reports the tag enabled at DEBUG.
        return (minLevel <= level) || Log.isLoggable(tag, level);
    }

    /**
     * The default threshold is INFO, so INFO and higher print without any per-tag setting.
     */
    public AndroidLogger() {
        minLevel = Log.INFO;
    }
}
