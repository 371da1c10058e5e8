package unnamed;

/**
 * Global settings held in static fields; every screen reads and writes the same values, so a
 * change here shows everywhere.
 */
public final class ServerConfig
{

    public static String serverHost;

    public static boolean useCache = true;

    public static boolean verbose = false;

    public static boolean strictMode = false;

    public static boolean offlineMode = false;

    public static boolean testMode = false;

    public static int retryLimit = 0;

    public static boolean proxyEnabled = false;

    // The seven fonts, by size index 0..6 (plain small, medium, large; bold small, medium,
    // large; fallback), as the midlet sets them at start-up.

    public static TextFont smallFont;

    public static TextFont mediumFont;

    public static TextFont largeFont;

    public static TextFont smallBoldFont;

    public static TextFont mediumBoldFont;

    public static TextFont largeBoldFont;

    public static TextFont fallbackFont;

    public static boolean emulatorAntialias = true;

    // Name shown in titles and texts ("<app_name>"); the game controller takes it from the JAD.
    public static String appName = "Polaris";

    // Layout direction and device capabilities.

    public static boolean rightToLeft = false;

    public static boolean rtlEnabled = true;

    public static boolean touchEnabled = false;

    public static boolean keysEnabled = true;

    public static boolean hasWideLayout = false;

    public static boolean hasBrandedIcon = false;

    public static boolean useSkin = false;

    public static boolean showSideGradient = true;

    public static boolean showHighlightBands = true;

    public static boolean showFrames = true;

    public static boolean inlineLabels = true;

    // Set from the text-input key maps: whether they switch case by themselves, the split mode,
    // and whether the two maps differ.

    public static boolean autoCase = true;

    public static boolean splitMode = false;

    public static boolean volumesDiffer = false;

    public static boolean debugMode = false;

    public static boolean demoMode = false;

    // Country data of a fixed region (Israel) instead of the picked country; the developer
    // settings switch it, and guidance steps through its layers only while it is set.
    public static boolean fixedRegion = false;

    public static byte defaultRecordType = 0;

    // Sound length: bytes times timingScale plus timingOffset, in thousandths.

    public static int timingScale = 250;

    public static int timingOffset = 0;


    public static boolean landscape = false;

    public static int screenGap = 0;

    public static int margin = 0;

    public static boolean animated = true;

    /**
     * Worked out once, when the class loads, from Settings.lineWidth; later changes to lineWidth do
     * not update it.
     */
    public static boolean thinLines = ( Settings.lineWidth == 0 || Settings.lineWidth == 1 );

    public static boolean showHints = true;

    public static byte textAlign = 2;

    public static boolean compact = true;

    public static int zoomLevel = 1;

    public static boolean autoScroll = true;

    public static boolean wrapText = true;

    public static boolean invertColors = false;

    // ── Server params ──

    public static short[] serverParamKeys = null;

    public static String[] serverParamValues = null;

    public static int version = 0;

    public static int mode = 0;

    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
     */
    public static int timeoutMillis = 10 * 60 * 1000;

    public static boolean dirty = false;

    /**
     * True only when the key is present in serverParamKeys; a null key array gives false.
     */
    public static boolean hasServerParam( short key )
    {
        boolean found = false;
        if ( serverParamKeys != null )
        {
            for ( short idx = 0; idx < serverParamKeys.length; idx++ )
            {
                if ( serverParamKeys[idx] == key )
                {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    // Falls back to a placeholder text when the key or its value is missing.
    public static String getServerParam( short key )
    {
        String value = null;
        if ( serverParamKeys != null && serverParamValues != null )
        {
            for ( short idx = 0; idx < serverParamKeys.length; idx++ )
            {
                if ( serverParamKeys[idx] == key )
                {
                    // The values array may be shorter than the keys array; a key without a
                    // matching value counts as missing.
                    if ( serverParamValues.length > idx )
                    {
                        value = serverParamValues[idx];
                    }
                    break;
                }
            }
        }
        if ( value == null )
        {
            // The placeholder holds the key, so for key 7 it reads "*** Server param + 7 ***";
            // callers never get null.
            value = new StringBuffer().append( "*** Server param + " ).append( key ).append( " ***" ).toString();
        }
        return value;
    }

}
