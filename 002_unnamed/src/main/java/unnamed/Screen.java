package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of every pane shown on the MainCanvas. The ScreenStack drives its life cycle (onEnter,
 * onResume, onPause, dispose); while current, the canvas calls draw() to paint it and
 * handleLeft/handleRight for key presses and releases, which are passed on to the key hooks.
 * A pane owns a list of commands that it publishes to the soft-key bar and the command menu.
 */
public abstract class Screen implements Counter
{
    // Colour value meaning "draw nothing"; it lies outside the 24-bit RGB range.
    public static final int transparentColor = -1;

    // Mapped key codes, as the midlet's key mapper delivers them.
    protected static final int KEY_UP = 65536;
    protected static final int KEY_LEFT = 131072;
    protected static final int KEY_DOWN = 196608;
    protected static final int KEY_RIGHT = 262144;
    protected static final int KEY_FIRE = 327680;

    protected int id;

    public String title;

    // The canvas the pane is shown on, and the application controller.
    public MainCanvas owner;

    public AppController controller;

    public int width;

    public int height;

    // Height of the title bar; the content starts at top and ends at bottom, above the soft-key
    // bar whose top is viewHeight.
    public int headerHeight;

    public int top;

    public int bottom;

    public int viewHeight;

    // The band being painted by the current draw() call.
    protected int paintTop;

    protected int paintHeight;

    // Drawn behind the pane when set (the soft-key bar shows it too).
    public Image image;

    // Caption shown in the soft-key bar while the canvas has no input mode to show.
    public String hintText;

    public int hintIndex;

    // The item being edited or focused; its dirty flag marks an unsaved change.
    public Element focusedItem;

    // Key mapper mode for key releases.
    public int defaultMode = 13;

    // Handed over by the canvas when the pane becomes current.
    protected AutoRepeater keyRepeater;

    protected TextEditor editor;

    protected ProgressBar popup;

    // -1 before init, 0 while not shown, 1 while shown.
    protected int displayState = -1;

    // init() has run; it runs once per pane, panes are kept and shown again.
    private boolean initDone;

    // Pushed and not yet shown: refreshSelection() runs at the next show.
    private boolean entered;

    public boolean enabled = true;

    // Set to have refresh() run when the pane is shown next.
    protected boolean needsRefresh;

    // Commands published to the soft keys and the command menu.
    protected CommandItem[] commands = new CommandItem[12];

    protected int commandCount;

    // The command on the left soft key.
    protected CommandItem defaultCommand;

    public int textColor = 0x2B3B41;

    public int backgroundColor = Settings.colorBackground;

    public int foregroundColor = Settings.colorBorder;

    public int arrowColor = Settings.colorArrow;

    public int activeFrameColor = Settings.colorAccent;

    public int inactiveFrameColor = Settings.colorDim;

    private char[] titleChars;

    private int paintLocks;

    private boolean paintMissed;

    // The commands and left soft key put aside while the progress bar runs (see refreshState).
    private CommandItem[] savedCommands;

    private CommandItem savedDefault;

    public Screen( int id, String title )
    {
        this.id = id;
        this.title = title;
        this.owner = MainCanvas.instance;
        this.controller = MainCanvas.controller;
        this.width = owner.screenWidth;
        this.height = owner.screenHeight;
        layoutHeader();
    }

    public final int getId()
    {
        return id;
    }

    /**
     * Called once after the pane is built; subclasses add their items and commands here.
     */
    protected void init()
    {
        layoutHeader();
        displayState = 0;
        initDone = true;
    }

    public final boolean isShowing()
    {
        return displayState > 0;
    }

    public final void setShowing( boolean showing )
    {
        if ( displayState >= 0 )
        {
            displayState = showing ? 1 : 0;
        }
    }

    // ── Size and layout ──

    protected void setSize( int w, int h )
    {
        width = w;
        height = h;
        layoutHeader();
    }

    /**
     * Lays the title out again and, when asked, repaints the whole pane.
     */
    public final void relayout( boolean header, boolean redraw )
    {
        if ( header )
        {
            layoutHeader();
        }
        if ( redraw )
        {
            repaint();
        }
    }

