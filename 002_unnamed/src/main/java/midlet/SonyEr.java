/*
 * Adapts the shared midlet base to one handset family by reading vendor system properties to
 * classify the device, pick fonts and audio settings, and report device, network-cell and
 * Bluetooth details through ValueProvider. The constructor parses the platform version and sets
 * the shared loaded flag; startApp sets platformMode, builds the MainCanvas only once, sets the
 * audio fields and calls startRunner. onInit reads platformMode, and onReady reads screenManager
 * and the audio extension, so both depend on startApp having run first. onReady builds the
 * GameController, links it to the canvas and the static stores and caches, and then chooses
 * between a language load and a direct launch.
 */
package midlet;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

import unnamed.AccountRecord;
import unnamed.AppSettings;
import unnamed.BluetoothDiscovery;
import unnamed.BaseMidlet;
import unnamed.ConcatInputStream;
import unnamed.ContentLoadTask;
import unnamed.DataManager;
import unnamed.DatagramListener;
import unnamed.DefaultItemSource;
import unnamed.FontMemory;
import unnamed.FontSpec;
import unnamed.GameController;
import unnamed.GameSettings;
import unnamed.HandlerRegistry;
import unnamed.HistoryStore;
import unnamed.ItemSource;
import unnamed.LocalizedTextTable;
import unnamed.LocationStore;
import unnamed.MainCanvas;
import unnamed.MessageDialogs;
import unnamed.MessageSender;
import unnamed.VoicePromptPlayer;
import unnamed.PlatformVersion;
import unnamed.PoiIconCache;
import unnamed.RecordState;
import unnamed.RecordStoreManager;
import unnamed.ScreenStack;
import unnamed.ServerConfig;
import unnamed.Settings;
import unnamed.SoundPlayer;
import unnamed.StringTable;
import unnamed.TextRenderer;
import unnamed.MainHandler;
import unnamed.UiUtils;
import unnamed.ValueProvider;
import unnamed.WorkerTask;

public class SonyEr extends BaseMidlet implements ValueProvider
{
    // 0 = emulator, 1 = general device, 2 = K800i/K770i/W910i/K850i
    private int platformMode;
    private String platform;
    private WorkerTask worker;
    private MainCanvas screenManager = null;
    
    /**
     * Sets BaseMidlet.loaded from the platform version: "JP-8.4" or "JP-9.1" gives false, while
     * "JP-7.5" or a missing version property leaves it true.
     */
    public SonyEr()
    {
        new Object();
        boolean loaded = true;
        PlatformVersion ver = new PlatformVersion();
        if ( parseVersion(ver) )
        {
            // The cut-off is version 8.4 inclusive; onInit applies the same test to decide whether
            // volume is controllable.
            if (ver.major > 8 || (ver.major == 8 && ver.minor >= 4))
            {
                loaded = false;
            }
        }
        
        // This is a static field on the base class, so it applies to every instance rather than
        // only this midlet.
        BaseMidlet.loaded = loaded;
        this.platform = System.getProperty("microedition.platform");
    }
    
    /**
     * Turns the device's negative key codes into fixed internal values. Every mapped value is a
     * multiple of 65536; for example -5 gives 5×65536 = 327680 and -7 gives 64×65536. Positive
     * codes pass through unchanged. Zero and any unlisted negative code print a message and return
     * 0, so callers must treat 0 as "no key".
     */
    public final int mapKeyCode( final int keyCode )
    {
        switch( keyCode )
        {
            case -1:
                    return 65536;
            case -2:
                    return 196608;
            case -3:
                    return 131072;
            case -4:
                    return 262144;
            case -5:
                    return 327680;
            case -6:
                    return 3145728;
            case -7:
                    return 4194304;
            case -8:
                    return 5242880;
            case -11:
                    return 2097152;
            default:
            {
                if ( keyCode > 0 )
                    return keyCode;
                else
                {
                    System.out.println( "Unknown keycode="+keyCode );
                    return 0;
                }
            }
        }
    }

