/*
 * Map header read from a data stream, holding an origin offset and scale factors for converting
 * between float coordinates and integer map coordinates. The constructor reads its fields in a
 * fixed order and links the new instance after the given previous one, forming a doubly linked
 * chain walked through getNext. writeHeader and writeFooter load a TableEntryReader with this
 * map's id and name and position its input relative to baseY.
 */
package unnamed;

import java.io.IOException;

public final class MiniMap {

	private int offsetX;

	private int offsetY;

	private float scaleX;
	
	private float scaleY;

	public final short width;

	public final short height;

	protected int baseY;

	private MiniMap next;

	private MiniMap previous;

	private int mapId;

	private String mapName;

	public final MiniMap getNext() {
		return next;
	}

	public final int toX(float xGam) {
		return (int) (xGam * scaleX - offsetX);
	}

	public final int fromX(int xZ) {
		return (int) ((xZ + offsetX) * scaleY);
	}

	public final int toY(float yGam) {
		return (int) (yGam * 6.378137E06F - offsetY);
	}

	public final int fromY(int yZ) {
		return (int) ((yZ + offsetY) * 107.17319F);
	}

	public final void writeHeader(TableEntryReader paramTableEntryReader)
			throws IOException {
		paramTableEntryReader.table = this;
		paramTableEntryReader.flags = width;
		paramTableEntryReader.level = height;
		paramTableEntryReader.id = mapId;
		paramTableEntryReader.name = mapName;
		paramTableEntryReader.count = 1;
		paramTableEntryReader.input.setPosition(baseY);
		paramTableEntryReader.advance(false);
	}

	public final void writeFooter(TableEntryReader paramTableEntryReader) {
		paramTableEntryReader.table = previous;
		paramTableEntryReader.flags = 0;
		paramTableEntryReader.level = 0;

		paramTableEntryReader.id = mapId;
		paramTableEntryReader.name = mapName;

		paramTableEntryReader.count = 1;
		paramTableEntryReader.kind = 1022;
		paramTableEntryReader.input.setPosition(baseY - 24);
	}

	protected MiniMap(DataStream paramDataStream, MiniMap paramPrevious,
			int paramInt1, int paramInt2, String paramString) throws IOException {
		mapId = paramInt1;
		mapName = paramString;

		paramDataStream.readShort();

		offsetX = paramDataStream.readInt();
		offsetY = paramDataStream.readInt();

		// The scale tag must follow the two origin ints directly, otherwise construction fails
		// with an IOException.
		if (!MapData.isScaleTag(paramDataStream.readUnsignedShort())) {
			throw new IOException("MiniMap.MiniMap(): no SCALE after ORIGO");
		}

		width = paramDataStream.readShort();
		height = paramDataStream.readShort();

		// 16.16 fixed-point scale: fraction first, then the integer part
		int i = paramDataStream.readUnsignedShort();

		int j = paramDataStream.readUnsignedShort();

		// The integer part is 32 bits built from two unsigned shorts, high word first. For
		// example, words 32768, 0 and 3 give 0.5 + 3 = 3.5.
		scaleX = i / 65536.0F + ((long) j << 16 | paramDataStream.readUnsignedShort());

		// scaleY is a fixed constant divided by 6.2831855 times scaleX, so a larger scaleX gives a
		// smaller scaleY.
		scaleY = 4.2949673E09F / (6.2831855F * scaleX);

		// Linking happens only after every read succeeds, so a failed read leaves the previous
		// map's next untouched.
		if (paramPrevious != null) {
			paramPrevious.next = this;
		}

		previous = paramPrevious;
	}

}
