package unnamed;

/** Fixed map colours of the ColorTheme day and night schemes that are not written out there. */
final class Palette
{
	/** Day map background. */
	static final int darkBackground = 0xF2EFE9;
	/** Outline of the route target line, day and night. */
	static final int darkFrameStyle = 0x7F1F1F;
	static final int lightFrameStyle = 0x000000;
	/** Day road fill colours by road class, from the largest roads down. */
	static final int largeColor = 0xFFC345;
	static final int mediumColor = 0xFFE27A;
	static final int mediumAltColor = 0xFFF1B0;
	static final int smallColor = 0xFFFFFF;
	static final int tinyColor = 0xFFFFFF;
	/** Night track colour. */
	static final int lightTrackColor = 0xA0A0A0;

	private Palette()
	{
	}
}
