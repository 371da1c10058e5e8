package unnamed;

/**
 * Global settings held in static fields; every screen reads and writes the same values, so a
 * change here shows everywhere.
 */
public final class Config2
{

    public static String serverHost;

    public static boolean useCache = true;

    public static boolean verbose = false;

    public static boolean strictMode = false;

    public static boolean offlineMode = false;

    public static boolean testMode = false;

    public static int retryLimit = 0;

    public static boolean proxyEnabled = false;

    public static TextFont smallFont;

    public static TextFont mediumFont;

    public static TextFont largeFont;

    public static TextFont symbolFont;

    public static TextFont titleFont;

    public static TextFont defaultFont;

    public static TextFont boldFont;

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
