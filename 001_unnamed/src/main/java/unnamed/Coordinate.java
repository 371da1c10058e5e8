/*
 * Mutable pair of integer left and top positions, zero by default.
 */
package unnamed;

final class Coordinate {
	int left;
	int top;

	public Coordinate() {
	}

	public Coordinate(int left, int top) {
		this.left = left;
		this.top = top;
	}
}
