/*
 * Caches the screen size, its halves, the half-size aspect ratio and a scale factor, all
 * recomputed by setSize.
 */
package unnamed;

public final class ScreenMetrics {
	public int height;
	public int halfHeight;
	public int width;
	public int halfWidth;
	public float aspect;
	public float scale;

	public ScreenMetrics(int width, int height, boolean flag) {
		this.setSize(width, height);
	}

	public final void setSize(int width, int height) {
		this.height = height;
		this.halfHeight = height >> 1;
		this.width = width;
		this.halfWidth = width >> 1;
		// For 240 by 320: halves 120 and 160, aspect 0.75, scale 320/208, about 1.54.
		this.aspect = (float) this.halfWidth / (float) this.halfHeight;
		// scale relative to a 208 pixel reference on the longer side
		if(height > width) {
			this.scale = (float) height / (float) 208;
		} else {
			this.scale = (float) width / (float) 208;
		}

	}
}
