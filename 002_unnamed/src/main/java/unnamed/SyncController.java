package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Licence controller (handler 211): shows the intro at start, runs the licence check and the
 * upgrade (package purchase) and activation-code flows, and logs in again when the server says the
 * session ended (-61).
 *
 * The decision is the licence server's alone: this client is signed in only when the server's
 * authorize answer says "authorization=true". A purchase the server confirms is not taken as a
 * licence either; it only leads to a new authorize request. Panes 203 (menu), 204 (text),
 * 205 (dialog) and 206 (code entry) are opened with this controller as their handler.
 */
public final class SyncController extends BaseItem implements ActionListener, StateListener
{
    // The upgrade menu asked for the flow to carry on by itself once the server has answered.
    public static boolean autoStart = false;

    // A request to the licence server is running (or, set by the retry pane, is to be sent again).
    public static boolean connecting = false;

    // The licence server has authorized this client.
    public static boolean signedIn = false;

    // A purchase is being confirmed with the server; the package chooser offers no removal then.
    public static boolean syncEnabled = false;

    // Menu actions (kinds of the entries of pane 203); package entries use PACKAGE + index.
    private static final int SUBSCRIBE = 1;
    private static final int USE_CODE = 2;
    private static final int CONTINUE = 3;
    private static final int EXIT = 4;
    private static final int PACKAGE = 10;

    // Title of the dialog pane and of the menu pane.
    public String title;

    public String sessionTitle;

    // Last activation code entered on the code pane.
    public String appName;

    // Dialog pane: 1 close and proceed, 2 close only, 3 proceed first.
    public int mode;

    public String primaryLabel;

    public String secondaryLabel;

    public String bodyText;

    // Entries of the menu pane: labels, their action kinds, and how many are in use.
    public Vector labels = new Vector();

    public int[] kinds = new int[8];

    public int count;

    private RemoteRequest billing;

    private MessageSender pendingResend;

    private boolean introMode;

    public SyncController( int id, AppController controller )
    {
        super( id, controller );
        title = ServerConfig.appName;
        sessionTitle = StringTable.getString( 186 );
        appName = "";
        bodyText = StringTable.getStringReplacedWith( 188, "<app_name>", ServerConfig.appName );
        buildMenu();
    }

    // ── Start-up ──

    /**
     * Last step of the start: shows the intro menu when the intro feature is on, otherwise the main
     * menu, and asks the licence server about this client.
     */
    public final void prepare()
    {
        signedIn = false;
        if ( Colors.introEnabled && ServerConfig.hasServerParam( (short) 8 ) )
        {
            AppSettings.introPending = true;
            introMode = true;
            buildMenu();
            owner.replaceScreen( 203, this );
        }
        else
        {
            showMainMenu();
        }
        authorize( AppSettings.clientId, false );
    }

    /**
     * Ends the intro; unless kept, the main menu replaces it.
     */
    public final void close( boolean keep )
    {
        AppSettings.introPending = false;
        introMode = false;
        if ( !keep )
        {
            showMainMenu();
        }
    }

    /**
     * Opens the menu pane outside the intro (from help) or for the intro.
     */
    public final void setActive( boolean intro )
    {
        introMode = intro;
        buildMenu();
    }

    // ── Menu pane 203 ──

    /**
     * No request is waiting for the licence server. A request whose task ended without an answer
     * (no connection) counts as finished.
     */
    public final boolean isReady()
    {
        return !connecting || billing == null || billing.worker == null || !billing.worker.isAlive();
    }

    public final String getDisplayName()
    {
        return bodyText;
    }

    public final void selectKind( int kind )
    {
        switch ( kind )
        {
            case SUBSCRIBE:
                start();
                break;
            case USE_CODE:
                owner.removeScreen( 206 );
                break;
            case CONTINUE:
                if ( introMode )
                {
                    close( false );
                }
                else
                {
                    owner.hasItem( 1 );
                }
                break;
            case EXIT:
                owner.flush();
                break;
            default:
                if ( kind >= PACKAGE && billing != null && billing.choices != null && kind - PACKAGE < billing.choices.length )
                {
                    purchase( billing.choices[kind - PACKAGE] );
                }
                break;
        }
    }

    // ── Upgrade ──