    /**
     * Works out the title bar and the content band from the fonts and the soft-key bar.
     */
    protected final void layoutHeader()
    {
        TextFont font = owner.titleFont != null ? owner.titleFont : ServerConfig.mediumBoldFont;
        int lineHeight = font != null ? font.spacing : 0;
        headerHeight = title == null ? 0 : lineHeight + 8;
        titleChars = null;
        if ( title != null && font != null )
        {
            titleChars = UiUtils.layoutStringToChars( title, font, width - 8 );
        }
        // The soft-key bar exists once the canvas has its controller.
        viewHeight = MainCanvas.controller != null ? height - owner.getScreenState() : height;
        top = headerHeight;
        bottom = viewHeight - 1;
    }

    public final void setTitle( String text, int textId )
    {
        title = text != null ? text : ( textId >= 0 ? StringTable.getString( textId ) : null );
        layoutHeader();
        repaint();
    }

    /**
     * Sets the caption shown in the soft-key bar while the canvas has no input mode to show (the
     * bar's paintLabel: style 1 centred at the bottom, 2 boxed at the top); null removes it.
     */
    public final void setLabel( int style, String text )
    {
        hintIndex = style;
        hintText = text;
        if ( displayState > 0 )
        {
            owner.requestRedraw();
        }
    }

    /**
     * Moves the content up (negative) or down by dy pixels.
     */
    public void scrollBy( int dy )
    {
        int old = top;
        top += dy;
        bottom += dy;
        onScrolled( old, top );
    }

    protected void onScrolled( int oldY, int newY )
    {
        repaint();
    }

    // ── Life cycle, driven by the ScreenStack ──

    /**
     * Pushed on the stack.
     */
    protected void onEnter()
    {
        if ( !initDone )
        {
            init();
        }
        entered = true;
    }

    /**
     * Becomes the current pane: takes over the canvas, shows, and publishes the commands as its
     * onShow left them (the menu drops for good a command still without a label when published).
     */
    protected void onResume()
    {
        if ( !initDone )
        {
            init();
        }
        if ( viewHeight != height - owner.getScreenState() || controller == null )
        {
            layoutHeader();
        }
        if ( controller == null )
        {
            controller = MainCanvas.controller;
        }
        displayState = 1;
        owner.setDisplayedScreen( this );
        if ( entered )
        {
            entered = false;
            refreshSelection();
        }
        onShow();
        publishCommands();
        if ( needsRefresh )
        {
            needsRefresh = false;
            refresh();
        }
        repaint();
    }

    /**
     * Sets the pane up for this push; runs once it is shown, when the canvas has handed over its
     * editor.
     */
    protected void refreshSelection()
    {
    }

    /**
     * Rebuilds the pane's commands and content; runs on showing while needsRefresh is set.
     */
    protected void refresh()
    {
        publishCommands();
        repaint();
    }

    /**
     * The current pane's data changed (the controller's clearAll, e.g. a traffic update that
     * answered); the traffic pane reloads and ends its busy state here.
     */
    public void refreshIfChanged()
    {
    }

    /**
     * Shown again or its data changed; subclasses refresh their content here.
     */
    protected void onShow()
    {
        repaint();
    }

    /**
     * No longer the current pane.
     */
    protected void onPause()
    {
        if ( displayState > 0 )
        {
            displayState = 0;
        }
        if ( keyRepeater != null )
        {
            keyRepeater.stop();
        }
        onHide();
        detach();
    }

    /**
     * Hidden: the pane lets go of what it holds while shown (a list its text editor, with the
     * text kept in the field).
     */
    protected void detach()
    {
    }

    protected void onHide()
    {
        if ( popup != null && popup.active )
        {
            popup.stop();
        }
    }

    /**
     * Removed from the stack; the pane is kept and may be pushed again.
     */
    protected void dispose()
    {
        if ( displayState > 0 )
        {
            onPause();
        }
    }

    public final void onRepaint()
    {
        repaint();
    }

    // ── Painting ──

    public final void lockPaint()
    {
        paintLocks++;
    }

    public final void unlockPaint()
    {
        if ( --paintLocks <= 0 )
        {
            paintLocks = 0;
            if ( paintMissed )
            {
                paintMissed = false;
                repaint();
            }
        }
    }

    /**
     * Asks the canvas to redraw the whole pane; ignored while the pane is not shown.
     */
    public final void repaint()
    {
        if ( paintLocks > 0 )
        {
            paintMissed = true;
        }
        else if ( displayState > 0 )
        {
            owner.requestRedraw();
        }
    }

