package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet base: the device-specific subclass sets up the canvas in startApp and then calls
 * startRunner, which loads stores, customization, settings, locale and key maps on its own thread
 * before handing over to onInit and onReady. It also serves the application as its host:
 * record stores, locale, platform requests, exit.
 */
public abstract class BaseMidlet extends MIDlet implements Checkable, Runnable {

    /** false on platforms where the shared resource flag must be off (set by the subclass) */
    public static boolean loaded = true;
    /** locale code of the language pack in use, e.g. "enuk" */
    public static String currentLocale;
    /** two-letter language of currentLocale */
    public static String language;

    public boolean exitRequested;
    public boolean emulator;
    /** true when the device locale matched one of the configured languages */
    public boolean localeFound;
    public Display display;
    /** file suffix and MIME type of the voice prompts */
    public String audioExtension;
    public String secondaryText;
    /** key maps of the main and of the other text input language */
    public T9Input primaryScreen;
    public T9Input secondaryScreen;
    /** the application controller, set by onReady */
    public AppController storage;
    /** the voice prompt player, made by createVoicePromptPlayer */
    public VoicePromptPlayer promptPlayer;
    public RecordStoreManager settings;

    private boolean started;

    protected abstract void onInit();

    protected abstract void onReady();

    public abstract void onResume();

    public abstract RecordStoreManager createSettings();

    public abstract VoicePromptPlayer createVoicePromptPlayer();

    public abstract ItemSource createNetwork();

    public abstract void setNetworkMode(byte mode);

    public abstract int handleMessage(byte[] identifiers, String[] values);

    public abstract byte handleMessageStatus(byte[] identifiers, String[] values);

    public abstract boolean parseFields(StringBuffer homeMcc, StringBuffer homeMnc, StringBuffer currentMcc,
            StringBuffer currentMnc, StringBuffer lac, StringBuffer cellId, StringBuffer uniqueCellId);

    public abstract String getBaseUrl();

    public abstract String getExtraInfo();

    public abstract String getPlatformName();

    /**
     * First step of startApp: tells an emulator from a device.
     */
    protected final void beginStart() {
        String platform = System.getProperty("microedition.platform");
        emulator = platform == null || platform.toLowerCase().indexOf("emulator") >= 0
                || platform.equals("j2me");
    }

    /**
     * Last step of startApp: the first call runs the load sequence on its own thread, a later
     * one (after pauseApp) resumes the application.
     */
    protected final void startRunner() {
        if (started) {
            onResume();
            return;
        }
        started = true;
        new Thread(this).start();
    }

    /**
     * The load sequence: record stores, customization, stored settings, locale and key maps,
     * then onInit and onReady.
     */
    public void run() {
        RecordStoreManager store = createSettings();
        ResourceUtil.store = store;
        AppSettings.setRecordStore(store);
        try {
            new CustomizationLoader().loadData();
        } catch (Exception e) {
            // without /customization.bin the built-in Settings stay
        }
        AppSettings.loadSettings();
        selectLocale();
        if ("he".equals(language)) {
            primaryScreen = new HebrewTextInput();
            secondaryScreen = new T9Input();
        } else {
            primaryScreen = new T9Input();
            secondaryScreen = null;
        }
        onInit();
        onReady();
    }

    /**
     * The stored choice wins if it is still offered; otherwise the device locale, matched first
     * on language and country, then on language; otherwise the first configured language.
     */
    private void selectLocale() {
        String[] codes = Settings.languages;
        String chosen = null;
        String device = System.getProperty("microedition.locale");
        if (device != null) {
            String lang = device.length() >= 2 ? device.substring(0, 2).toLowerCase() : device.toLowerCase();
            String country = device.length() >= 5 ? device.substring(3, 5).toLowerCase() : "";
            if (country.equals("gb")) {
                country = "uk";
            }
            for (int i = 0; chosen == null && i < codes.length; i++) {
                if (codes[i].equals(lang + country)) {
                    chosen = codes[i];
                }
            }
            for (int i = 0; chosen == null && i < codes.length; i++) {
                if (codes[i].startsWith(lang)) {
                    chosen = codes[i];
                }
            }
        }
        localeFound = chosen != null;
        String stored = AppSettings.lastMessage;
        if (stored != null && stored.length() > 0) {
            for (int i = 0; i < codes.length; i++) {
                if (codes[i].equals(stored)) {
                    chosen = stored;
                }
            }
        }
        if (chosen == null) {
            chosen = codes.length > 0 ? codes[0] : "enuk";
        }
        currentLocale = chosen;
        language = chosen.length() > 2 ? chosen.substring(0, 2) : chosen;
    }

    /**
     * full: the locale code of the language pack ("enuk"); otherwise its two-letter language.
     */
    public final String getLocaleCode(boolean full) {
        String code = currentLocale != null ? currentLocale : "";
        if (full) {
            return code;
        }
        return code.length() > 2 ? code.substring(0, 2) : code;
    }

    public final RecordStoreManager getStore() {
        return createSettings();
    }

    public final RecordStoreManager getBackupStore() {
        return createSettings();
    }

    /** the client id used until the settings hold one */
    public final String getClientId() {
        return getBaseUrl();
    }

    /** asks the controller to drop the GPS connection, which the route thread then reopens */
    public final void closeConnection() {
        if (storage instanceof GameController) {
            GameController gc = (GameController) storage;
            if (gc.gameState != null && gc.gameState.driver != null) {
                gc.gameState.driver.activate();
            }
        }
    }

    /** runs the garbage collector and returns the milliseconds it took */
    public final int runGcAndMeasure() {
        long start = System.currentTimeMillis();
        System.gc();
        return (int) (System.currentTimeMillis() - start);
    }

    /** dials the number; errText is shown if the platform refuses */
    public final void request(String number, String errText) {
        new DialThread(this, (byte) 0, number, false, errText).start();
    }

    /** opens a web address in the browser */
    public final void launchUrl(String url, String errText) {
        new DialThread(this, (byte) 1, url, false, errText).start();
    }

    /** opens a web address and leaves the application, as the platform needs for downloads */
    public final void openExternal(String url, String errText) {
        new DialThread(this, (byte) 1, url, true, errText).start();
    }

    /** hands the address to the platform: type 0 dials, any other type opens it */
    public final void addEntry(String url, String errText, int type) {
        new DialThread(this, (byte) type, url, false, errText).start();
    }

    /** the route thread is running and start-up is done: the SMS inbox starts listening */
    public void onStarted() {
        if (storage instanceof GameController) {
            ((GameController) storage).startSmsConnection();
        }
    }

    protected void pauseApp() {
        // the application keeps running in the background; startApp resumes it
    }

    protected void destroyApp(boolean unconditional) {
        if (!exitRequested && storage instanceof GameController) {
            GameController gc = (GameController) storage;
            gc.saveState(10000);
            gc.releaseResources();
        }
        exitRequested = true;
    }

    /** ends the MIDlet */
    public final void exitApp() {
        exitRequested = true;
        notifyDestroyed();
    }

    /** stops the timer pump and ends the MIDlet if it is still running */
    public final void shutdown() {
        EventPump.shutdown();
        if (!exitRequested) {
            exitApp();
        }
    }
}