    /**
     * Upgrade: offers the packages the server listed, or asks the server for them first.
     */
    public final void start()
    {
        if ( signedIn )
        {
            showDialog( StringTable.getStringReplacedWith( 187, "<app_name>", ServerConfig.appName ), 2 );
        }
        else if ( billing != null && billing.choices != null && isReady() )
        {
            buildMenu();
            owner.replaceScreen( 203, this );
        }
        else
        {
            autoStart = true;
            authorize( AppSettings.clientId, true );
        }
    }

    /**
     * The upgrade entry of the main menu: a new authorize request, whatever was known before.
     */
    public final void restart()
    {
        billing = null;
        authorize( AppSettings.clientId, true );
    }

    /**
     * Package chooser "sync": same as upgrade.
     */
    public final void begin()
    {
        start();
    }

    /**
     * Packages picked on the package chooser: the first one is bought.
     */
    public final void applySelection( int[] ids )
    {
        if ( billing != null && billing.choices != null )
        {
            for ( int i = 0; i < billing.choices.length; i++ )
            {
                PackageInfo p = billing.choices[i];
                if ( ids.length > 0 && p.pkg != null && p.pkg.equals( String.valueOf( ids[0] ) ) )
                {
                    purchase( p );
                    return;
                }
            }
        }
        autoStart = true;
        authorize( AppSettings.clientId, true );
    }

    /**
     * Activation code from pane 206: the server checks it as the billing id; its answer is shown.
     */
    public final void selectTarget( String code )
    {
        if ( code == null || code.length() == 0 )
        {
            return;
        }
        appName = code;
        // The server's answer to the code is shown, as when the upgrade menu opened the pane.
        autoStart = true;
        authorize( code, true );
    }

    /**
     * Retry pane: drops the running request; when a retry was asked for, sends it again.
     */
    public final void closeConnection()
    {
        boolean retry = connecting;
        cancelRequest();
        if ( retry )
        {
            authorize( AppSettings.clientId, true );
        }
    }

    /**
     * Session ended (-61): logs in again, then the request is sent anew, or its sender is told it
     * failed.
     */
    public final void send( MessageSender resend )
    {
        pendingResend = resend;
        authorize( AppSettings.clientId, true );
    }

    // ── Panes 204 and 205 ──

    /**
     * Text pane: activate starts the upgrade, cancel leaves the pane.
     */
    public final void setBusy( boolean activate )
    {
        if ( activate )
        {
            start();
        }
        else
        {
            owner.hasItem( 1 );
        }
    }

    /**
     * Dialog pane: closes it; at the end of the intro the main menu follows.
     */
    public final void setDirty( boolean closing )
    {
        owner.hasItem( 1 );
        if ( closing && AppSettings.introPending )
        {
            close( false );
        }
    }

    // ── Requests to the licence server ──

    private void authorize( String bid, boolean visible )
    {
        cancelRequest();
        connecting = true;
        billing = new RemoteRequest( serverUrl(), bid == null ? "" : bid, this );
        AuthorizeTask task = new AuthorizeTask( billing );
        billing.worker = task;
        if ( visible )
        {
            owner.fetchWith( this, StringTable.getString( 139 ), true );
        }
        task.start();
    }

    private void purchase( PackageInfo p )
    {
        cancelRequest();
        connecting = true;
        syncEnabled = true;
        RemoteRequest request = new RemoteRequest( serverUrl(), AppSettings.clientId, this );
        request.choices = billing != null ? billing.choices : null;
        billing = request;
        PurchaseTask task = new PurchaseTask( billing, p.pkg, p.rate );
        billing.worker = task;
        owner.fetchWith( this, StringTable.getString( 139 ), true );
        task.start();
    }

    private void cancelRequest()
    {
        if ( billing != null && billing.worker != null && connecting )
        {
            billing.start3();
        }
    }

    // The licence server sits at the navigation server's address.
    private static String serverUrl()
    {
        // The navigation server's address, with the default GameController.getNetwork puts in
        // place of a missing one.
        String base = AppSettings.mapTheme == null || AppSettings.mapTheme.length() < 3 ? Colors.defaultServer : AppSettings.mapTheme;
        if ( !base.endsWith( "/" ) )
        {
            base = base + "/";
        }
        return base;
    }

    /**
     * The busy pane was cancelled.
     */
    public final void onStateChanged( boolean cancelled )
    {
        if ( cancelled )
        {
            cancelRequest();
            connecting = false;
            autoStart = false;
            owner.toggleSound( false );
        }
    }