    public final void repaint( int x, int y, int w, int h )
    {
        if ( paintLocks > 0 )
        {
            paintMissed = true;
        }
        else if ( displayState > 0 )
        {
            owner.addDirtyRect( x, y, w, h );
        }
    }

    public final void refreshScreen()
    {
        repaint();
    }

    /**
     * Entry point of the canvas: paints the pane within the graphics clip.
     */
    public final void draw( Graphics g )
    {
        paintTop = g.getClipY();
        paintHeight = g.getClipHeight();
        paint( g );
    }

    protected abstract void paint( Graphics g );

    /**
     * Fills the pane with its background and draws the title bar.
     */
    protected final void paintBackground( Graphics g )
    {
        int clipY = g.getClipY();
        int clipH = g.getClipHeight();
        if ( image != null )
        {
            g.drawImage( image, 0, 0, 0 );
        }
        else if ( owner.backgroundImage != null )
        {
            g.drawImage( owner.backgroundImage, 0, 0, 0 );
        }
        else
        {
            g.setColor( backgroundColor );
            g.fillRect( 0, clipY, width, clipH );
        }
        if ( headerHeight > 0 && clipY < headerHeight )
        {
            g.setColor( Settings.colorPanel );
            g.fillRect( 0, 0, width, headerHeight );
            if ( owner.headerGradient != null )
            {
                g.drawImage( owner.headerGradient, 0, 0, 0 );
            }
            g.setColor( Settings.colorIcon );
            g.drawLine( 0, headerHeight - 1, width, headerHeight - 1 );
            TextFont font = owner.titleFont != null ? owner.titleFont : ServerConfig.mediumBoldFont;
            if ( titleChars != null && font != null )
            {
                g.setColor( textColor );
                font.drawChars( titleChars, g, width >> 1, ( headerHeight - font.spacing ) >> 1, Graphics.TOP | Graphics.HCENTER );
            }
        }
    }

    /**
     * A framed white panel; style 1 draws the frame highlighted.
     */
    protected final void paintPanel( Graphics g, int style, int x, int y, int w, int h )
    {
        g.setColor( Settings.colorLight );
        g.fillRect( x, y, w, h );
        UiUtils.drawBorder( g, x, y, x + w - 1, y + h - 1, 4, style );
    }

    /**
     * Drawn over the content: the progress bar, when one runs.
     */
    protected void paintOverlay( Graphics g )
    {
        if ( popup != null && popup.active )
        {
            popup.paint( g, true );
        }
    }

    /**
     * Starts the progress bar of a busy pane at (x, y), w pixels wide, with the given cancel
     * button as the only command; the listener is told when the bar is cancelled. Style 0 draws
     * the bar alone, any other style inside its frame.
     */
    protected final void layoutList( StateListener listener, int x, int y, int w, CommandItem button, int style )
    {
        // The pane's commands are put aside once, for refreshState to bring back.
        if ( savedCommands == null )
        {
            savedCommands = new CommandItem[commandCount];
            System.arraycopy( commands, 0, savedCommands, 0, commandCount );
            savedDefault = defaultCommand;
        }
        removeAllCommands();
        if ( button != null )
        {
            prependItem( button );
        }
        if ( popup != null )
        {
            popup.listener = listener;
            popup.barX = x;
            popup.barY = y;
            popup.barWidth = w;
            popup.barHeight = 11;
            popup.thumbLength = w / 5;
            popup.thumbOffset = 4;
            popup.scrollRight = true;
            popup.hidden = style == 0;
            popup.text = null;
            popup.start();
        }
    }

    /**
     * Starts the progress bar of a busy pane in a framed box in the middle of the content, with
     * the text (when given) under the moving strip and the given cancel button as the only
     * command; the listener is told when the bar is cancelled. The style is that of layoutList
     * and only matters without a text: a text always has its frame drawn.
     */
    protected final void showMessage( StateListener listener, String text, CommandItem button, int style )
    {
        TextFont font = owner.titleFont != null ? owner.titleFont : ServerConfig.mediumBoldFont;
        int boxHeight = text == null || font == null ? 11 : 11 + 3 + font.spacing + 4;
        layoutList( listener, 8, top + ( ( bottom - top - boxHeight ) >> 1 ), width - 16, button, text == null ? style : 1 );
        if ( popup != null && text != null )
        {
            popup.barHeight = boxHeight;
            popup.textY = 11 + 3;
            popup.text = text.toCharArray();
        }
    }

