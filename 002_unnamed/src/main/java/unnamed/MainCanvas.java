/*
 * Runs a full-screen MIDP canvas that shows a splash image with four blinking loading dots until
 * the first Screen is set, then draws frames from a dedicated render thread and routes key events
 * to a soft key bar, a list menu or the current Screen. The expected order is the constructor,
 * showNotify (which creates the Graphics and images), init, attachController and initUi, then
 * setDisplayedScreen. Redraw requests grow a shared dirty rectangle, set repaintRequested and wake
 * the render thread by notifying on the thread object; run() snapshots and resets that rectangle,
 * draws, and flushes. While handleKey runs, busyDepth is positive, so wakeups are held back and
 * paint() only marks a full repaint; the wakeup is sent when the outermost key call ends.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas 
	implements Runnable, ParamChecker
{	
	/**
	 * Null until the first setBlinking(true), then kept and rescheduled on every later call.
	 */
	private ListNode blinkTimer = null;
	private static int dotSize = 2;
    private static int highlightInset = 1;
    /**
     * Index 0 to 3 of the loading dot drawn enlarged; validate() walks it 0, 1, 2, 3, 2, 1, 0, 1
     * and so on.
     */
    private int selectedIndex = 0;
    /**
     * Direction of that walk, flipped by validate() when selectedIndex reaches 3 or 0.
     */
    private boolean blinkForward = true;
	
    // scale the loading indicator dots by 150%
	static
    {
        // With integer math dotSize becomes 2 * 150 / 100 = 3, while highlightInset becomes 150 /
        // 100 = 1, so the inset stays one pixel.
        dotSize = (dotSize * 150) / 100;
        highlightInset = (highlightInset * 150) / 100;
    }

	/**
	 * Set by attachController(); handleKey calls it directly for commands -99, -98 and -97, so it
	 * must be attached before such keys arrive.
	 */
	public static AppController controller; 
	/**
	 * Set in the constructor, before the render thread starts.
	 */
	public static MainCanvas instance; 
	
	private Checkable midlet;
	private Display display;
	protected Graphics canvasGraphics;
	
	private SoftKeyBar menuScreen;
	private ListMenu inputHandler;
	protected Screen displayedScreen;
	private Thread renderThread;
	private TextEditor textInput;
	private AutoRepeater commandMenu;
	private ProgressBar popupManager;
	private ValueProvider keyMapper;
    
	public int screenWidth;
	public int screenHeight;
    
	public TextFont menuFont;
    TextFont labelFont;
    TextFont defaultFont;
    public TextFont titleFont;
    
    public Image headerGradient;
    public Image sideGradient;
    public Image backgroundImage;
    /**
     * Three full-width, 16-pixel-tall images built in the first showNotify(); index 2 is always
     * built, while 0 and 1 are built only when ServerConfig.showHighlightBands is set and stay
     * null otherwise.
     */
    public Image[] highlightBands;
    
    /**
     * Shown behind the loading dots; init() and the first non-null setDisplayedScreen() set it
     * back to null, and paint() then falls back to backgroundImage or a plain fill.
     */
    private Image splashImage;
    /**
     * The soft key bar and list menu that run() and handleKey use; both stay null until
     * setDisplayedScreen(), and handleKey returns early while activeScreen is null.
     */
    private SoftKeyBar activeScreen;
    private ListMenu activeHandler;
    /**
     * Thirteen slots allocated in init() and filled in initUi(); indexOfKey() finds entries by
     * identity.
     */
    public CommandItem[] softKeys;
    public CommandItem backKey;
    
    CommandItem pressedKey;
    /**
     * The dirty rectangle is kept as left, right, top and bottom edges, not width and height.
     * run() resets it to the empty form left = width, top = height, right = 0, bottom = 0, so
     * addDirtyRect() can grow it with min and max.
     */
    protected int clipX;
    protected int clipRight;
    protected int clipY;
    protected int clipBottom;
    /**
     * Raw platform code of the last press, handed to resolveKeyCode() on release and then cleared.
     */
    private int keyCode;
    private boolean loaded = false;
    /**
     * Nesting count of handleKey() calls, including its recursion for command -16. While it is
     * above zero, redraw requests only set flags and paint() skips drawing.
     */
    private int busyDepth;
    /**
     * When set, the next frame repaints the soft key overlay through paintOverlay(), which clears
     * it again.
     */
    public boolean fullRepaint = true;
   
    /**
     * The state last given to setKeyState(); only a change triggers activeScreen.refresh().
     */
    boolean confirmPending = false;
    /**
     * Set by every redraw request and cleared by run() just before it draws, so a request made
     * during a frame causes one more pass.
     */
    boolean repaintRequested = false;
    
    /**
     * The inverse of ServerConfig.rightToLeft, set in attachController().
     */
    boolean leftToRight = true;
    
    /**
     * False while the splash is shown; set by the first setDisplayedScreen() with a non-null
     * screen and cleared by stopLoop(). paint(), run(), handleKey() and validate() all branch on
     * it.
     */
    private boolean started = false;
    /**
     * Cleared only by stopLoop(); once it is false, run() leaves its loop at the next check.
     */
    private boolean running = true;
    
    String appName;
   
    /**
     * The render thread starts here, before init() and attachController() run. Its loop only paints once
     * started is true, so until setDisplayedScreen() gets a screen it just waits on the monitor.
     */
    public MainCanvas(Checkable midlet, Display display, int gameId, int platformId)
    {
        // GameCanvas(false) keeps key events coming to keyPressed and keyReleased instead of
        // suppressing them for game keys.
        super(false );
        this.setFullScreenMode(true);
        
        this.midlet = midlet;
        this.display = display;
        
        // These sizes can be smaller than the final full-screen size; showNotify() raises them if
        // the canvas reports more later.
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();

        MainCanvas.instance = this;
        
        this.renderThread = new Thread(this);
        // Priority 7 is above Thread.NORM_PRIORITY (5), so drawing is favoured over
        // normal-priority work.
        this.renderThread.setPriority(7);
        this.renderThread.start();
    }
    
    private String screenSize()
    {
        // Builds the size as WxH, for example 240x320, and logs it; the image loaders insert it
        // into resource names.
        System.out.println( "screen size is " + screenWidth + "x" + screenHeight );
        String result = "" + screenWidth + "x" + screenHeight;
        return result;
    }
    
    public final void showNotify()
    {
        // Only the first showNotify() creates the Graphics and the images; later calls just reset
        // the dirty rectangle.
        if(canvasGraphics == null)
        {
            canvasGraphics = this.getGraphics();
            
            int tmpw = getWidth();
            int tmph = getHeight();
            // The sizes only grow: if full-screen mode now reports more space than the constructor
            // saw, the larger value is kept.
            if(tmpw > screenWidth)
                screenWidth = tmpw;
            if(tmph > screenHeight)
                screenHeight = tmph;
                       

            try
            {
                // The per-resolution name is made by inserting _WxH before the extension, for
                // example /i/splash_screen_240x320.png on a 240x320 screen. A load failure is
                // printed and leaves splashImage null, so paint() falls back to the background or
                // a fill.
                int idx = "/i/splash_screen.png".indexOf(".");
                String spl = "/i/splash_screen.png".substring(0, idx);
                spl += "_" + screenSize();
                spl += "/i/splash_screen.png".substring(idx);
                System.out.println("splash image is: " + spl );
                splashImage = Image.createImage(spl);
                // Repaints only while the splash phase is still on.
                if(splashImage != null && !started)
                    super.repaint();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }

            // A lineWidth of exactly 1 selects a bitmap background; any other value is read as bit
            // flags that choose generated gradients.
            if(Settings.lineWidth == 1)
            {
                try
                {                    
                	this.backgroundImage = loadBackground();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                if((Settings.lineWidth & 8) != 0)
                {
                    // An 18-entry gradient row fading from colorLight, turned into the header
                    // image.
                    int ai1[] = new int[18];
                    UiUtils.fillGradient(0, 0, Settings.colorLight, 0, ai1);
                    headerGradient = UiUtils.createFadedImage(ai1, 200, 32, 0);
                }
                if(ServerConfig.showSideGradient)
                {
                    if((Settings.lineWidth & 4) != 0 
                    		|| (Settings.lineWidth & 2) != 0)
                    {
                        // The side gradient is 5% of the screen width, for example 12 pixels on a
                        // 240-pixel screen. It is built only if the server setting allows it and
                        // bit 4 or bit 2 of lineWidth is set.
                        int l = (screenWidth * 5) / 100;
                        int ai2[] = new int[l];
                        UiUtils.fillGradient(Settings.colorLight, Settings.colorLight, 0, 0, ai2);
                        sideGradient = UiUtils.createFadedImage(ai2, 95, 32, -1);
                    }
                }
            }
            int i1 = screenWidth;
            highlightBands = new Image[3];
            highlightBands[2] = UiUtils.createSolidImage(i1, 16, 0xffffff, 200);

            if(ServerConfig.showHighlightBands)
            {
            	highlightBands[0] = UiUtils.createSolidImage(i1, 16, Settings.colorLight, 130);
            	highlightBands[1] = UiUtils.createSolidImage(i1, 16, Settings.colorLight, 170);
            }
        }
        // Every show resets the dirty rectangle to the full screen and sets fullRepaint, so the
        // next frame redraws everything, overlay included.
        clipX = 0;
        clipY = 0;
        clipRight = screenWidth;
        clipBottom = screenHeight;
        
        fullRepaint = true;  
        super.showNotify();
    }
    
    public final void hideNotify() { }

    /**
     * This must run before initUi(), which fills softKeys, and before attachController(). splashImage is
     * dropped here, so from now on paint() falls back to backgroundImage or a plain fill.
     */
    public final void init(ValueProvider kd, String name)
    {
        appName = name;
        keyMapper = kd;
        splashImage = null;
        // Both helpers get this canvas; setDisplayedScreen() later passes them to each Screen
        // through attach().
        commandMenu = new AutoRepeater(this);
        popupManager = new ProgressBar(this);
        softKeys = new CommandItem[13];
        // Making this canvas current leads the platform to call showNotify() once it is shown.
        display.setCurrent(MainCanvas.this);
    }

    public final void attachController(AppController cm)
    {
        // Text direction is fixed here from the server setting, before any screen is attached.
        leftToRight = !ServerConfig.rightToLeft;
        MainCanvas.controller = cm;
        inputHandler = new ListMenu();
        menuScreen = new SoftKeyBar();
        textInput = new TextEditor(this);
    }

    public final void showDialog(int x, int y, boolean flag, boolean flag1, boolean flag2)
    {
        // Clears the pressed key, so setKeyState() stops tracking it, switches the soft key bar to
        // configuration (0, 4) and hides the list menu.
        pressedKey = null;
        menuScreen.configure(0, 4);
        inputHandler.show(false, false);
        
    }

    public final void showIdleScreen(boolean soft)
    {
        pressedKey = null;
        // Same as showDialog() except that the bar is configured as (0, 0).
        menuScreen.configure(0, 0);
        inputHandler.show(false, false);
    }

    public final void startTextInput(T9Input primaryLang, T9Input countryLang, TextFont font)
    {
    	TextFont baseFont = font;
        
    	TextEditor ti = this.textInput; 
        ti.glyphRenderer = baseFont;
        ti.altMap = countryLang;
        ti.normalMap = primaryLang;
        ti.activeMap = primaryLang;
        // The 256-entry display-order table is allocated only when the primary map, or a given
        // country map, lacks autoCase; otherwise the editor's existing table is left as it is.
        if(!primaryLang.autoCase || countryLang != null && !countryLang.autoCase)
            ti.displayOrder = new short[256];
        // style is set to the width of a space plus the advance of the editor's current
        // pendingChar.
        ti.style = (short)(ti.glyphRenderer.getCharWidth(' ') + ti.glyphRenderer.getGlyphAdvance(ti.pendingChar));
        
        return;
    }

    public final void initUi(TextFont label, TextFont title, TextFont menu, TextFont placeholder)
    {
        // All four font fields end up as one font: ServerConfig.mediumBoldFont when it is set,
        // otherwise a system bold medium font (Font.getFont(0, 1, 0) is FACE_SYSTEM, STYLE_BOLD,
        // SIZE_MEDIUM).
        defaultFont = null;
        defaultFont = ServerConfig.mediumBoldFont;
        if(defaultFont == null)
            defaultFont = new TextRenderer(Font.getFont(0, 1, 0), 0, 0, 0, 0);
        labelFont = null;
        labelFont = defaultFont;
        titleFont = null;
        titleFont = defaultFont;
        menuFont = null;
        menuFont = defaultFont;
        // Each CommandItem gets a text id or a string, a type value and, for most, a negative
        // command code that handleKey() switches on; slots 7, 10 and 11 get no command code.
        backKey = new CommandItem((short)364, 9, -99);
        softKeys[0] = new CommandItem((short)400, 1, -97);
        softKeys[0].position = 1;
        softKeys[2] = new CommandItem(StringTable.getString(442), 1, -10);
        softKeys[3] = new CommandItem(StringTable.getString(443), 1, -11);
        softKeys[1] = new CommandItem((short)394, 1, -13);
        softKeys[6] = new CommandItem((short)367, -1, -14);
        softKeys[5] = new CommandItem((short)365, -1, -15);
        softKeys[4] = new CommandItem((short)366, 9, -12);
        softKeys[7] = new CommandItem((short)364, 9);
        softKeys[8] = new CommandItem((short)352, 2, -2);
        softKeys[9] = new CommandItem((short)353, 2, -5);
        softKeys[10] = new CommandItem((short)354, 2);
        softKeys[11] = new CommandItem((short)355, 2);
        softKeys[12] = new CommandItem((short)366, 9, -16);
        // Labels are laid out to the screen width minus 18 pixels, for example 222 on a 240-pixel
        // screen; labelFont must already be set, which is why the fonts are assigned first.
        int i = (screenWidth - 16) - 2;
        for(int k = 0; k < softKeys.length; k++)
            if(softKeys[k] != null)
                softKeys[k].chars = UiUtils.layoutStringToChars(softKeys[k].text, labelFont, i);

    }

    public final void stopLoop()
    {
    	// Both flags are cleared before the notify, so the woken render thread sees running as
    	// false and leaves its loop.
    	started = false;
    	running = false;
        if(renderThread != null)
        {
            synchronized(renderThread)
            {
                renderThread.notify();
            }
        }
    }

    public final void requestRedraw()
    {
        clipX = 0;
        clipY = 0;
        clipRight = screenWidth;
        clipBottom = screenHeight;
        repaintRequested = true;
        // Inside handleKey the notify is skipped; handleKey sends it when the outermost call ends.
        if(busyDepth <= 0)
        {
            synchronized(renderThread)
            {
                renderThread.notifyAll();
            }
        }
    }

    public final void addDirtyRect(int x, int y, int w, int h)
    {
        // Grows the rectangle to cover the new area. After run() has reset it to (width, height,
        // 0, 0), addDirtyRect(10, 20, 30, 40) gives left 10, top 20, right 40 and bottom 60.
        if(clipX > x)
            clipX = x;
        if(clipY > y)
            clipY = y;
        int k = x + w;
        if(clipRight < k)
            clipRight = k;
        int l = y + h;
        if(clipBottom < l)
            clipBottom = l;
        repaintRequested = true;
        if(busyDepth <= 0)
        {
            synchronized(renderThread)
            {
                renderThread.notifyAll();
            }
        }        
    }

    /**
     * The blink timer node is created once with id 9999 and reused. validate() ignores any
     * other id. Ticks are scheduled every 250 ms.
     */
    public final void setBlinking(boolean on)
    {
        if(on)
        {
        	 if(this.blinkTimer == null )
        	 {
        		 this.blinkTimer = new ListNode( 9999 );
        	 }
        	 
             // Ticks come every 250 ms through validate(), which advances the dots and repaints
             // while the splash is shown.
             EventPump.scheduleExisting(blinkTimer, this, 250);
         
            return;
        }
        else
        {
           // Turning blinking off cancels the same node; setDisplayedScreen() does this when the
           // splash ends.
           EventPump.cancel(blinkTimer);
        }

    }
    
    
    
    public final void paint(Graphics g)
    {
        // Before a Screen is set, this draws the splash (or the background, or a colorLight fill)
        // and the four dots, driven by repaint() from showNotify() and validate().
        if(!started)
        {
            // Font.getFont(0, 0, 8) is the small plain system font; its height places the dots.
            Font smallFont = Font.getFont(0, 0, 8);
            int fontHeight = smallFont.getHeight();
            Image img = splashImage != null ? splashImage : backgroundImage;
            if(img == null)
            {
                g.setColor(Settings.colorLight);
                g.fillRect(0, 0, screenWidth, screenHeight);
            }
            else
            {
                // Centered horizontally and drawn from the top; an anchor of 0 means TOP | LEFT.
                g.drawImage(img, (screenWidth - img.getWidth()) / 2, 0, 0);
            }
        	
        	
            int yPos;
            // A scaleFactor of 0 puts the dots near the top, centered 12 pixels plus half a font
            // height down; any other value puts them the same distance up from the bottom.
            if(Settings.scaleFactor == 0)
                yPos = 12 + fontHeight / 2 - dotSize / 2;
            else
                yPos = (screenHeight - 12) - fontHeight / 2 - dotSize / 2;   
              
            
            // With dotSize 3 the row starts 10 pixels left of center and the dots sit 6 apart at
            // offsets 0, 6, 12 and 18, so the row spans 21 pixels and is about centered.
            int dotStart = screenWidth / 2 - (3 * dotSize + dotSize / 2);
            g.setColor(Settings.colorOverlay);
            g.setFont(smallFont);
            int step = dotSize << 1;
            
            for(int xPos = dotStart, k = 0; k < 4; k++)
            {
                // The selected dot grows by highlightInset on every side, so the 3-pixel dot
                // becomes a 5-pixel square.
                if(selectedIndex == k)
                    g.fillRect( xPos - highlightInset, yPos - highlightInset, dotSize + (highlightInset << 1), dotSize + (highlightInset << 1));
                else
                    g.fillRect(xPos, yPos, dotSize, dotSize);
                xPos += step;
            }
        }
        else
        {
            // While handleKey is running, system paints draw nothing; the whole screen is marked
            // dirty instead, so the render thread redraws once the key is handled.
            if(busyDepth > 0)
            {
                fullRepaint = true;
                repaintRequested = true;
                clipX = 0;
                clipY = 0;
                clipRight = screenWidth;
                clipBottom = screenHeight;
            }
            else
            {
                busyDepth = 0;
                // GameCanvas.paint() copies the off-screen buffer that run() draws into.
                super.paint(g);
            }
        }
    }

    public final void run()
    {
        do
        {
            if(!running)
                break;
            // Drawing happens on this thread, apart from handleKey's draw before a menu opens. The
            // flag is cleared before drawing, so a request made during the frame causes another
            // pass.
            while(repaintRequested && started)
            {
                repaintRequested = false;
                try
                {
                    // l3 decides whether the Screen under the menu is redrawn (1) or skipped (0).
                    int l3 = 0;
                    MainCanvas mc = this;
                    Screen gs = displayedScreen;
                    SoftKeyBar placement = activeScreen;
                    ListMenu listMenu = activeHandler;
                    Graphics g = canvasGraphics;
                    // The overlay is painted before the snapshot, so its growth of the right and
                    // bottom edges is part of this frame's clip.
                    if(mc.fullRepaint)
                        mc.paintOverlay(g);
                    int clipLeft = mc.clipX;
                    int clipTop = mc.clipY;
                    int clipRight = mc.clipRight;
                    int clipBottom = mc.clipBottom;
                    // Reset to the empty form before drawing, so any addDirtyRect() made during
                    // this frame builds a new rectangle for the next pass.
                    mc.clipX = mc.screenWidth;
                    mc.clipY = mc.screenHeight;
                    mc.clipRight = 0;
                    mc.clipBottom = 0;
                    if(listMenu != null && placement != null)
                    {
                        // When the menu reports ready, only the menu is painted.
                        if(listMenu.ready)
                        {
                            listMenu.paint(g);
                        } 
                        else
                        {
                            l3 = 1;
                            // The screen redraw is skipped only when the menu is finished, the bar
                            // has no pending items and the whole dirty area lies inside the menu's
                            // bounds; in that case the menu paint below covers it.
                            if(listMenu.finished && placement.pendingCount <= 0)
                            {
                            	l3 = 1;
                                if(clipLeft >= listMenu.top && clipRight <= listMenu.bottom && clipTop >= listMenu.startY && clipBottom <= listMenu.endY)
                                    l3 = 0;
                            }
                            if(l3 > 0)
                            {
                                if(gs != null)
                                {
                                    // The clip's bottom is capped at the screen's viewHeight: a
                                    // dirty bottom of 320 with a viewHeight of 300 gives a clip
                                    // 300 - top pixels tall.
                                    int viewportHeight = clipBottom;
                                    int viewportTop = gs.viewHeight;
                                    if(viewportHeight > viewportTop)
                                        viewportHeight = viewportTop;
                                    // handleKey draws the screen on the key's thread before a menu
                                    // opens, so the two draws take turns.
                                    synchronized(gs)
                                    {
                                        g.setClip(clipLeft, clipTop, clipRight - clipLeft, viewportHeight - clipTop);
                                        try
                                        {                                	
                                            gs.draw(g);
                                        }
                                        catch(Exception e)
                                        {
                                            // A failed draw resets clip and translation to the
                                            // origin, so the menu paint and the flush below still
                                            // work in screen coordinates.
                                            g.setClip(0, 0, mc.screenWidth, mc.screenHeight);
                                            g.translate(-g.getTranslateX(), -g.getTranslateY());
                                        }
                                    }
                                }
                            }
                            // A finished menu is painted on top of the freshly drawn screen.
                            if(listMenu.finished )
                                listMenu.paint(g);
                        }

                        mc.flushFrame(clipRight - clipLeft);
                        ProgressBar scrollbar;
                        // After each flush the popup's scroll timer is rescheduled while it is
                        // active, and the repeater while it runs and is not dirty, so their next
                        // tick follows the frame.
                        if(mc.popupManager.active)
                        {
                        	scrollbar = mc.popupManager;
                        	if(scrollbar.active)
                        		EventPump.scheduleExisting(scrollbar.scrollTimer, scrollbar, scrollbar.scrollDelay);
                        }
                        AutoRepeater repeater;
                        if(mc.commandMenu.running)
                        {
    	                    repeater = mc.commandMenu;
    	                    if(repeater.running && !repeater.dirty)
    	                    	EventPump.scheduleExisting(repeater, repeater, repeater.count);
                        }
                    }
                }
                catch( Throwable error)
                {
                    // On any error the whole screen is marked for redraw; repaintRequested is not
                    // set, so that redraw waits for the next request.
                    error.printStackTrace();
                    clipX = 0;
                    clipY = 0;
                    clipRight = screenWidth;
                    clipBottom = screenHeight;
                    fullRepaint = true;
                }
            }
            synchronized(renderThread)
            {
                try
                {
                    // The test runs while holding the same monitor the notifiers use, and they set
                    // the flag before notifying, so a request that arrives between the loop test
                    // and wait() is not lost.
                    if(running && !(repaintRequested && started))
                        renderThread.wait();
                }
                catch(Exception e) { }
            }
        }
        while(true);

    }

    private boolean paintOverlay(Graphics g)
    {
        boolean flag1 = false;
        // fullRepaint is cleared even when nothing gets drawn.
        fullRepaint = false;
        if(activeScreen == null || activeScreen.action == 0)
            return false;
        // Only the right and bottom edges are pushed to the screen edges; left and top stay as
        // they are.
        if(clipRight < screenWidth)
            clipRight = screenWidth;
        if(clipBottom < screenHeight)
            clipBottom = screenHeight;
        // Drawing is limited to the bar's title band, which starts at contentY.
        g.setClip(0, activeScreen.contentY, screenWidth, activeScreen.titleHeight);
        int i = 0;
        String s = null;
        // In action 1 a label is shown: the text editor's case indicator wins, otherwise the
        // screen's hintText is used with its hintIndex.
        if(activeScreen.action == 1)
        {
            if(textInput.initialized)
            {
            	String s1 = null;
            	TextEditor th = this.textInput;
            	if(th.initialized)
                {
                    // caseState 11 shows "123", 12 shows "+123", and any other value shows the
                    // active map's initialMode; the editor label always uses index 1.
                    if(th.caseState == 11)
                        s1 = "123";
                    else
                    if(th.caseState == 12)
                        s1 = "+123";
                    else
                        s1 = th.activeMap.initialMode;
                }
            	s = s1;            	
            }         
		    
            if(s != null)
            {
                i = 1;
            }
            else
            if(displayedScreen != null)
            {
                String s2 = displayedScreen.hintText;
                if(s2 != null)
                {
                	s = s2;
                    i = displayedScreen.hintIndex;
                }                
            }
        }
        boolean flag3 = false;
        if(displayedScreen != null)
            flag3 = displayedScreen.needsLayout();        
        // The screen's needsLayout() result is passed on to the bar's paint.
        activeScreen.paint(g, flag3);
        if(s != null)
            activeScreen.paintLabel(g, i, s);
        flag1 = true;        
        return flag1;
    }

    protected final void flushFrame(int clipWidth)
    {
        // fullRepaint may have been set again while the frame was drawn; in that case the overlay
        // is repainted before the clip is reset and flushGraphics() shows the buffer.
        if(fullRepaint)
            paintOverlay(canvasGraphics);
        canvasGraphics.setClip(0, 0, screenWidth, screenHeight);
        super.flushGraphics();        
    }

    private void handleKey(int k, int hint)
    {
        // hint is 1 for a press (from keyPressed) and 2 for a release (from keyReleased); a code
        // of 0 is ignored.
        if(!started || activeScreen == null || k == 0)
            return;
        
        // Raised for the whole call so that redraw requests made by the handlers only set flags
        // until the key is done.
        busyDepth++;
        handled:
        {
        	// Keys are routed in this order: to the soft key bar if it accepts the key, else to a
        	// finished list menu, else to the Screen when it is not busy.
        	boolean flag2 = activeScreen.acceptsKey(k);
        	if(flag2)
        	{
                int inputType = k;
                int keyAction = hint;
                MainCanvas g = this;
                CommandItem ci = null;
                // A press looks up a special item and a release the item bound to the key; any
                // other hint leaves ci null, and the default case below then does nothing.
                switch(keyAction)
                {
                    default:
                        break;

                    case 1:
                        ci = g.activeScreen.pickSpecialItem(inputType);
                        break;

                    case 2:
                        ci = g.activeScreen.getItemFor(inputType);
                        break;      
                }
               
                
                short command = -1;
                if(ci != null)
                    command = ci.command;
                switch(command)
                {
            	default:
                    if(ci != null && g.displayedScreen != null)
                         g.displayedScreen.onCommand(ci);
                    break handled;
                case -99:
                    controller.setDirty(false);
                    break handled;
                case -98:
                	 controller.setDirty(true);
                     break handled;
                case -97:
                	controller.flush();
                    break handled;
                // -16 re-enters handleKey as a release with code 327680; busyDepth nests, so the
                // wakeup waits for this outer call to finish.
                case -16:
                    handleKey(327680, 2);
                    break handled;
                // -91 hands the fixed code 0x500000 to the screen, as handleLeft on a press and
                // handleRight on a release.
                case -91:
                    if(g.displayedScreen == null)
                        break handled;
                    if(keyAction == 1)
                        g.displayedScreen.handleLeft(0x500000);
                    else
                    if(keyAction == 2)
                        g.displayedScreen.handleRight(0x500000);
                    break handled;

                // -13 opens the list menu. Pending edits are applied first. If the handler is not
                // open, the repeater is restarted instead. Otherwise the screen is drawn on this
                // thread if it has pending work, and the bar switches to action 2 with the
                // repeater as the menu's listener.
                case -13:
                {
                    MainCanvas canvas = g;
                    canvas.canvasGraphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
                    boolean flag3 = false;
                    if(canvas.displayedScreen != null)
                    {
                        // A dirty focused item is cleared here and counts as a change to apply.
                        if(canvas.displayedScreen.focusedItem != null && false != canvas.displayedScreen.focusedItem.dirty)
                        {
                            canvas.displayedScreen.focusedItem.dirty = false;
                            flag3 = true;
                        }
                        if(canvas.displayedScreen.hasChanges())
                            flag3 = true;
                        
                    }
                    if(flag3)
                    {
                        
                        canvas.displayedScreen.applyChanges();
                    }
                    if(!canvas.activeHandler.open)
                    {
                        canvas.commandMenu.start(null);
                        break handled;
                    }
                    canvas.fullRepaint = true;
                    if(canvas.displayedScreen != null && canvas.displayedScreen.hasPending())
                        synchronized(canvas.displayedScreen)
                        {
                            canvas.displayedScreen.draw(canvas.canvasGraphics);
                        }
                    canvas.activeScreen.setAction(2, null);
                    canvas.activeHandler.setListener(canvas.commandMenu);
                    canvas.activeHandler.measure();                        
                    break handled;
                }
                // -15 closes a finished menu and clears the selection; with the bar in action 3,
                // set by setPausedState(true), it stops the popup and tells its listener;
                // otherwise it falls through to onCancel below.
                case -15:
                if(g.activeHandler.finished)
                {
                    g.closeDialog(true);
                    g.displayedScreen.clearSelection();
                    break handled;
                }
            	if(g.activeScreen.action == 3)
            	{
            	    ProgressBar popup = g.popupManager;
                    popup.stop();
                    if(popup.listener != null)
                        popup.listener.onStateChanged(true);                                
                    break handled;
            	}
            	break;

                // -14 always falls through to onCancel below.
                case -14:
                    break;

                // -12 takes the selected item of a finished menu, closes the menu and dispatches
                // that item's command. Without a finished menu command0 stays -1, and the soft key
                // item itself goes to onCommand.
                case -12:
                    short command0 = -1;
                    if(g.activeHandler.finished)
                    {
                        ci = g.activeHandler.getSelectedItem();
                        g.closeDialog(true);
                        command0 = ci.command;
                    }
                    switch(command0)
                    {
                    	case -97:
                            controller.flush();
                            break;

                        case -99:
                            controller.setDirty(false);
                            break;

                        case -14:
                        case -15:
                            if(g.displayedScreen != null)
                                g.displayedScreen.onCancel();
                            break;
                            
                        default:
                            if(g.displayedScreen == null)
                                break;
                            if(ci != null)
                                g.displayedScreen.onCommand(ci);
                            else
                            	g.displayedScreen.clearSelection();
                            break;                                
                    }
                    break handled;
                }
                // commands that were not handled above end in a cancel
                if(g.displayedScreen != null)
                    g.displayedScreen.onCancel();
            }
            else if(activeHandler.finished)
            {
                // A finished menu takes the key: a press goes through its handleKey, a release
                // through getItemForKey.
                CommandItem item = null;
                switch(hint)
                {
                default:
                    break;
                case 1:
                    item = activeHandler.handleKey(k);
                    break;
                case 2:
                    item = activeHandler.getItemForKey(k);
                    break;
                }
                if(item != null)
                {
                    short cmd = item.command;
                    // Only -2 keeps the menu open, so its scroll bar can be placed; every other
                    // item closes the menu first.
                    if(cmd != -2)
                        closeDialog(true);
                    switch(cmd)
                    {
                    case -99:
                        controller.setDirty(false);
                        break;
                    case -97:
                        controller.flush();
                        break;
                    case -16:
                        displayedScreen.handleCommand(hint);
                        break;
                    case -14:
                    case -15:
                        displayedScreen.onCancel();
                        break;
                    case -5:
                    {
                    	if(textInput.initialized)
                        {
                    		TextEditor ti1 = textInput;
                        	String text = null;                        	
                        	TextEditor ti = ti1;
                            ti.repeatState = 0;
                            ti.repeatCount = -1;
                            ti.pendingChar = 0;
	                        int k1 = 0;                        
	                        if(text != null && (k1 = text.length()) > 0)
	                        {
	                            if(ti.textLength + k1 >= 254)
	                                k1 = 254 - ti.textLength;
	                            int init = (ti.host.leftToRight ? 2048 : 4096);
	                            ti.caretPos += ti.pendingMove;
	                            if(ti.caretPos < 0)
	                            {
	                                ti.caretPos = 0;
	                                ti.insertPos = 0;
	                            } 
	                            else
	                            if(ti.displayOrder == null)
	                            {
	                                ti.insertPos = ti.caretPos + 1;
	                            } 
	                            else
	                            {
	                                ti.insertPos = ti.displayOrder[ti.caretPos];
	                                short word = ti.charWidths[ti.insertPos];
	                                if(ti.pendingMove >= 0)
	                                {
	                                    ti.insertPos++;
	                                    if((word & init) == 0)
	                                        ti.caretPos++;
	                                }
	                            }
	                            int i2 = ti.textLength + k1;
	                            int l2 = ti.textLength - ti.insertPos;
	                            i2--;
	                            for(; l2 > 0; l2--)
	                            {
	                                ti.chars[i2] = ti.chars[i2 - k1];
	                                ti.charWidths[i2] = ti.charWidths[i2 - k1];
	                                i2--;
	                            }
	
	                            if(ti.displayOrder != null)
	                            {
	                                int i3 = ti.textLength - ti.insertPos;
	                                i2 = ti.textLength + k1 - 1;
	                                for(; i3 > 0; i3--)
	                                {
	                                    ti.displayOrder[i2] = (short)(ti.displayOrder[i2 - k1] + 1);
	                                    i2--;
	                                }
	
	                            }
	                            ti.textLength += k1;
	                            ti.chars[ti.textLength] = '\0';
	                        }
	                        if(k1 > 0)
	                        {
	                            ti.modified = true;
	                            ti.pendingMove = 0;
	                            ti.insertText(text, k1);
	                            ti.visibleEnd = ti.textLength;
	                            ti.caretPos = ti.visibleEnd - 1;
	                            if(ti.displayOrder == null)
	                                ti.fitLine(true);
	                            else
	                                ti.layoutLines(true, ti.insertPos);
	                            ti.paint(null);
	                        }
	                        ti.refreshState();
	                        ti.drawCaret(true);
                    	}                        	
                        displayedScreen.clearSelection();
                        break;
                    }
                    // -4 and -3 switch the text editor to modes 2 and 1 and clear the screen's
                    // selection.
                    case -4:
                    	textInput.setMode(2);
                        displayedScreen.clearSelection();
                        break;
                    case -3:
                    	textInput.setMode(1);
                        displayedScreen.clearSelection();
                        break;
                    case -2:
                    	activeHandler.placeScrollBar();
                	    break;
                    default:
                        displayedScreen.onCommand(item);
                        break;
                    }
                }
            }
            else if(displayedScreen != null && !displayedScreen.isBusy())
            {
                // With no menu up, presses go to the screen's handleLeft and releases to its
                // handleRight.
                switch(hint)
                {
                default:
                    break;
                case 1:
                    displayedScreen.handleLeft(k);
                    break;
                case 2:
                    displayedScreen.handleRight(k);
                    break;
                }
            }
        }
        
        // Inner recursive calls only decrement; the outermost call clamps the count at zero and
        // sends the wakeup that requestRedraw() and addDirtyRect() held back.
        busyDepth--;
        if(busyDepth <= 0)
        {
            busyDepth = 0;
            if(repaintRequested)
                synchronized(renderThread)
                {
                    renderThread.notifyAll();
                }
        }
    }

    public final int indexOfKey(CommandItem commandkey)
    {
        // Compares by reference, so only the objects built in initUi() match; returns -1 for
        // anything else, null included.
        int idx = -1;
        for(int i = 0; i < softKeys.length; i++)
            if(commandkey == softKeys[i])
            {
                idx = i;
                break;
            }
        return idx;
    }

    public final int getMenuHeight()
    {
        // The menu font's line spacing plus 6 pixels.
        return menuFont.spacing + 6;
    }

    public final int getScreenState()
    {
        // Returns the soft key bar's titleHeight; attachController() must have run first.
        return menuScreen.titleHeight;
    }

    public final void setDisplayedScreen(Screen screen)
    {
        confirmPending = false;
        // busyDepth is forced to zero and the dirty rectangle set to the full screen.
        // canvasGraphics is used here, so showNotify() must already have run.
        busyDepth = 0;
        canvasGraphics.setClip(0, 0, screenWidth, screenHeight);
        clipY = 0;
        clipX = 0;
        clipRight = screenWidth;
        clipBottom = screenHeight;
        // Closes any finished menu without a redraw request, because the clip has just been reset
        // here.
        closeDialog(false);
        if(screen != null)
        {
            // The first non-null screen ends the splash: blinking stops, the splash image is
            // dropped, and paint() then shows the buffer.
            if(!started)
            {
                started = true;
                setBlinking(false);
                splashImage = null;
            }
            Screen laut = screen;
            screen.owner = this;
            // The screen is resized and laid out again only when its stored size differs from the
            // canvas size.
            if(screenWidth != screen.width || screenHeight != screen.height)
            {
                screen.setSize(screenWidth, screenHeight);
                screen.relayout(true, false);
            }
            Screen ui = laut;
            MainCanvas canvas = this;
            activeScreen = canvas.menuScreen;
            canvas.activeHandler = canvas.inputHandler;
            // Every screen gets the shared repeater, text editor and popup.
            laut.attach(commandMenu, textInput, popupManager);
            displayedScreen = laut;
            if(activeHandler != inputHandler)
                inputHandler.layout(ui, activeScreen);
            activeHandler.layout(laut, activeScreen);
        } 
        else
        {
            // A null screen leaves only the soft key bar, in action 1, and starts the repeater
            // with no screen; started is not changed.
            displayedScreen = null;
            activeScreen = menuScreen;
            activeScreen.setAction(1, null);
            commandMenu.start(null);
        }		
		
    }

    public final boolean canShowScreen(Screen laut)
    {
        boolean flag1 = false;
        SoftKeyBar placement = menuScreen;
        if(placement.mode != 2 && placement.mode != 2)
            flag1 = true;
       
        return flag1;
    }

    private void closeDialog(boolean redraw)
    {
        if(activeHandler == null)
		{
		    return;
		}
        // ready is always cleared; the rest runs only for a finished menu, which restarts the
        // repeater on the current screen and puts the bar back in action 1.
        activeHandler.ready = false;
        if(activeHandler.finished)
        {
            activeHandler.finished = false;
            commandMenu.start(displayedScreen);
            activeScreen.setAction(1, null);
            canvasGraphics.setClip(0, 0, screenWidth, screenHeight);
            fullRepaint = true;
            if(redraw)
                requestRedraw();
        }
  
    }

    public final void openMenu(int count, CommandItem[] items, CommandItem defaultItem, CommandItem focusItem)
    {    
        CommandItem ci = activeScreen.filterItem(focusItem);
        // For kinds 2 and 3 the populate result is ignored and readOnly stays false. Mode 2 is
        // used only for kind 3 when the screen has items.
        if(activeScreen.mode == 3 || activeScreen.mode == 2)
        {
            int m = 1;
            if(activeScreen.mode == 3 && displayedScreen.countItems() > 0)
                m = 2;
            activeHandler.populate(count, items, ci, m);
            activeScreen.readOnly = false;
        } 
        else
        {
            // For modes other than 2 and 3, populate's result decides whether the bar is readOnly.
            activeScreen.readOnly = activeHandler.populate(count, items, ci, 0);
        }
        activeScreen.setLinks(defaultItem, focusItem);
        activeScreen.setAction(1, null);
        
    }

    public final void setPausedState(boolean on, CommandItem cmd)
    {
        // Pausing puts the bar in action 3 and marks the handler as not open, which makes -13
        // restart the repeater and -15 stop the popup; resuming goes back to action 1 and reopens
        // the handler.
        activeScreen.setAction(on ? 3 : 1, cmd);
        activeHandler.open = !on;      
    }

    public final void keyPressed(int platformKey)
    {        
        // The raw code is kept for keyReleased, which passes it to resolveKeyCode() together with
        // the release code.
        keyCode = platformKey;
        int d = busyDepth;
        try
        {
            int k = keyMapper.mapKeyCode(platformKey);
            handleKey(k, 1);
            
        }
        catch( Throwable error )
        {
            // An exception skips handleKey's decrement, so busyDepth is restored to its value
            // before the call; otherwise redraws would stay blocked.
            busyDepth = d;
            keyCode = 0;
            error.printStackTrace();
        }        
       
    }

    public final void keyReleased(int platformKey)
    {
        int d = busyDepth;
        try {
        	MainCanvas mc = this;
        	int i = 0;
	        int inputType = 13;
	        // The input type given to the key mapper is 14 while a menu is finished, the editor's
	        // caseState while text input is set up, else the screen's defaultMode, or 13 when
	        // there is no screen.
	        if(mc.activeHandler == null || !mc.activeHandler.finished)
	        {
	            if(mc.textInput == null || !mc.textInput.initialized)
	            {
	                if(mc.displayedScreen != null) 
	                	inputType = mc.displayedScreen.defaultMode;
	            } 
	            else
	            {
	                inputType = mc.textInput.caseState;
	            }
	        } 
	        else
	        {
	        	inputType = 14;
	        }
	        i = keyMapper.resolveKeyCode(platformKey, keyCode, inputType);
            handleKey(i, 2);            
        }
        catch( Throwable error )
        {
            // As in keyPressed, busyDepth is restored so a failed handler cannot keep redraws
            // blocked.
            busyDepth = d;
            error.printStackTrace();
        }
        // Cleared on every release, even after an error, so the next press starts fresh.
        keyCode = 0;        
    }

    public final boolean validate(int timerId )
    {
        // Only the blink timer's id 9999 is handled; any other id returns false at once.
        if(timerId != 9999)
            return false;
        
        // The bounds are checked before the step, so the index turns around at 3 and 0 and never
        // leaves 0 to 3.
        if(this.selectedIndex >= 3) blinkForward = false;
        else if(this.selectedIndex <= 0) blinkForward = true;
        if(blinkForward)
            this.selectedIndex++;
        else
            this.selectedIndex--;
   
        // Returns true and repaints only while the splash is shown; once started is set, the tick
        // just returns false.
        if(!started)
        {
            super.repaint();
            return true;
        }
        else
        {
        	return false;
        }         
    }

    final void setKeyState(boolean flag)
    {
        // Without a pressed key or an active bar the state is reset to false; otherwise the bar is
        // refreshed only when the state changes.
        if(pressedKey == null || activeScreen == null)
        {
            confirmPending = false;
        } 
        else if(flag != confirmPending)
        {
        	confirmPending = flag;
            activeScreen.refresh();       
        }     
    }

    public final void dismissDialog()
    {
        // Closes a finished menu and requests a full redraw.
        closeDialog(true);
    }

    public final Image loadBackground() throws IOException
    {
    	
        // Uses the same naming as the splash, for example /i/background_240x320.png on a 240x320
        // screen; a missing resource throws IOException to the caller, which showNotify() prints.
        int i = "/i/background.png".indexOf(".");
        String bi = "/i/background.png".substring(0, i);
        bi += "_" + screenSize();
        bi += "/i/background.png".substring(i);    
        Image b = Image.createImage(bi);
        return b;
    }
}
