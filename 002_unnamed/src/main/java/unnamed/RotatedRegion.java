/*
 * Converts between screen pixels and map positions for a rotated, scaled view, using 9-bit
 * fixed-point rotation. setTransform must run first: it sets the projection origin, the display
 * size and the rotation factors. When centered is set, it also sets the metre offsets.
 * containsPoint maps a screen point to map coordinates, and pickPoint maps a map point back to the
 * screen. Both leave their output in resultX and resultY, or -1 when the projection fails.
 */
package unnamed;

public final class RotatedRegion extends Projection {	
    public int resultX;
    public int resultY;
    
    private int width;
    private int height;
    private int cosFixed;
    private int sinFixed;
    int baseX, baseY, baseAngle;
    private int offsetX;
    private int offsetY;
    public boolean centered;
    private final RouteNavigator parent;
    
    public RotatedRegion(RouteNavigator parent) {
        this.parent = parent;
    	centered = false;
    }
    
    protected final void setTransform(int gpsX, int gpsY, int gpsHdg, int displayWidth, int displayHeight, int displayHdg, int oxCm, int oyCm) {
    	super.init(gpsX, gpsY, gpsHdg);
    	baseX = gpsX;
    	baseY = gpsY;
    	baseAngle = gpsHdg;
    	
    	if (centered) {
    		// The display size is halved and divided by 10 to give the offset in metres.
    		int half_width_m = (displayWidth/2)/10;
    		int half_height_m = (displayHeight/2)/10;
    		toMetres(oxCm, oyCm);    		
    		offsetX = northing-half_width_m;
    		offsetY = easting-half_height_m;
    	}
    	int heading = -displayHdg;
    	
    	width = displayWidth;
    	height = displayHeight;
    	
    	// The negated heading is folded into 0..359. Example: displayHdg 90 gives -90, absHdg 90,
    	// then 360-90 = 270; displayHdg -450 gives 450, folded to 90.
    	int absHdg = heading;
    	
        if (absHdg < 0) { 
        	absHdg = -absHdg;
        }
        
        while (absHdg >= 360) {
        	absHdg -= 360;
        }
        
        if (heading < 0) {
        	absHdg = 360 - absHdg;                	
        }
        
        int rot_r = absHdg*1000000;        
        int rotc = MathUtil.sin(rot_r);
        int rots = MathUtil.cos(rot_r);            
        // The sine result goes into cosFixed and the cosine into sinFixed. Each is shifted left 9
        // bits and divided by 100,000,000, so products with them are later shifted right by 9.
        cosFixed = (int)((((long)rotc) << 9)/100000000);
        sinFixed = (int)((((long)rots) << 9)/100000000);	   	
    }
    
    public final boolean containsPoint(int x, int y) {
    	// Screen y grows downward; flipping it makes y grow upward, matching the map axes.
    	y = parent.screenY-y;
    	
		// The pixel position is scaled to the display size over the screen size, then divided by
		// 10, in long to avoid overflow.
		long tx = (((long)x)*width)/parent.screenX/10;
		long ty = (((long)y)*height)/parent.screenY/10;
		
		long ox = (width >> 1)/10;
		long oy = (height >> 1)/10;	
		
		tx -= ox;
		ty -= oy;
	
		ox = ox << 9;
		oy = oy << 9;
	    
	    // The point is rotated about the display centre. Adding 256 before the 9-bit shift rounds
	    // to the nearest unit instead of truncating.
	    long rx = (ox + (tx * cosFixed) + (ty * sinFixed) + 256) >> 9;
	    long ry = (oy - (tx * sinFixed) + (ty * cosFixed) + 256) >> 9;
	    
	    boolean result;
	    
	    if (centered) {
		    result = super.toLatLon(offsetX+rx, offsetY+ry);
		} else {
		    result = super.fromMetres(rx, ry);
		}
	    
	    if (result) {	    	
	    	resultX = northing;
	    	resultY = easting;	    	
	    	return true;
		}
	    
	    resultY = -1;
	    resultX = -1;    
		return false;
	}
    
    public final boolean pickPoint(int x, int y, int inset) {
		
		boolean result;
		if (centered) {
			result = super.toMetres(x, y);
			// The offsets set in setTransform are removed, undoing the shift that containsPoint
			// adds.
			northing -= offsetX;
			easting -= offsetY;
		} else {
			result = super.toLocalMetres(x, y);
		}			
		
		if (result) {
			// Local metres are scaled back to screen pixels, the reverse of the scaling in
			// containsPoint.
			x = (int)((((long)northing)*parent.screenX*10)/width);
			y = (int)((((long)easting)*parent.screenY*10)/height);
			
			int ox = parent.screenX >> 1;
			int oy = parent.screenY >> 1;
			
			x -= ox;
			y -= oy;
			
			ox = ox << 9;
			oy = oy << 9;
			
		    // The sine terms here have the opposite sign to containsPoint, so this rotates the
		    // other way.
		    resultX = (ox + (x * cosFixed) - (y * sinFixed) + 256) >> 9;
		    resultY = (oy + (x * sinFixed) + (y * cosFixed) + 256) >> 9;
		    
		    resultY = parent.screenY-resultY;
		    
		    // Example: screenX 240, inset 5 accepts resultX from 5 to 234; points in the margin
		    // return false but keep their computed coordinates.
		    if ((resultX >= inset) && (resultX < (parent.screenX-inset)) && (resultY >= inset) && (resultY < (parent.screenY-inset))) {
		    	return true;
		    }

		    return false;
		}
		
	    resultY = -1;
	    resultX = -1;    
		return false;		
	}
}