    /**
     * Ends the progress bar started by layoutList or showMessage (when still running) and brings
     * back the commands its cancel button replaced; with redraw the pane is repainted.
     */
    protected final void refreshState( boolean redraw )
    {
        if ( popup != null && popup.active )
        {
            popup.stop();
        }
        if ( savedCommands != null )
        {
            CommandItem[] saved = savedCommands;
            savedCommands = null;
            removeAllCommands();
            for ( int i = 0; i < saved.length; i++ )
            {
                addCommand( saved[i] );
            }
            defaultCommand = savedDefault;
            publishCommands();
        }
        if ( redraw )
        {
            repaint();
        }
    }

    // ── Canvas hooks ──

    /**
     * The canvas hands over its key repeater (which then repeats keys and ends multi-tap letters
     * for this pane), text editor and progress bar.
     */
    public final void attach( AutoRepeater repeater, TextEditor textEditor, ProgressBar progress )
    {
        keyRepeater = repeater;
        repeater.start( this );
        editor = textEditor;
        popup = progress;
    }

    /**
     * True while an edit is open in the pane; the soft-key bar then centres its label.
     */
    public final boolean needsLayout()
    {
        return editor != null && editor.initialized && editor.item != null && editor.item.owner == this;
    }

    protected boolean hasChanges()
    {
        return needsLayout() && editor.modified;
    }

    /**
     * Commits a pending edit before the command menu opens.
     */
    public final void applyChanges()
    {
        if ( focusedItem != null )
        {
            focusedItem.dirty = false;
        }
        handleBack();
    }

    /**
     * True while the canvas has a repaint pending, which must be drawn before a menu covers it.
     */
    public final boolean hasPending()
    {
        return owner.repaintRequested;
    }

    protected int countItems()
    {
        return commandCount;
    }

    /**
     * Ends the progress bar a load started (see showMessage): the pane is busy while it runs.
     */
    public final void setBusy( boolean on )
    {
        if ( !on )
        {
            refreshState( false );
        }
    }

    public final boolean isBusy()
    {
        return savedCommands != null;
    }

    // ── Keys ──

    /**
     * Key press from the canvas.
     */
    public final void handleLeft( int key )
    {
        dispatchKey( 1, key );
    }

    /**
     * Key release from the canvas.
     */
    public final void handleRight( int key )
    {
        dispatchKey( 2, key );
    }

    private void dispatchKey( int action, int key )
    {
        switch ( key )
        {
            case KEY_UP:
                onPrev( action );
                break;
            case KEY_DOWN:
                onNext( action );
                break;
            case KEY_LEFT:
                onLeft( action );
                break;
            case KEY_RIGHT:
                onRight( action );
                break;
            case KEY_FIRE:
                onFire( action );
                break;
            default:
                handleKey( action, key );
                break;
        }
    }

    protected void onPrev( int action )
    {
        if ( action == 1 && adjust( KEY_UP ) >= 0 && keyRepeater != null )
        {
            keyRepeater.startRepeat( KEY_UP, 500, 100 );
        }
        else if ( action == 2 && keyRepeater != null )
        {
            keyRepeater.stop();
        }
    }

    protected void onNext( int action )
    {
        if ( action == 1 && adjust( KEY_DOWN ) >= 0 && keyRepeater != null )
        {
            keyRepeater.startRepeat( KEY_DOWN, 500, 100 );
        }
        else if ( action == 2 && keyRepeater != null )
        {
            keyRepeater.stop();
        }
    }

    protected void onLeft( int action )
    {
        if ( action == 2 && keyRepeater != null )
        {
            keyRepeater.stop();
        }
    }

    protected void onRight( int action )
    {
        if ( action == 2 && keyRepeater != null )
        {
            keyRepeater.stop();
        }
    }

    /**
     * Fire released: runs the command on the left soft key (a list opens its focused row instead).
     */
    protected void onFire( int action )
    {
        if ( action == 2 && defaultCommand != null && defaultCommand.enabled )
        {
            onCommand( defaultCommand );
        }
    }

    /**
     * Other keys (digits, clear, ...); the action is 1 for a press and 2 for a release.
     */
    protected void handleKey( int action, int key )
    {
        if ( action == 2 && key == 0x500000 )
        {
            onBack();
        }
    }

    /**
     * The menu's select command: acts like the fire key.
     */
    public final void handleCommand( int action )
    {
        onFire( action );
    }

