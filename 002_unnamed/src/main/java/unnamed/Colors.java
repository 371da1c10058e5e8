package unnamed;

/**
 * Build-time product switches. The ones the customization also carries are taken from Settings
 * (read at first use, after /customization.bin is loaded); the rest are fixed for this build.
 */
public final class Colors {
    /** SMS share and inbox (the customization's SMS switch) */
    public static final boolean smsEnabled = Settings.autoRoute;
    /** traffic on route and alerts (the customization's traffic switch) */
    public static final boolean trafficSupported = Settings.avoidTolls;
    /** traffic shown in the ETA view */
    public static final boolean trafficEnabled = Settings.showTraffic;
    /** the intro/licence step runs at start */
    public static final boolean introEnabled = true;
    /** a premium build has no upgrade offer */
    public static final boolean isPremium = false;
    /** the preferences offer a subscription upgrade */
    public static final boolean hasSubscription = false;
    /** drive asks to log in through the main-menu handler instead of the upsell dialog */
    public static final boolean altLogin = false;
    public static final boolean useExtras = true;
    public static final boolean extendedAudit = true;
    public static final boolean compactLists = false;
    public static final boolean infoBlockSupported = true;
    public static final boolean memorySupported = true;
    /** the location picker offers the phone's contacts */
    public static final boolean contactsEnabled = true;
    /** version stamped into the usage audit */
    public static final int clientVersion = 1;
    /**
     * The built-in server address, used while the stored settings hold none (developer "Nav
     * Server" changes it). A host name: runs reach it through the HTTP proxy setting.
     */
    public static final String defaultServer = "http://nav.example";
}
