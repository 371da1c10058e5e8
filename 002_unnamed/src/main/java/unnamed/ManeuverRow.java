/*
 * Builds and paints one row: an optional image, an optional header string and wrapped body text,
 * all in the large bold font. The constructor works out the width left for the text, wraps the
 * text into textLayout, and sets the row height to the larger of the image height and the text
 * height. paint walks along the row from one edge, placing the image, then the header, then the
 * text lines. It then draws separator lines and, when selected, a double frame.
 * ServerConfig.rightToLeft decides which edge the walk starts from and the direction it takes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ManeuverRow extends Element {
	
	private static final int padding = 3;
	
	private String text2;

	public int index2;
	
	private TextFont font2 = ServerConfig.largeBoldFont;
	
	private boolean selected;

	ManeuverRow(int width, Image image, String header, String text, int align, int order) {
		this.kind = 1;
    	this.width = (short)width;
    	this.image = image;    	
    	text2 = header;
    	zOrder = (short)align;
    	index2 = order;
    	
    	// The parameter is reused as the text width. Example: width 240, image 32 wide, header 40
    	// wide gives 240-12-32-(40+3) = 153.
    	width = this.width - (padding << 2);
    	height = 0;
    	if (image != null) {
    		width -= image.getWidth();
    		// The height starts from the image plus padding above and below. Without an image it
    		// stays 0 until the text height is compared.
    		height = (short)(2*padding+image.getHeight());
    	}
    	
    	if (text2 != null) {
    		width -= font2.stringWidth(header) + padding;
    	}
    	
    	textLayout.setString(text);
    	UiUtils.layoutBuffer(textLayout, font2, 6, width);
    	
    	// Example: 3 lines at spacing 16 give 6+48 = 54. This replaces the image height only if it
    	// is larger.
    	int textHeight = (padding << 1) + textLayout.count*font2.spacing;
    	if (textHeight > height) {
    		height = (short)textHeight;
    	}  	    	
    }
	
	final void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	protected final void paint(Graphics dc, int itemHeight, boolean highlighted) {
				
		if (highlighted) {
	    	dc.setColor(Settings.colorRail);	    	
        	dc.fillRect(0, 0, width+1, itemHeight);
		}	    	
		
    	// With the flag unset, items start at the right edge and are anchored RIGHT, so each step
    	// subtracts; with it set, they start at the left and add.
    	int textLeft = ServerConfig.rightToLeft ? padding : (width-padding);
	    if (image != null) {
    	    int anchor = ServerConfig.rightToLeft ? Graphics.LEFT | Graphics.TOP : Graphics.RIGHT | Graphics.TOP;
	        dc.drawImage(image, textLeft, padding, anchor);
	        if (ServerConfig.rightToLeft) {
	        	// The gap after the image is two paddings.
	        	textLeft += image.getWidth() + (padding << 1);
	        } else {
	        	textLeft -= image.getWidth() + (padding << 1);
	        }
	    }	    

	    if (selected) {
        	dc.setColor(Settings.colorShadow);
	    } else {
	    	dc.setColor(Settings.colorMinorRoad);
	    }
	    
	    if (text2 != null) {
	    	int header_width = font2.stringWidth(text2);
	    	
	    	// The header sits one header width further along the walk direction from the current
	    	// position.
	    	int header_left = ServerConfig.rightToLeft ? textLeft + header_width : textLeft - header_width;
	    	
	    	int anchor = ServerConfig.rightToLeft ? Graphics.RIGHT | Graphics.TOP : Graphics.LEFT | Graphics.TOP;	    	
	        font2.drawString(text2, dc, header_left, padding, anchor);
	        
	        textLeft = header_left;
	        
	        if (ServerConfig.rightToLeft) {
	        	textLeft += (padding << 1);
	        } else {
	        	// Going leftward, the gap after the header is one pixel wider than going
	        	// rightward.
	        	textLeft -= (padding << 1) + 1;	    	
	        }
	    }

	    int anchor = ServerConfig.rightToLeft ? Graphics.LEFT | Graphics.TOP : Graphics.RIGHT | Graphics.TOP;
	    int top = padding;
	    int dy = font2.spacing;	    
	    if (textLayout.rewind()) {	    	
            // paintNextLine returns a negative value once all lines are drawn; each drawn line
            // moves down by the font spacing.
            while (textLayout.paintNextLine(dc, font2, textLeft, top, anchor) >= 0) {
	    		top += dy;
		    }    		    
	    }
	    
	    // The clip is clamped to 0..itemHeight-1 so that the separator lines stay inside this item.
	    int top2 = dc.getClipY();
	    int bottom2 = top2+dc.getClipHeight()-1;
	    
	    if (bottom2 > itemHeight-1) {
	    	bottom2 = itemHeight-1;
	    }
	    if (top2 < 0) {
	    	top2 = 0;
	    }
	    
	    int w = width;
	    dc.setColor(9410199);
	    dc.drawLine(0, top2, width, top2);
	    dc.drawLine(0, bottom2, width, bottom2);
	    
	    // The second, inset rectangle doubles the frame width along the clamped vertical range.
	    if (selected) {
			dc.drawRect(0, top2, w, bottom2-top2);
			dc.drawRect(1, top2+1, w-2, bottom2-top2-2);
	    }
	}	
}
