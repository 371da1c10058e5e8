/*
 * Route between two places that holds label texts and, after load, the legs and points parsed from
 * a MapData stream. load chains consecutive legs in both directions and stores on each leg its
 * offset difference from the leg before it. The getFirst accessors read the first leg and
 * getSegment reads the second. openReader and openWriter wrap the parsed header, so load must run
 * first. A static palette turns a byte index into a packed RGB int.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

public final class NavRoute {

	private final Place startPoint;

	private final Place endPoint;

	/**
	 * Each row holds red, green and blue values, each from 0 to 255.
	 */
	private static int[][] namedColors = new int[][] { { 255, 250, 250 },
			{ 248, 248, 255 }, { 245, 245, 245 }, { 220, 220, 220 },
			{ 255, 250, 240 }, { 253, 245, 230 }, { 250, 240, 230 },
			{ 250, 235, 215 }, { 255, 239, 213 }, { 255, 235, 205 },
			{ 255, 228, 196 }, { 255, 218, 185 }, { 255, 222, 173 },
			{ 255, 228, 181 }, { 255, 248, 220 }, { 255, 255, 240 },
			{ 255, 250, 205 }, { 255, 245, 238 }, { 240, 255, 240 },
			{ 245, 255, 250 }, { 240, 255, 255 }, { 240, 248, 255 },
			{ 230, 230, 250 }, { 255, 240, 245 }, { 255, 228, 225 },
			{ 255, 255, 255 }, { 0, 0, 0 }, { 47, 79, 79 }, { 105, 105, 105 },
			{ 112, 128, 144 }, { 119, 136, 153 }, { 190, 190, 190 },
			{ 211, 211, 211 }, { 25, 25, 112 }, { 0, 0, 128 },
			{ 100, 149, 237 }, { 72, 61, 139 }, { 106, 100, 205 },
			{ 123, 104, 238 }, { 132, 112, 255 }, { 0, 0, 205 },
			{ 65, 105, 225 }, { 0, 0, 255 }, { 30, 144, 255 },
			{ 0, 191, 255 }, { 135, 206, 235 }, { 135, 206, 250 },
			{ 70, 130, 180 }, { 176, 196, 222 }, { 173, 216, 230 },
			{ 176, 224, 230 }, { 175, 238, 238 }, { 0, 206, 209 },
			{ 72, 209, 204 }, { 64, 224, 208 }, { 0, 255, 255 },
			{ 224, 255, 255 }, { 95, 158, 160 }, { 102, 205, 170 },
			{ 127, 255, 212 }, { 0, 90, 0 }, { 85, 107, 47 },
			{ 143, 188, 143 }, { 46, 139, 87 }, { 60, 179, 113 },
			{ 32, 178, 170 }, { 152, 251, 152 }, { 0, 255, 127 },
			{ 124, 252, 0 }, { 0, 255, 0 }, { 127, 255, 0 }, { 0, 250, 154 },
			{ 173, 255, 47 }, { 50, 205, 50 }, { 154, 205, 50 },
			{ 34, 139, 34 }, { 107, 142, 35 }, { 189, 183, 107 },
			{ 240, 230, 140 }, { 238, 232, 170 }, { 250, 250, 210 },
			{ 255, 255, 224 }, { 255, 255, 0 }, { 255, 215, 0 },
			{ 238, 221, 130 }, { 218, 165, 32 }, { 184, 134, 11 },
			{ 188, 143, 143 }, { 205, 92, 92 }, { 139, 69, 19 },
			{ 160, 82, 45 }, { 205, 133, 63 }, { 222, 184, 135 },
			{ 245, 245, 220 }, { 245, 222, 179 }, { 244, 164, 96 },
			{ 210, 180, 140 }, { 210, 105, 30 }, { 178, 34, 34 },
			{ 165, 42, 42 }, { 233, 150, 122 }, { 250, 128, 114 },
			{ 255, 160, 122 }, { 255, 165, 0 }, { 255, 140, 0 },
			{ 255, 127, 80 }, { 240, 128, 128 }, { 255, 99, 71 },
			{ 255, 69, 0 }, { 255, 0, 0 }, { 255, 105, 180 }, { 255, 20, 147 },
			{ 255, 192, 203 }, { 255, 182, 193 }, { 219, 112, 147 },
			{ 176, 48, 96 }, { 199, 21, 133 }, { 208, 32, 144 },
			{ 255, 0, 255 }, { 238, 130, 238 }, { 221, 160, 221 },
			{ 218, 112, 214 }, { 186, 85, 211 }, { 153, 50, 204 },
			{ 148, 0, 211 }, { 138, 43, 226 }, { 160, 32, 240 },
			{ 147, 112, 219 }, { 216, 191, 216 }, { 169, 169, 169 },
			{ 0, 0, 139 }, { 0, 139, 139 }, { 139, 0, 139 }, { 139, 0, 0 },
			{ 144, 238, 144 }, { 252, 239, 170 }, { 255, 198, 186 },
			{ 54, 73, 54 }, { 35, 32, 53 }, { 225, 225, 225 },
			{ 235, 235, 235 }, { 245, 245, 245 } };

	/**
	 * Packs a row as red<<16 + green<<8 + blue; for example, {255, 165, 0} gives 16711680 + 42240
	 * + 0 = 16753920. A negative byte or an index past the last row throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int packColor(byte colorIndex) {
		return (NavRoute.namedColors[colorIndex][0] << 16) + (NavRoute.namedColors[colorIndex][1] << 8)
				+ NavRoute.namedColors[colorIndex][2];
	}

	private String label = null;

	private String hint = null;

	private int index;

	private String name;

	private Bounds owner;

	private Vector segments;

	private Vector points;

	private MapData header;

	private boolean loaded;

	public NavRoute(Place startPoint, Place endPoint, int index) {
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		this.index = index;
	}

	public final Place getStartPoint() {
		return startPoint;
	}

	public final Place getEndPoint() {
		return endPoint;
	}

	public final String getLabel() {
		return label;
	}

	public final String getHint() {
		return hint;
	}

	public final boolean hasHint() {
		return (hint != null);
	}

	public final void setLabels(String labelParam, String hintParam) {
		label = labelParam;
		hint = hintParam;
	}

	public final int getIndex() {
		return index;
	}

	/**
	 * Reads the first leg, so the legs must already be loaded; before load, segments is null.
	 */
	public final int getFirstWidth() {
		return ((MapEntry) segments.elementAt(0)).getStart();
	}

	public final int getFirstHeight() {
		return ((MapEntry) segments.elementAt(0)).getEnd();
	}

	public final synchronized String getName() {
		return name;
	}

	public final synchronized Bounds getBounds() {
		return owner;
	}

	/**
	 * Returns 0 before load, and the first leg's offset after it.
	 */
	public final int getFirstX() {
		if (segments == null) {
			return 0;
		}

		return ((MapEntry) segments.elementAt(0)).offset;
	}

	public final int getFirstY() {
		if (segments == null) {
			return 0;
		}

		return ((MapEntry) segments.elementAt(0)).level;
	}

	public final Vector getPoints() {
		return points;
	}

	/**
	 * Returns null before load rather than an empty enumeration.
	 */
	public final synchronized Enumeration getSegments() {
		if (segments == null) {
			return null;
		}

		return segments.elements();
	}

	/**
	 * Returns the second leg, so the route needs at least two legs.
	 */
	public final MapEntry getSegment() {
		return (MapEntry) segments.elementAt(1);
	}

	/**
	 * Stores the name and owning bounds under the instance lock.
	 */
	public final synchronized void setRouteInfo(String nameParam,
			String totalTime, String averageSpeed, String vehicleType, SearchHit startHit,
			SearchHit endHit, Bounds ownerParam) {
		name = nameParam;
		owner = ownerParam;
		StringBuffer localStringBuffer = new StringBuffer();

		UnitStrings.defaultInstance.appendSpeedString(averageSpeed, localStringBuffer);
	}

	public final synchronized boolean load(InputStream paramDataInputStream) throws IOException {
		header = MapData.read(paramDataInputStream);
		segments = header.legs;

		// Example with legs A, B and C: A.parent=B, B.next=A, B.parent=C, C.next=B. getParent then
		// walks forward along the list.
		int i = segments.size() - 1;
		for (int j = 0; j < i; j++) {
			MapEntry l1 = (MapEntry) segments.elementAt(j);
			MapEntry l2 = (MapEntry) segments.elementAt(j + 1);
			l1.parent = l2;
			l2.next = l1;
		}

		// Needs at least one leg; with an empty list the loop is skipped but elementAt(0) throws.
		MapEntry l5 = (MapEntry) segments.elementAt(0);
		MapEntry l3 = l5.getParent();

		// Store the x difference between each leg and the one before it
		while (l3 != null) {
			// The value is the predecessor's offset minus this leg's offset. For example, offsets
			// 100, 60 and 10 give 40 on the second leg and 50 on the third, and the first leg's
			// value is untouched.
			l3.value = l5.offset - l3.offset;
			l5 = l3;
			l3 = l3.getParent();
		}

		points = header.points;

		StringBuffer localStringBuffer = new StringBuffer();
		UnitStrings.defaultInstance.appendDistance(getFirstX(), localStringBuffer,
				true);

		// loaded becomes true only after parsing and linking finish; an exception from
		// MapData.read leaves it unchanged.
		loaded = true;
		return true;
	}

	public final TableEntryReader openReader() throws IOException {
		return new TableEntryReader(header);
	}

	public final DirectionSegment openWriter() throws IOException {
		return new DirectionSegment(header);
	}

	public final boolean isLoaded() {
		return loaded;
	}

	/**
	 * Compares the Geometry.distance between the two places' width/height pairs, cast to int,
	 * against 5000000. A null place, or a distance of exactly 5000000, counts as not far apart.
	 */
	public static boolean isFarApart(Place from, Place to) {
		if ((from == null) || (to == null)) {
			return false;
		}

		int i = (int) Geometry.distance(from.getWidth(), from.getHeight(),
				to.getWidth(), to.getHeight());
		if (i > 5000000) {
			return true;
		}

		return false;
	}

}
