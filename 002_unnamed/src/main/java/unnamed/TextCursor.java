/*
 * Holds cursor and selection indexes over a text source and decodes the text at selectEnd.
 */
package unnamed;

public final class TextCursor {
	public int selectStart;
	public int selectEnd;
	public final ActorState textSource;
	public int lineIndex;
	public int markIndex;
	public int columnIndex;

	public TextCursor(ActorState mscTextsource) {
		this.textSource = mscTextsource;
		this.reset();
	}

	/**
	 * Returns an empty string when selectEnd is negative, as after reset, or when decoding gives
	 * null.
	 */
	public final String getText() {
		String s = "";
		char[] arrayLine;
		if (this.selectEnd >= 0 && (arrayLine = TextUtil.decodeUtf8(this.textSource.dataA, this.selectEnd, 0, false)) != null) {
			s = new String(arrayLine);
		}

		return s;
	}

	public final void reset() {
		this.lineIndex = -1;
		this.columnIndex = 0;
		this.selectStart = -1;
		this.selectEnd = -1;
		this.markIndex = -1;
	}
}
