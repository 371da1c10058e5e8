package unnamed;

/**
 * Bounds given by left, top, right and bottom edges, with a coordinate array.
 */
public final class PixelImage extends PositionState {

	/**
	 * Declares only fields; none are set here.
	 */
	int[] coordinates;
	int left;
	int top;
	int right;
	int bottom;
}
