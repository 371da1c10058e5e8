/*
 * Keeps global application options as public static fields that any class in the package reads and
 * assigns directly; this class has no accessors, persistence or change notification. All defaults
 * are set when the class is first initialized. The string fields without an initializer start as
 * null, while lastQuery and searchText start empty.
 */
package unnamed;

/**
 * Application settings
 */
public final class Settings {
    public static boolean autoRoute = true;
    public static boolean avoidTolls = true;
    public static boolean avoidMotorways = true;
    /**
     * These four flags copy Flags.debug, Flags.verbose, Flags.trace and Flags.profiling once, at
     * class initialization. Later changes to those Flags fields do not reach these settings.
     */
    public static boolean dayMode = Flags.debug;
    public static boolean nightMode = Flags.verbose;
    public static boolean satellite = Flags.trace;
    public static boolean highContrast = Flags.profiling;
    public static boolean voiceGuidance = true;
    public static boolean compass = true;
    public static boolean speedLimit = true;
    public static boolean trafficAlerts = true;
    public static boolean routeLines = true;
    public static boolean bookmarks = true;
    public static boolean poiIcons = true;
    public static boolean landmarks = true;
    public static boolean scaleBar = true;
    public static boolean zoomButtons = true;
    public static boolean tripLog = true;
    public static boolean fullscreen = true;
    public static boolean tilt = true;
    public static boolean gpsLog = true;
    public static boolean hints = true;
    public static String baseDir = "base";
    public static String regionCode = "GB--";
    public static String languageCode = "enuk";
    public static String lastQuery = "";
    public static int units = 1;
    public static byte speedUnit = (byte) 0;
    public static byte distanceUnit = (byte) 1;
    public static int mapZoom = 0;
    /**
     * mapName, voiceName, themeName and skinName have no default and stay null until something
     * assigns them, so any code that reads them must handle null.
     */
    public static String mapName;
    public static String voiceName;
    public static byte timeFormat = (byte) 1;
    /**
     * Assigns the array reference, not a copy. This field and LanguageList.LANGUAGE_CODES are the
     * same array, so writing to an element through either name changes both.
     */
    public static String[] languages = LanguageList.LANGUAGE_CODES;
    public static int volume = 1;
    public static String themeName;
    public static String skinName;
    /**
     * Each colour is a separate int field. Many share the same starting value, but changing one
     * field does not change the others.
     */
    public static int colorRoute = 4477012;
    public static int colorText = 16777215;
    public static int lineWidth = 2;
    public static int colorBackground = 16777215;
    public static int colorBorder = 4477012;
    public static int colorWater = 14082275;
    public static int colorMotorway = 2833217;
    public static int colorMainRoad = 2833217;
    public static int colorMinorRoad = 2833217;
    public static int colorHighlight = 11844799;
    public static int colorPark = 4477012;
    public static int colorBuilding = 4477012;
    public static int colorRail = 13884124;
    public static int colorArrow = 16759076;
    public static int colorAccent = 16759076;
    public static int colorShadow = 10357518;
    public static int colorLink = 2833217;
    public static int colorLight = 16777215;
    public static int colorWarning = 16759076;
    public static int colorSelect = 2833217;
    public static int colorDim = 4477012;
    public static int colorPanel = 16777215;
    public static int colorIcon = 4477012;
    public static int scaleFactor = 1;
    public static int colorOverlay = 16777215;
    public static int colorGrid = 14082275;
    public static int colorTrack = 4477012;
    public static int colorMarker = 2833217;
    public static String languageLabel = "English (UK)";
    public static String searchText = "";
    public static boolean showLabels = true;
    public static boolean showIcons = true;
    public static int colorNote = 4477012;
    public static boolean showScale = true;
    public static boolean showCompass = true;
    public static boolean showTraffic = true;
}