    // ActionListener: authorize answered.
    public final void notifySuccess()
    {
        connecting = false;
        owner.toggleSound( false );
        signedIn = billing != null && billing.ready;
        if ( billing != null )
        {
            readServerParams( billing.params );
        }
        if ( pendingResend != null )
        {
            MessageSender resend = pendingResend;
            pendingResend = null;
            if ( signedIn )
            {
                resend.fire();
            }
            else
            {
                resend.fireEvent( resend.message, (byte) -61, StringTable.getString( 188 ) );
            }
            return;
        }
        bodyText = StringTable.getStringReplacedWith( signedIn ? 187 : 188, "<app_name>", ServerConfig.appName );
        buildMenu();
        if ( signedIn )
        {
            if ( autoStart )
            {
                autoStart = false;
                showMainMenu();
            }
        }
        else if ( autoStart )
        {
            autoStart = false;
            owner.replaceScreen( 203, this );
        }
    }

    /**
     * The licence server's answer also carries the server parameters (ServerConfig), one
     * "param.<key>=<value>" line each; the upgrade menu (213) is headed by parameter 2.
     */
    private static void readServerParams( Hashtable params )
    {
        Vector names = new Vector();
        Enumeration e = params.keys();
        while ( e.hasMoreElements() )
        {
            String name = (String) e.nextElement();
            if ( name.startsWith( "param." ) )
            {
                names.addElement( name );
            }
        }
        short[] keys = new short[names.size()];
        String[] values = new String[keys.length];
        for ( int i = 0; i < keys.length; i++ )
        {
            String name = (String) names.elementAt( i );
            keys[i] = Short.parseShort( name.substring( 6 ) );
            values[i] = (String) params.get( name );
        }
        ServerConfig.serverParamValues = values;
        ServerConfig.serverParamKeys = keys;
    }

    // ActionListener: authorize cancelled.
    public final void notifyFailure()
    {
        connecting = false;
        autoStart = false;
        owner.toggleSound( false );
        if ( pendingResend != null )
        {
            MessageSender resend = pendingResend;
            pendingResend = null;
            resend.fireEvent( resend.message, (byte) -61, StringTable.getString( 188 ) );
        }
    }

    // ActionListener: the server confirmed the purchase; the licence is asked for anew.
    public final void onStart()
    {
        connecting = false;
        syncEnabled = false;
        owner.toggleSound( false );
        autoStart = true;
        authorize( AppSettings.clientId, true );
    }

    // ActionListener: the server refused the purchase.
    public final void onFailed()
    {
        connecting = false;
        syncEnabled = false;
        owner.toggleSound( false );
        showDialog( StringTable.getStringReplacedWith( 188, "<app_name>", ServerConfig.appName ), 1 );
    }

    // ActionListener: the purchase was cancelled.
    public final void onDone()
    {
        connecting = false;
        syncEnabled = false;
        owner.toggleSound( false );
    }

    // ── Helpers ──

    private void showMainMenu()
    {
        // The main menu becomes the base of the emptied stack and is shown (ScreenStack.push);
        // setDirty(false, true) would only place it (ScreenStack.addScreen), unshown.
        ( (GameController) owner ).setDirty( false, false );
    }

    private void showDialog( String text, int buttons )
    {
        bodyText = text;
        mode = buttons;
        primaryLabel = StringTable.getString( 398 );
        secondaryLabel = StringTable.getString( 528 );
        owner.replaceScreen( 205, this );
    }

    /**
     * Menu entries: one per package the server offers, then subscribe, code entry, continue and
     * exit.
     */
    private void buildMenu()
    {
        labels.removeAllElements();
        int packages = 0;
        if ( billing != null && billing.choices != null && !signedIn )
        {
            packages = billing.choices.length;
        }
        if ( kinds.length < packages + 4 )
        {
            kinds = new int[packages + 4];
        }
        count = 0;
        for ( int i = 0; i < packages; i++ )
        {
            PackageInfo p = billing.choices[i];
            labels.addElement( p.pkg + " " + p.rate );
            kinds[count++] = PACKAGE + i;
        }
        if ( !signedIn && packages == 0 )
        {
            labels.addElement( StringTable.getString( 528 ) );
            kinds[count++] = SUBSCRIBE;
        }
        labels.addElement( StringTable.getString( 516 ) );
        kinds[count++] = USE_CODE;
        labels.addElement( StringTable.getString( 364 ) );
        kinds[count++] = CONTINUE;
        labels.addElement( StringTable.getString( 400 ) );
        kinds[count++] = EXIT;
    }
}
