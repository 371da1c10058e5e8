/*
 * Shows a series of texts from the MainHandler one at a time, closing the screen once no text is
 * left. loadText pulls the next text from config and lays it out into textBuffer, and paint draws
 * that buffer. Key presses, commands, fire on item 2 and the EventPump loader's ticks (validate)
 * each call loadText. If it succeeds, the screen repaints. If it fails, the top screen closes.
 * Each manual advance cancels the loader and schedules it again, so its timing starts over from
 * the text just shown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ArticleScreen extends ScrollBar implements ParamChecker {

    private TextLayout         textBuffer;
			    
    private ListNode          loader;
    private MainHandler        config;
    private CommandItem               backCommand;
    /**
     * The same font is used for the layout in loadText and for drawing in paint, so the wrapped
     * line count and the line spacing agree.
     */
    private TextFont defaultFont = ServerConfig.largeBoldFont;

    public ArticleScreen(BaseItem config) {
		super(2, ServerConfig.appName);
		this.config = (MainHandler)config;
	
        textBuffer = new TextLayout();
    }

	public final void init() {
        super.init();
        // onEnter adds this command when config.count is 1, so init must run before onEnter.
        backCommand = new CommandItem((short) 365, -1);
    }
    
    public final void onEnter() {
        setTitle(config.roadName, -1);        
       	// The first text is laid out before any loader is scheduled, so the first tick already
       	// moves on to the second text.
       	loadText();
        
        // The loader is scheduled only when maneuverType is positive. With zero or a negative
        // value, texts advance only on user input.
        if (config.maneuverType > 0) {       
	        loader = EventPump.scheduleExisting(null, this, config.maneuverType);
        }
		enabled = true;	
		 		
		resetLayout();
		
		// A count of -1 adds no standard command, 1 adds command 7 and the back command, and any other
		// value adds command 7 alone.
		if (config.count == -1) {
			addStandardCommand(-1);
		} else if (config.count == 1) {		    			
			addStandardCommand(7);			
			addCommand(backCommand);
		} else {			
		    addStandardCommand(7);
		}
    }    

    /**
     * Returns true only when config gave new text and it was laid out; callers then reschedule the
     * loader and reload, and otherwise close the message.
     */
    private boolean loadText() {
		String text;
		if ((text = config.nextName()) != "") {
		    textBuffer.setString(text);
    	    // The wrap height keeps 18+12 pixels of the view height free.
    	    UiUtils.layoutBuffer(textBuffer, defaultFont, 500, viewHeight-18-12);                			    		
            return true;
        } 
        return false;	
    }

    protected final void paint(Graphics dc) {
        int startY = 0;
        if (super.beginPaint(dc)) {
            if (textBuffer.rewind()) {
            	// The content height counts two lines more than the text. Example: 3 lines at
            	// spacing 20 give 100; on a 200 track, startY = 50 and the text is centred
            	// vertically.
            	int contentHeight = (textBuffer.count+2)*defaultFont.spacing;
    	    	if (contentHeight < getTrackLength()) {
    		        startY = (getTrackLength()-contentHeight)/2;
    	    	}
    		    dc.setColor(textColor);			    				    			    		
    		    startY = layoutText(textBuffer, defaultFont, 6, startY, defaultFont.spacing, true);
    	    }
		}
    	// paintScroll always runs. When beginPaint fails or the buffer cannot rewind, it gets
    	// startY 0.
    	super.paintScroll(dc, startY);
    }    
    
    public final boolean onKeyPressed(int keyCode) {
    	if (loadText()) {
			// Cancelling first keeps a single loader active; the new schedule restarts its timing.
			EventPump.cancel(loader);
	    	loader = EventPump.scheduleExisting(null, this, config.maneuverType);
			repaint();	    		
        } else {
			controller.closeTopScreen(true);        	
        }
		return false;
	}

    /**
     * After this call, loader is null until onEnter or the next advance schedules it again.
     */
    public final void releaseLoader() {
        EventPump.cancel(loader);
        loader = null;	
    }

	public final void onCommand(CommandItem action) {
        if (loadText()) {
			EventPump.cancel(loader);	    		
	    	loader = EventPump.scheduleExisting(null, this, config.maneuverType);
	    	repaint();	    		
        } else {
			controller.closeTopScreen(true);
        }
	    
        // The back command is still checked after advancing. It can call onBack in addition to the
        // advance or close above.
        if (action == this.backCommand) {
	        super.onBack();	    
        }
	}

	protected final void onFire(int selected) {
		// Only item 2 advances; every other selection is ignored.
		if (selected == 2) {
			if (loadText()) {
				EventPump.cancel(loader);	    		
		    	loader = EventPump.scheduleExisting(null, this, config.maneuverType);
		    	repaint();	    		
	        } else {
	        	
				// With count -1 a refresh is requested instead of closing the message.
				if (config.count == -1) {
					config.refresh();  				
					return;
				}
				
	            controller.closeTopScreen(true);
		    }
		}
    }    

	/**
	 * Loader tick: shows the next text and keeps the loader running while texts remain.
	 */
	public final boolean validate(int id) {
		if (loadText()) {
			repaint();
			return true;
		}
		controller.closeTopScreen(true);
		return false;
	}

	protected final void onBack() {
    	controller.closeTopScreen(true);
    }

}
