/*
 * Holds a range parsed from "start_end" with both halves in hexadecimal, e.g. "1a_ff" gives 26 to
 * 255; null keeps 0 and 0.
 */
package unnamed;

public final class HexRange {
	int start;
	int end;

	public HexRange() {
		this.start = 0;
		this.end = 0;
	}

	public HexRange(String range) {
		if (range != null) {
			this.start = Integer.parseInt(range.substring(0, range.indexOf("_")), 16);
			this.end = Integer.parseInt(range.substring(range.indexOf("_") + 1, range.length()), 16);
		}
	}
}