    /**
     * Resolves a code only when it equals primary: code -5 with primary -5 gives mapKeyCode(-5) =
     * 327680, while code -5 with primary -6 gives 0. A matching positive code comes back
     * unchanged.
     */
    public final int resolveKeyCode( int code, final int primary, final int secondary )
    {
        if ( code == primary )
        {
            if (code > 0) {
                return code;
            } else {
                return mapKeyCode( code );
            }
        }
        return 0;
    }    

    protected void startApp() 
    {
        // Once exit has been requested, a later startApp does nothing, so no runner is restarted
        // during shutdown.
        if( !exitRequested )
        {
            System.currentTimeMillis();

            
            beginStart();
                
            String version = getAppProperty( "Application-Version" );

            // The order of the checks matters: the emulator flag takes precedence over the model
            // match, so an emulator reporting one of the four listed models still gets mode 0.
            if ( emulator )
            {
                platformMode = 0;
            }
            else if (platform.indexOf( "SonyEricssonK800i" ) >= 0
                    || platform.indexOf( "SonyEricssonK770i" ) >= 0
                    || platform.indexOf( "SonyEricssonW910i" ) >= 0
                    || platform.indexOf( "SonyEricssonK850i" ) >= 0)
            {
                platformMode = 2;
            }
            else
            {
                platformMode = 1;
            }

            // The Display is fetched again on each start, but the canvas below is built only once
            // with the Display from the first start.
            display = Display.getDisplay( this );

            // A later startApp (back from the background) keeps the canvas it built first.
            if ( screenManager == null )
            {
                screenManager = new MainCanvas( this, display, 0, 0 );
                screenManager.init( this, version );
            }

            // The audio extension and MIME type are set before startRunner, because
            // createVoicePromptPlayer passes secondaryText to the player.
            super.audioExtension = ".mp3";
            super.secondaryText = "audio/mpeg";
                // Called last so that the runner sees the display, the canvas and both audio
                // fields already set.
                startRunner();
            
        }
    }

