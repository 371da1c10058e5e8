package unnamed;

public abstract class Picture implements Serializable {
	protected int width;
	protected int height;

	public Picture(int i, int j)
	 {
	    width=i;
	    height=j;
	  }
	
	public Picture(){
		
	}

	/* Draws only when visible, always with buffer width 2 at offset 0,0.
	 */
	 public final
	    void paint(int[] buffer, int bufferWidth,int direction, int x, int y,
	                int width, int height)
	    {
		 if (isVisible())
		      drawPixels(buffer, 2, direction, 0, 0, width, height);
	    }

	 protected abstract 
	    void drawPixels(int[] buffer, int bufferWidth, int direction, int x, int y, int width, int height);

	 public final
	    int getHeight(){ return height;}
		  
	 public final
	    int getWidth() { return width;}
		 
	 public abstract 
	    boolean isVisible();

	public abstract 
	    Object  getPixels(); 

	public abstract
	    DrawingSurface getTexture();
	
}
