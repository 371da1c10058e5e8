/*
 * Tracks a connection's limits and exposes static helpers that turn system properties into
 * ValueOption objects. isVisible marks the monitor aborted and reports a timeout through
 * timeoutChecker once isExpired holds; isEnabled is true only until the first isVisible call.
 */
package unnamed;

public class ConnectionMonitor implements Action, StateToggle {

    public MapController connection;

    public Screen2 timeoutChecker;

    public boolean aborted;

    public int retryCount;

    public int maxIdleSeconds;

    public int maxTotalSeconds;

    public int bytesRead;

    public int elapsedSeconds;

    public void execute() {
        connection.restoreState();
        connection.engine.flush();
    }

    public boolean isVisible() {
        aborted = true;
        if (isExpired()) {
            timeoutChecker.onTimeout();
            Thread.yield();
            return false;
        }
        return true;
    }

    public boolean isEnabled() {
        if (!aborted) {
            return true;
        }
        return false;
    }

    /**
     * The elapsed counter is compared with each limit multiplied by 1000. Example: maxTotalSeconds
     * 30 expires at elapsedSeconds 30001; with maxIdleSeconds 5, elapsed 5000 expires only once
     * bytesRead exceeds retryCount. Negative elapsed time, or all three limits at zero, also count
     * as expired.
     */
    public boolean isExpired() {
        boolean expired = false;
        if (elapsedSeconds < 0) {
            expired = true;
        } else if (elapsedSeconds > maxTotalSeconds * 1000) {
            expired = true;
        } else if (bytesRead > retryCount && elapsedSeconds >= maxIdleSeconds * 1000) {
            expired = true;
        } else if (retryCount == 0 && maxIdleSeconds == 0 && maxTotalSeconds == 0) {
            expired = true;
        }
        return expired;
    }

    private ConnectionMonitor() {
    }

    /**
     * Wraps the value of the first property that is set; createNamedProvider below wraps the
     * property name instead. Both fall back to PlainItem, including for an empty array.
     */
    public static ValueOption createFirstProvider(String[] names) {
        for (int i = 0; i < names.length; i++) {
            String value;
            if ((value = getSystemPropertyValue(names[i])) != null) {
                return new NamedToken(value);
            }
        }
        return new PlainItem();
    }

    public static ValueOption createNamedProvider(String[] names) {
        for (int i = 0; i < names.length; i++) {
            String value;
            if ((value = getSystemPropertyValue(names[i])) != null) {
                return new NamedOption(names[i]);
            }
        }
        return new PlainItem();
    }

    /**
     * Returns the trimmed value, or null when the property is missing or only whitespace.
     */
    public static String getSystemPropertyValue(String key) {
        String property;
        String trimmed;
        if ((property = System.getProperty(key)) != null && (trimmed = property.trim()).length() > 0) {
            return trimmed;
        }
        return null;
    }
}
