package unnamed;

/**
 * What the service pages of the in-app browser can ask the application to do (ActionHandler).
 * Each call returns whether it was done.
 */
public interface StorageCallback
{
    /** Ends the running activation and starts it again. */
    public boolean resetAndReturn();

    /** Runs the activation process. */
    public boolean reloadSettings();

    /** Redraws the screen. */
    public boolean refreshScreen();

    /** Adds (action 0) or removes (action 1) a place of the route and shows the route planner. */
    public boolean saveEntry(int action, String key, int intValue, int secondaryValue);

    /** Gives up the page's request, like resetAndReturn. */
    public boolean cancel();

    /** Stores a server entry and shows the favourite form. */
    public boolean addServer(String key, String value, int type, int flags);

    /** Sends a text message, when the phone allows it. */
    public boolean requestLogin(String altValue, String value);

    /** Stores a server list "host:port,host:port;..." as the server groups. */
    public boolean parseServerList(String input);

    /** Applies a new server locator. */
    public boolean loadRecords(String format);

    /** Shows a position on the map. */
    public boolean setDisplayTimeout(int primaryCode, int flags, int applyFlag);

    /** Activates the application with the given data. */
    public boolean activate(String phone1, String phone2, String serverData, boolean enabled, String format);

    /** Starts the activation again from the wait screen. */
    public boolean confirmReset();

    /** Shows a message. */
    public boolean showMessage(String message);

    /** Whether the message is shown. */
    public boolean hasMessage(String message);

    /** Hands a level to the application. */
    public void applyLevel(int level, int a, int b);

    /** Redraws the screen if the input is valid. */
    public boolean saveIfValid(String input);

    /** Whether the input is valid. */
    public boolean isValid(String input);
}
