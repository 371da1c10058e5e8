package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class MenuScreen3 extends Screen {
    
    private Bounds[]  items;
    private int                  selectedIndex = -1;
    private int                  count = 0;
    
    private boolean			 dirty = false;
    
    public MenuScreen3(int id, String title) {
        super(id, title);
    	// Holds at most 20 items, and addItem does not grow the array.
    	items = new Bounds[20];
    }

    public final void clear() {
        if (items != null) {
        	for (int i=0; i < items.length; i++) {
        		items[i] = null;
        	}
        }
        count = 0;
        
        selectedIndex = -1;
        dirty = false;
	}
    
   	protected final void paint(Graphics dc) {
		clipX = dc.getClipX();
		clipY = dc.getClipY();
		clipWidth = dc.getClipWidth();
		clipHeight = dc.getClipHeight();
        
		if (frame.framed) {
        	
    	    // A true result from paintFrame means the frame handled this paint, so content and
    	    // items are skipped.
    	    if (frame.paintFrame(dc, false)) {
    	      	 return;            
    	    }
    	    
    		paintContent(dc);	    
    	    paintVisibleItems(dc);	    
            
    	    // The second frame pass runs last so frame graphics cover the content and items.
    	    frame.paintFrame(dc, true);														// paint frame graphics on top
            
    	} else {
    		paintContent(dc);
    		paintVisibleItems(dc);
    	}
    }
   	
    private void paintVisibleItems(Graphics dc) {
    	Bounds item;
    	
    	for (int i=0; i < count; i++) {    		    	    		    		       		    		
        	// Hidden items are skipped but keep their slot, so indices from addItem and
        	// selectedIndex stay aligned.
        	if ((item = items[i]).hidden) {
	         	continue;
	        }	             		
    		
    		item.paintFrame(dc, i == selectedIndex);
    	}    	    	
    }    
    
    protected void onSelect(int id)  {    	
		// nothing    	
    }
   
	protected void onShowItem(int id) {
		super.onShowItem(id);
	}
   
	protected void onHideItem(int id) {
		super.onHideItem(id);
	}
   
	protected void onRepeat(int event) {
		super.onRepeat(event);		
	}
   
    protected void onCommand(int command)  {
		super.onCommand(command);	    	    	
    }

    /**
     * Returns the slot index of the new item, which is the value selectedIndex is compared
     * against.
     */
    public final int addItem(Bounds item) {
		items[count] = item;
		count ++;
		
		return count -1;
	}
}