    /**
     * Chooses the volume mode, builds all seven ServerConfig text fonts and, on the emulator,
     * adjusts the antialiasing of the small font. It depends on platformMode, which startApp sets.
     */
    protected final void onInit()
    {
        boolean volumeControllable = true;
        
        PlatformVersion ver = new PlatformVersion();
        if ( parseVersion(ver) )
        {
            if (ver.major > 8 || (ver.major == 8 && ver.minor >= 4))
            {
                volumeControllable = false;
            }
        }
        
        UiUtils.setVolumes(primaryScreen, secondaryScreen, volumeControllable);
        
        // These defaults are the values the emulator keeps (mode 0 only breaks). Mode 2 changes
        // only fontUsableHeight, to 0, and every other device gets 0, -3, -2 and -1.
        int antialias = 1;
        int fontUnderline = -2;
        int fontUsableHeight = -2;
        int lineSpacing = 0;
            
        switch ( platformMode )
        {
            case 2:
            {
                antialias = 1;
                fontUnderline = -2;
                fontUsableHeight = 0;
                lineSpacing = 0;
                break; 
            }
            case 0:
            {
                break; 
            }
            default:
            {
                antialias = 0;
                fontUnderline = -3;
                fontUsableHeight = -2;
                lineSpacing = -1;
                break;
            }
        }

        
        // Bitmap fonts are used only when the property is exactly "true". All four Font-*
        // properties must be present. If one is missing, fontSet stays false and neither branch
        // assigns any font, so the ServerConfig font fields keep whatever values they already had.
        final String BITMAPFONT = getAppProperty("Font-Bitmap");
        if (BITMAPFONT != null && BITMAPFONT.equals("true"))
        {
            final String fName = getAppProperty("Font-Name");
            final String fRanges = getAppProperty("Font-Ranges");
            final String fSize = getAppProperty("Font-Size");
            final String fMemory = getAppProperty("Font-MaxMemory");
            boolean fontSet = true;
            if (fName == null)
            {
                fontSet = false; 
            } else if (fRanges == null) {
                fontSet = false;
            } else if (fSize == null) {
                fontSet = false;
            } else if (fMemory == null) {
                fontSet = false;
            } else {
                // The font name is stored in lowercase. A non-numeric Font-MaxMemory makes
                // parseInt throw a NumberFormatException out of onInit.
                FontSpec.fontName = fName.toLowerCase();
                FontSpec.fontRanges = fRanges;
                FontSpec.fontSize = fSize;
                FontMemory.maxMemory = Integer.parseInt(fMemory);
            }
            if (true == fontSet)
            {
                // The plain fonts pass 1 and the bold fonts pass 0 as the first argument. The
                // second argument steps 0, 1 and 2 with size, and the fallback font alone uses 3.
                ServerConfig.smallFont = new FontSpec((byte) 1, (byte) 0);
                ServerConfig.mediumFont = new FontSpec((byte) 1, (byte) 1);
                ServerConfig.largeFont = new FontSpec((byte) 1, (byte) 2);
                ServerConfig.smallBoldFont = new FontSpec((byte) 0, (byte) 0);
                ServerConfig.mediumBoldFont = new FontSpec((byte) 0, (byte) 1);
                ServerConfig.largeBoldFont = new FontSpec((byte) 0, (byte) 2);
                ServerConfig.fallbackFont = new FontSpec((byte) 0, (byte) 3);
            }
        }
        else
        {
            ServerConfig.smallFont = new TextRenderer(Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL ), antialias, fontUnderline, fontUsableHeight, lineSpacing);
            ServerConfig.mediumFont = new TextRenderer(Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM ), antialias, fontUnderline, fontUsableHeight, lineSpacing);
            ServerConfig.largeFont = new TextRenderer(Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE ), antialias, fontUnderline, fontUsableHeight, lineSpacing);
            ServerConfig.smallBoldFont = new TextRenderer(Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL ), antialias, fontUnderline, fontUsableHeight, lineSpacing);
            ServerConfig.mediumBoldFont = new TextRenderer(Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM ), antialias, fontUnderline, fontUsableHeight, lineSpacing);
            ServerConfig.largeBoldFont = new TextRenderer(Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE ), antialias, fontUnderline, fontUsableHeight, lineSpacing);
            // On this path the fallback font is built exactly like largeBoldFont, in system bold
            // at large size.
            ServerConfig.fallbackFont = new TextRenderer(Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE ), antialias, fontUnderline, fontUsableHeight, lineSpacing);
        }
        
        if (emulator)
        {
            ServerConfig.smallFont.setAntialias(ServerConfig.emulatorAntialias);
        }
    }

    /**
     * Fills ver from text of the form "JP-<major>.<minor>[.more]". For "JP-8.4.1", start is 3 and
     * the first dot is at 4, so major = 8; the next dot is at 6, so minor = 4. It returns false
     * when the property is absent, has no "JP-" or has no dot. Non-digit text makes parseInt throw
     * a NumberFormatException to the caller.
     */
    private static boolean parseVersion(PlatformVersion ver) 
    {
        final String JP = System.getProperty("com.sonyericsson.java.platform");
        if (null != JP)
        {
            final String SEARCH = "JP-";
            final int INDEX = JP.indexOf(SEARCH);
            final int LENGTH = SEARCH.length();
            if (-1 != INDEX)
            {
                int start = INDEX + LENGTH;

                // The major number ends at the first dot anywhere in the string, not at the first
                // dot after start.
                int end = JP.indexOf(".");

                if ( -1 != end )
                {
                    ver.major = Integer.parseInt(JP.substring(start, end));

                    start = end + 1;

                    end = JP.indexOf(".", start);
                    // Without a second dot, the minor number runs to the end of the string, so
                    // "JP-8.4" gives minor 4.
                    if ( -1 == end )
                    {
                        end = JP.length();
                    }
                    ver.minor = Integer.parseInt(JP.substring(start, end));
                    return true;
                }                
            }
        }
        return false;
    }

    /**
     * Wires a new GameController into the canvas and into the static helpers, then decides how to
     * start. When the controller reports a version change, the "timing" store is deleted and a
     * language load runs, which may end in a message entry, a screen removal or a launch.
     * Otherwise the controller launches directly.
     */
    protected final void onReady()
    {
        String lineName = Settings.mapName;
        GameController app = new GameController(this, lineName);
        // The controller is stored in the base class first, because attachController, onResume and
        // the voice prompt player all read super.storage later.
        super.storage = app;
        HandlerRegistry componentRegistry = new HandlerRegistry();
        MainCanvas tickHost = screenManager;
        GameController gc = app;

        gc.componentRegistry = componentRegistry;
        gc.componentRegistry.init(gc);
        gc.taskRunner = tickHost;
        gc.taskRunner.setBlinking(true);
        // The same PoiIconCache instance is shared by the controller and by the static field of
        // AccountRecord.
        gc.currentScreen = new PoiIconCache(); 
        AccountRecord.poiIconCache = gc.currentScreen;
        gc.screenStack = new ScreenStack();
        final String language = gc.midletHost.getLocaleCode(true);
        gc.gameState = new GameSettings();
        gc.sessionInfo = new RecordState();
        LocalizedTextTable.language = language;
        // Localized resources are found as "/s/" + name + the audio extension, which startApp set
        // to ".mp3" before the runner started.
        LocalizedTextTable.setPrefix("/s/");
        LocalizedTextTable.setSuffix( gc.midletHost.audioExtension );
        MessageDialogs.screen = gc;
        MessageDialogs.pendingRequest = new MessageSender(); 
        HistoryStore.setStore(gc.recordStore);
        LocationStore.setStore(gc.recordStore);
        // DataManager.init must run before getInstance and loadLocale, because it supplies the
        // settings store and the language.
        DataManager.init(gc.settingsStore, language);
        DataManager ds = DataManager.getInstance();
        ds.loadLocale();
        AppSettings.loadStrings();
        gc.exiting = false;
        screenManager.attachController( super.storage );
        
        screenManager.initUi( null, null, null, null );
        
        // Only the one listed model starts on dialog 0 with argument 4; every other device starts
        // on the idle screen.
        if ( platform.indexOf("SonyEricssonK850i") >= 0 )
        {
            screenManager.showDialog( 0, 4, false, false, false );
        }
        else
        {
            screenManager.showIdleScreen( false );
        }
        
        screenManager.startTextInput(primaryScreen, secondaryScreen, ServerConfig.mediumBoldFont);
ServerConfig.debugMode = false;
ServerConfig.offlineMode = false;
        gc.imageLoader = (MainHandler)(gc.componentRegistry.createMainHandler());
        // The paused flag here holds whether the controller reports a version change, and it
        // selects the whole branch below.
        gc.paused = gc.isVersionChanged();
        if (gc.paused)
        {
            gc.recordStore.deleteStore("timing");
        }
        if (gc.paused)
        {
            if (Settings.routeLines)
            {
                // Example: three languages, showIcons false, volume 2 and no locale found gives
                // removeScreen(214) and returns with no load. A single language, or showIcons
                // true, always goes on to the load.
                if ((Settings.languages.length > 1 && true != Settings.showIcons) && ((0 == Settings.volume) || (2 == Settings.volume && false == localeFound)))
                {
                    gc.removeScreen( 214 );
                    return;
                }
                final String locale = currentLocale;
                ContentLoadTask contentTask = (ContentLoadTask)gc.getGameScreen( 214 );
            
                final int RES_CODE = contentTask.loadLanguage( locale );
            
                // Result codes 0 and 1 stop the launch. Code 1 with volume 2 only removes screen
                // 214; otherwise the user gets string 48 with "<app_name>" replaced. Any other
                // code records the locale, marks settings dirty and launches.
                if (0 == RES_CODE || 1 == RES_CODE)
                {
                    if ( RES_CODE == 1 && 2 == Settings.volume)
                    {
                        gc.removeScreen( 214 );
                    }
                    else
                    {
                        gc.addEntry(null, StringTable.getStringReplacedWith(48, "<app_name>", ServerConfig.appName), 4);
                    }
                }
                else
                {
                    AppSettings.lastMessage = currentLocale;
                    AppSettings.settingsDirty = true;
                    gc.initializeAndLaunch();
                }
                return;
            }
            else
            {
                // Here a fresh task is ticked once before loading the language chosen by
                // describe(true). Codes 0 and 1 show string 48 instead of launching, and any other
                // code launches.
                ContentLoadTask contentLoadTask = new ContentLoadTask(1000, gc);
                contentLoadTask.onTick();
                final boolean REQUEST_LANGUAGE =true;
                final int RES_CODE = contentLoadTask.loadLanguage(gc.describe( REQUEST_LANGUAGE ));
                boolean proceed = true;
            
                if (0 == RES_CODE || 1 == RES_CODE)
                {
                    gc.addEntry(null, StringTable.getStringReplacedWith(48, "<app_name>", ServerConfig.appName), 4);
                    proceed = false;
                }
                if (proceed)
                {
                    gc.initializeAndLaunch();
                }
                return;            
            }
        }
        else
        {
            gc.initializeAndLaunch();
            return;
        }
    }

    /**
     * Builds the RecordStoreManager lazily on the first call and returns that same instance on
     * every later call.
     */
    public final RecordStoreManager createSettings() {
        if (null == settings) {
            settings = new RecordStoreManager();
        }
        return settings;
    }
    
    /**
     * Fills the parallel arrays from slot 0 and returns how many pairs it wrote (0 to 2). values
     * must be at least as long as identifiers. The Bluetooth address goes in with id 8; any
     * exception from the Bluetooth stack is swallowed and just leaves that slot unused.
     */
    public final int handleMessage( final byte[] identifiers, final String[] values )
    {
        int amount = 0;

        if( identifiers.length > 0 )
        {
            // bluetooth mac address
            try
            {
                String bluetooth = LocalDevice.getLocalDevice().getBluetoothAddress();
                if ( bluetooth != null && bluetooth.length() > 0 )
                {
                    identifiers[ 0 ] = 8;
                    values[ 0 ] = bluetooth;
                    ++amount;
                }
            }
            catch( final Exception e ) 
            {
            }
        }

        if( identifiers.length > amount )
        {
            // On the emulator a fixed digit string is used instead of the system property. A null
            // or blank value writes nothing.
            String mobileEquipment = ( emulator ? "000000000000000" : System.getProperty("com.sonyericsson.imei") );

            if( mobileEquipment != null && mobileEquipment.trim().length() > 0 )
            {
                int index = mobileEquipment.indexOf( "IMEI" );

                if( index >= 0 )
                {
                    // Drops "IMEI" plus the one character after it: "IMEI 0123" has index 0, so
                    // the substring starts at 5 and gives "0123".
                    mobileEquipment = mobileEquipment.substring( index + "IMEI".length() + 1 );
                }
                
                identifiers[ amount ] = 7;
                values[ amount ] = mobileEquipment;

                ++amount;

                // The same identity value also becomes AppSettings.userId, which is a static
                // shared field.
                AppSettings.userId = mobileEquipment;
            }
        }

        return amount;
    }    
    
    /**
     * Returns "SE_" plus the platform text before the first slash. For example "ABC/R1A" gives
     * "SE_ABC", and a platform without a slash is used whole. A null or empty result falls back to
     * "SE_SonyEr", and the emulator always gets "SE_EMULATOR".
     */
    public final String getBaseUrl() {
        if (emulator) {
            return "SE_EMULATOR";
        }
        String os = null;
        if (null != platform)
        {
            final int SLASH = platform.indexOf("/");
            if (SLASH >= 0 && SLASH < platform.length())
            {
                os = platform.substring(0, SLASH);
            }
            else
            {
                os = platform;
            }
        }
        if (null == os || 0 == os.length())
        {
            os = "SonyEr";
        }
        return "SE_" + os;
    }

    /**
     * Returns the platform text after the first slash, so "ABC/R1A" gives "R1A". It returns null
     * on the emulator, when the platform is null or when there is no slash.
     */
    public final String getExtraInfo() {
        if (!emulator)
        {
            if (null != platform)
            {
                final int SLASH = platform.indexOf("/");
                if (SLASH >= 0)
                {
                    return platform.substring(SLASH + 1);
                }            
            }
        }
        return null;
    }    
    
    /**
     * Prefers the Bluetooth friendly name. A BluetoothStateException, a null device or an empty
     * name falls back to getBaseUrl, and the emulator always uses that fallback.
     */
    public final String getPlatformName() {
        String friendlyName = null;
        if (!emulator)
        {
            try
            {
                LocalDevice device = LocalDevice.getLocalDevice();
                if (null != device)
                {
                    friendlyName = device.getFriendlyName();
                }
            }
            catch (BluetoothStateException bse)
            {
            }
        }
        if (null == friendlyName || 0 == friendlyName.length())
        {
            friendlyName = getBaseUrl();
        }
        return friendlyName;
    }    
   
    /**
     * The emulator gets a DatagramListener; a real device gets a DefaultItemSource built with true
     * and false.
     */
    public final ItemSource createNetwork() {
        if (emulator)
        {
            return new DatagramListener();
        }
        else
        {
            return new DefaultItemSource( true, false );
        }
    }
    
    
    
    /**
     * On resume the Bluetooth GPS pairing (handler 111) is set up and its search started, on the
     * calling thread.
     */
    public final void onResume() {
        BluetoothDiscovery resumeTask = new BluetoothDiscovery(111, super.storage, true);
        resumeTask.onTick();
        resumeTask.startDiscovery();
    }    
    
    /**
     * The four listed models set pauseAttempt. The player is created only on the first call and
     * reused afterwards, so pauseAttempt and the MIME type in secondaryText take effect only at
     * that first creation.
     */
    public final VoicePromptPlayer createVoicePromptPlayer() {
        boolean pauseAttempt = false;
        if (platform.indexOf( "SonyEricssonK600i" ) >= 0 
                || platform.indexOf( "SonyEricssonK750i" ) >= 0
                || platform.indexOf( "SonyEricssonK800i" ) >= 0
                || platform.indexOf( "SonyEricssonW810i" ) >= 0
                )
        {
            pauseAttempt = true;
        }

        if (null == super.promptPlayer)
        {
            super.promptPlayer = new SoundPlayer(super.storage, 1, super.secondaryText, ConcatInputStream.class, pauseAttempt );
        }
        return super.promptPlayer;
    }    
    
    /**
     * Does nothing on the emulator. The WorkerTask is created once and kept. Param 1 clears
     * stopped and starts a new thread on that worker each time; any other value only sets stopped,
     * leaving the running thread to see the flag.
     */
    public final void setNetworkMode( final byte param )
    {
        if (!emulator)
        {
            if ( null == worker )
            {
                worker = new WorkerTask(this);
            }
            if ( param == 1 )
            {
                worker.stopped = false;
                worker.thread = new Thread(worker);
                worker.thread.start();
                return;
            }
            worker.stopped = true;
        }
    }    
    
    /**
     * Writes four fixed audio capability pairs and always returns 4. Both arrays therefore need at
     * least four slots, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public final byte handleMessageStatus(final byte[] identifiers, final String[] values) {
        byte index = 0;
        
        // AUDIO_FORMAT
        identifiers[ index ] = 1;
        values[ index ] = "MP3";
        ++index;
        
        // AUDIO_MAX_BIT_RATE
        identifiers[ index ] = 4;
        values[ index ] = "32";
        ++index;
        
        // AUDIO_CHANNEL_COUNT
        identifiers[ index ] = 2;
        values[ index ] = "4";
        ++index;
        
        // AUDIO_MAX_SAMPLE_RATE
        identifiers[ index ] = 10;
        values[ index ] = "22050";
        ++index;                
        
        return index;
    }    
    
    /**
     * Appends the home and current country and network codes as read. It converts the hex location
     * area code and cell id to decimal. It reports true when any of the seven buffers is
     * non-empty, so text already in the caller's buffers counts as a field.
     */
    public final boolean parseFields(final StringBuffer strHomeMCC, final StringBuffer strHomeMNC, final StringBuffer strCurrentMCC, final StringBuffer strCurrentMNC, final StringBuffer strLAC, final StringBuffer strCellID, final StringBuffer strUniCellID) {
        
        boolean hasFields;

        final String cmccHome = System.getProperty("com.sonyericsson.net.mcc");
        final String cmncHome = System.getProperty("com.sonyericsson.net.mnc");
        final String cmccCurrent = System.getProperty("com.sonyericsson.net.cmcc");
        final String cmncCurrent = System.getProperty("com.sonyericsson.net.cmnc");
        final String current_lac = System.getProperty("com.sonyericsson.net.lac");
        final String cell_uid = System.getProperty("com.sonyericsson.net.cellid");
       
        final StringBuffer CELLID_BEFORE_CONVERSION = new StringBuffer();
        CELLID_BEFORE_CONVERSION.append("CellId Data before conversion:: \n  Home Mobile Country Code: ");
        CELLID_BEFORE_CONVERSION.append(cmccHome);
        CELLID_BEFORE_CONVERSION.append("\n  Home Mobile Network Code: ");
        CELLID_BEFORE_CONVERSION.append(cmncHome);
        CELLID_BEFORE_CONVERSION.append("\n  Current Mobile Country Code: ");
        CELLID_BEFORE_CONVERSION.append(cmccCurrent);        
        CELLID_BEFORE_CONVERSION.append("\n  Current Mobile Network Code: ");
        CELLID_BEFORE_CONVERSION.append(cmncCurrent);        
        CELLID_BEFORE_CONVERSION.append("\n  Location Area Code: ");
        CELLID_BEFORE_CONVERSION.append(current_lac);        
        CELLID_BEFORE_CONVERSION.append("\n  Cell Id / Unique Cell Id: ");
        CELLID_BEFORE_CONVERSION.append(cell_uid);
       
        CELLID_BEFORE_CONVERSION.toString();
        
        if (null != cmccHome) 
        {
            strHomeMCC.append(cmccHome);
        }

        if (null != cmncHome) 
        {
            strHomeMNC.append(cmncHome);
        }

        if (null != cmccCurrent) 
        {
            strCurrentMCC.append(cmccCurrent);
        }

        if (null != cmncCurrent)
        {
            strCurrentMNC.append(cmncCurrent);
        }

        if (null != current_lac)
        {
            // The location area code is read as hex: "1A2B" becomes "6699". Text that is not hex
            // makes valueOf throw a NumberFormatException.
            strLAC.append(Integer.valueOf(current_lac, 16).toString());
        }

        if (null != cell_uid) 
        {
            // More than four hex digits means a unique cell id. For "12ABCD", the unique id is
            // 1223629 and the cell id is its low 16 bits, 1223629 % 65536 = 43981. Four digits or
            // fewer, such as "ABCD", fill only the cell id, with 43981.
            if (cell_uid.length() > 4) 
            {
                int uni_cellid = Integer.parseInt(cell_uid, 16);
                strUniCellID.append(Integer.toString(uni_cellid));
                int cellId = uni_cellid % 65536;
                strCellID.append(Integer.toString(cellId));
            } 
            else 
            {
                int cellId = Integer.parseInt(cell_uid, 16);
                strCellID.append(Integer.toString(cellId));
            }
        }

        if (strHomeMCC.length() > 0 || strHomeMNC.length() > 0 || strCurrentMCC.length() > 0 || strCurrentMNC.length() > 0 || strLAC.length() > 0 || strCellID.length() > 0 || strUniCellID.length() > 0)
        {
            hasFields = true;
        }
        else
        {
            hasFields = false;
        }

        return hasFields;
    }

    
    /**
     * Returns false only when getBaseUrl contains the listed model string. The emulator's
     * "SE_EMULATOR" therefore always gives true.
     */
    public final boolean isChecked() {
        String os = getBaseUrl();
        if (os.indexOf("SonyEricssonW705") >= 0)
        {
            return false;
        }
        return true;
    }
}