    /**
     * A chosen command; the standard Select (12) acts as the fire key, other back commands (slot 9)
     * and the standard Back (10) leave the pane, the standard GPS status (11) opens the GPS status
     * pane 101.
     */
    protected void onCommand( CommandItem command )
    {
        int index = getCommandId( command );
        if ( index == 12 )
        {
            handleCommand( 2 );
        }
        else if ( command != null && command.slot == 9 || index == 10 )
        {
            onBack();
        }
        else if ( index == 11 )
        {
            controller.removeScreen( 101 );
        }
    }

    public final void onCancel()
    {
        onBack();
    }

    /**
     * Back: closes an open edit, its text kept, and leaves the pane (the controller pops one pane
     * and shows the one below).
     */
    protected void onBack()
    {
        handleBack();
        controller.hasItem( 1 );
    }

    /**
     * Closes what the pane has open (an edit); true when something was closed.
     */
    protected boolean handleBack()
    {
        return false;
    }

    // Counter: the auto-repeat drives these with the repeated key.

    public int adjust( int key )
    {
        return -1;
    }

    public int count()
    {
        return -1;
    }

    public void setCount( int key )
    {
        dispatchKey( 1, key );
    }

    // ── Commands ──

    public final void addCommand( CommandItem command )
    {
        if ( command == null )
        {
            return;
        }
        for ( int i = 0; i < commandCount; i++ )
        {
            if ( commands[i] == command )
            {
                return;
            }
        }
        makeRoom();
        commands[commandCount++] = command;
        publishCommands();
    }

    /**
     * Adds one of the canvas's standard commands (MainCanvas.softKeys, by index); a negative index
     * adds none.
     */
    public final void addStandardCommand( int index )
    {
        if ( index >= 0 )
        {
            addCommand( owner.softKeys[index] );
        }
    }

    /**
     * Adds the canvas's standard command of that index; the same as addStandardCommand.
     */
    public final void addCommand( int index )
    {
        addStandardCommand( index );
    }

    /**
     * The index of the command among the canvas's standard commands (MainCanvas.softKeys), or -1
     * when it is none of them.
     */
    public final int getCommandId( CommandItem command )
    {
        for ( int i = 0; i < owner.softKeys.length; i++ )
        {
            if ( command != null && owner.softKeys[i] == command )
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts the command first; as the first command it also goes on the left soft key.
     */
    public final void prependItem( CommandItem command )
    {
        removeCommand( command );
        makeRoom();
        System.arraycopy( commands, 0, commands, 1, commandCount );
        commands[0] = command;
        commandCount++;
        defaultCommand = command;
        publishCommands();
    }

    /**
     * Puts the command at the given position of the list on the left soft key; a position past
     * the list leaves the left soft key empty.
     */
    public final void setSelected( int index )
    {
        defaultCommand = index >= 0 && index < commandCount ? commands[index] : null;
        publishCommands();
    }

    // Grows the command list when it is full.
    private void makeRoom()
    {
        if ( commandCount == commands.length )
        {
            CommandItem[] grown = new CommandItem[commandCount + 6];
            System.arraycopy( commands, 0, grown, 0, commandCount );
            commands = grown;
        }
    }

    public final void removeCommand( CommandItem command )
    {
        for ( int i = 0; i < commandCount; i++ )
        {
            if ( commands[i] == command )
            {
                System.arraycopy( commands, i + 1, commands, i, commandCount - i - 1 );
                commands[--commandCount] = null;
                if ( defaultCommand == command )
                {
                    defaultCommand = null;
                }
                publishCommands();
                return;
            }
        }
    }

    public final void removeAllCommands()
    {
        for ( int i = 0; i < commandCount; i++ )
        {
            commands[i] = null;
        }
        commandCount = 0;
        defaultCommand = null;
        publishCommands();
    }

    /**
     * Hands the commands to the soft-key bar and menu while the pane is shown; no pane names a
     * command of its focused element, so none is passed.
     */
    public final void publishCommands()
    {
        if ( displayState > 0 && owner.displayedScreen == this )
        {
            owner.openMenu( commandCount, commands, defaultCommand, null );
            owner.requestRedraw();
        }
    }

    /**
     * The menu closed without a choice: the pane's own commands come back.
     */
    public final void clearSelection()
    {
        publishCommands();
    }
}
