package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class GraphicScreen extends Screen {
    
    private Bounds[]  items;
    private int                  selectedIndex = -1;
    private int                  count = 0;
    
    private boolean			 dirty = false;

    // Clip of the paint in progress.
    protected int clipX;
    protected int clipY;
    protected int clipWidth;
    protected int clipHeight;
    
    public GraphicScreen(int id, String title) {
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
        
		if (popup != null && popup.active) {
        	
    	    // A true result from the progress bar means it handled this paint, so content and
    	    // items are skipped.
    	    if (popup.paint(dc, false)) {
    	      	 return;            
    	    }
    	    
    		paintContent(dc);	    
    	    paintVisibleItems(dc);	    
            
    	    // The second pass runs last so the progress bar covers the content and items.
    	    popup.paint(dc, true);
            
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
    
    /**
     * Paints the pane's own content (the map) under the items.
     */
    protected abstract void paintContent(Graphics dc);

    protected void onSelect(int id)  {    	
		// nothing    	
    }
   
	protected void onPrev(int id) {
		super.onPrev(id);
	}
   
	protected void onNext(int id) {
		super.onNext(id);
	}
   
	protected void onLeft(int event) {
		super.onLeft(event);		
	}
   
    protected void onRight(int command)  {
		super.onRight(command);	    	    	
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
