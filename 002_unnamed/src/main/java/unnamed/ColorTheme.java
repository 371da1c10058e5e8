/*
 * Holds colors and sizes for one of two themes, picked by the constructor's darkMode flag. The
 * constructor fills the inherited colors, the six-entry gradientTop and gradientBottom tables and
 * three fixed four-entry palettes. layoutFor first resets the heights and sizes to base values and
 * then shifts them by a density step worked out from the view width. Because of that reset,
 * layoutFor can be called again whenever the view changes without the adjustments piling up.
 */
package unnamed;

/** Theme configuration */
public final class ColorTheme extends NavState
{
	public int trackColor;
	public int frameStyle;
	public int labelColor;
	public int accentColor;
	public int selectedColor;
	public int highlightColor;
	public int shadowColor;
	public int nightBackground;
	public int alphaLevel;
	public int spacing = 40;
	public int[] gradientTop;
	public int[] gradientBottom;
	/**
	 * Per-level sizes set by layoutFor: entries 0 and 1 follow unitSize, 2 and 3 follow innerSize,
	 * and 4 and 5 start at 7 and 3 before scaling.
	 */
	public int[] gradientMid;
	public int innerSize;
	public TextFont font;
	private int[] paletteA;
	private int[] paletteB;
	private int[] paletteC;

	public ColorTheme(boolean darkMode)
	{
		super((short)0);
		gradientTop = new int[6];
		gradientBottom = new int[6];
		gradientMid = new int[6];
		paletteA = new int[4];
		paletteB = new int[4];
		paletteC = new int[4];
		super.maxHeight = 80;
		super.unitSize = 17;
		if(darkMode) {
			gradientEnabled = true;
			background = Palette.darkBackground;
			fillColor = 0;
			frameStyle = Palette.darkFrameStyle;
			borderColor = 127999;
			focusColor = 6265254;
			highlightColor = 16768256;
			shadowColor = 16030227;
			accentColor = 16724273;
			nightBackground = 0xff000000;
			gradientTop[0] = Palette.largeColor; gradientBottom[0] = 3421236;
			gradientTop[1] = Palette.largeColor; gradientBottom[1] = 3421236;
			gradientTop[2] = Palette.mediumColor; gradientBottom[2] = 3421236;
			gradientTop[3] = Palette.mediumAltColor; gradientBottom[3] = 3421236;
			gradientTop[4] = Palette.smallColor; gradientBottom[4] = 3421236;
			gradientTop[5] = Palette.tinyColor; gradientBottom[5] = 0xff000000;
			labelColor = 0;
			selectedColor = 16724273;
			trackColor = 16185336;
			alphaLevel = 220;
		} else {
			gradientEnabled = false;
			background = 2105376;
			fillColor = 16777215;
			frameStyle = Palette.lightFrameStyle;
			borderColor = 16575851;
			focusColor = 8221748;
			highlightColor = 5694718;
			shadowColor = 0;
			accentColor = 3145226;
			nightBackground = 4218944;
			gradientTop[0] = 23878; gradientBottom[0] = 3145226;
			gradientTop[1] = 23878; gradientBottom[1] = 3145226;
			gradientTop[2] = 23878; gradientBottom[2] = 7011920;
			gradientTop[3] = 23878; gradientBottom[3] = 3145226;
			gradientTop[4] = 23878; gradientBottom[4] = 9633406;
			gradientTop[5] = 23878; gradientBottom[5] = 9633406;
			labelColor = 16777215;
			selectedColor = 16575851;
			trackColor = Palette.lightTrackColor;
			alphaLevel = 167;
		}

		paletteA[0] = 2003199;
		paletteB[0] = 0xff000000;
		paletteC[0] = 0xff000000;
		paletteA[1] = 10025880;
		paletteB[1] = 0xff000000;
		paletteC[1] = 8190976;
		paletteA[2] = 14473946;
		paletteB[2] = 7829367;
		paletteC[2] = 13684944;
		paletteA[3] = 2003199;
		paletteB[3] = 0xff000000;
		paletteC[3] = 0xff000000;
	}

	public final void layoutFor(boolean usePrimaryHeight, int viewWidth, int fontHeight)
	{
		super.baseHeight = 25;
		super.activeHeight = 35;
		super.currentHeight = super.activeHeight;
		super.unitSize = 17;
		innerSize = 13;
		int densityBucket = 0;

		int widthToFont;
		// Views under 18 units of 17 pixels wide get bucket -1, and only with the primary height;
		// wider views get 2 at twice fontHeight or more and 1 at one and a half times. Example:
		// width 320 and fontHeight 20 give 18 units, and 320 >= 40, so bucket 2.
		if((widthToFont = viewWidth / super.unitSize) > 0 && widthToFont < 18) {
			if(usePrimaryHeight) {
				densityBucket = -1;
			}
		} else {
			if(viewWidth >= fontHeight << 1) {
				densityBucket = 2;
			} else if(viewWidth >= fontHeight * 3 >> 1) {
				densityBucket = 1;
			}
		}
		// A non-primary height adds one step, so a narrow view ends at 0 instead of -1.
		if(!usePrimaryHeight) {
			densityBucket++;
		}
		gradientMid[0] = super.unitSize;
		gradientMid[1] = super.unitSize;
		gradientMid[2] = innerSize;
		gradientMid[3] = innerSize;
		gradientMid[4] = 7;
		gradientMid[5] = 3;
		// Each bucket moves sizes by 3; a negative move takes 3 more off activeHeight and
		// baseHeight, so bucket -1 gives baseHeight 25 - 3 - 3 = 19, activeHeight 29 and
		// currentHeight 32.
		if(densityBucket != 0) {
			int densityScale = densityBucket * 3;
			baseHeight += densityScale;
			super.activeHeight += densityScale;
			if(densityScale < 0) {
				super.activeHeight -= 3;
				baseHeight -= 3;
			}
			super.currentHeight += densityScale;
			super.unitSize += densityScale;
			innerSize += densityScale;
			for(int i = 0; i < 6; i++) {
				gradientMid[i] += densityScale;
				// Gradient sizes never drop below 3.
				if(gradientMid[i] < 3) {
					gradientMid[i] = 3;
				}
			}
		}
	}
}
