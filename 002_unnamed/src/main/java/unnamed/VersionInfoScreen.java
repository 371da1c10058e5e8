/*
 * Builds and paints an about screen. init fills placeholders in string-table entries with
 * application and settings values, converts them to char arrays, lays out an optional text block
 * and loads a logo. paint stacks those lines at a fixed gap and adds the optional lines only when
 * both their data and the matching Settings flag are present. It then places the logo and hands
 * the final y to paintScroll. init must run before paint, since paint reads the arrays it creates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class VersionInfoScreen extends ScrollBar {
	private char[] versionText;
	private char[] buildText;
	private char[] resourceText;
	private char[] rmsIdText;
	private char[] imsiText;
	private char[] imeiText;
	private char[] pinText;
	private TextLayout contentWidget;
	private Image logoImage;

	public VersionInfoScreen(int width) {
		super(width, ServerConfig.appName);
	}

	public final void init() {
		super.init();
		// Text wraps within the width minus 18 and a further 12, so with width 240 the block is
		// 210 pixels wide.
		int w = width - 18 - 12;
		backgroundColor = 0xffffff;

		versionText = UiUtils.processChars(StringTable.getStringIfPresent(272, "<version_num>", owner.appName));
		buildText = UiUtils.processChars(StringTable.getStringIfPresent(273, "<build_num>", AppSettings.lastSearch));
		resourceText = UiUtils.processChars(StringTable.getStringIfPresent(274, "<resource_num>", AppSettings.lastRoute));
		rmsIdText = UiUtils.processChars(StringTable.getStringIfPresent(275, "<rms_id_num>", String.valueOf(AppSettings.lastSyncTime)));

		// Each optional line is built only when its Settings flag is on; paint repeats the flag
		// test so it never draws an array that was not built.
		if (Settings.scaleBar) {
			imsiText = UiUtils.processChars(StringTable.getStringIfPresent(276, "<imsi_num>", String.valueOf(AppSettings.lastUpdateTime)));
		}

		if (Settings.showLabels) {
			pinText = UiUtils.processChars(StringTable.getStringIfPresent(278, "<pin>", AppSettings.sessionToken));
		}

		if (Settings.landmarks) {
			imeiText = UiUtils.processChars(StringTable.getStringIfPresent(227, "<imei_num>", AppSettings.userId));
		}

		logoImage = ImageCache.loadImage("/i/about_screen.png");

		if (Settings.hints) {
			// Server parameter 7, when present, replaces the built-in string 279 as the text
			// block.
			if (ServerConfig.hasServerParam((short) 7)) {
				String legalText = ServerConfig.getServerParam((short) 7);
				contentWidget = UiUtils.layoutString(legalText, ServerConfig.mediumFont, Graphics.TOP | Graphics.LEFT, w);
			} else {
				contentWidget = UiUtils.layoutIdToText(279, ServerConfig.mediumFont, Graphics.TOP | Graphics.LEFT, w);
			}
		}

		super.addStandardCommand(6);
	}

	protected final void paint(Graphics g) {
		int x = 6;
		int y = 6;
		if (beginPaint(g)) {
			TextFont font = ServerConfig.mediumFont;
			// Lines advance by one less than the font spacing.
			int lineGap = font.spacing - 1;

			g.setColor(textColor);

			drawText(versionText, font, x, y);
			y += lineGap;

			drawText(buildText, font, x, y);
			y += lineGap;

			drawText(resourceText, font, x, y);
			y += lineGap;

			drawText(rmsIdText, font, x, y);
			y += lineGap;

			if (AppSettings.lastUpdateTime != -1L && Settings.scaleBar) {
				drawText(imsiText, font, x, y);
				y += lineGap;
			}

			if (AppSettings.userId != null && AppSettings.userId.trim().length() > 0 && Settings.landmarks) {
				drawText(imeiText, font, x, y);
				y += lineGap;
			}

			if (AppSettings.sessionToken != null && AppSettings.sessionToken.length() > 0 && Settings.showLabels) {
				drawText(pinText, font, x, y);
				y += lineGap;
			}

			if (AppSettings.deviceId != null && AppSettings.deviceId.length() > 0) {
				// The device line is built on each paint rather than in init, and depends only on
				// deviceId being non-empty.
				char[] mdnText = StringTable.getStringIfPresent(277, "<mdn_num>", AppSettings.deviceId);
				drawText(UiUtils.processChars(mdnText), font, x, y);
				y += lineGap;
			}

			// Draw text block
			if (contentWidget != null) {
				y = layoutText(contentWidget, font, x, y, lineGap);
			}

			// Draw logo image, centered in the remaining space when it fits
			if (logoImage != null) {
				// Centred horizontally within width minus 18. Example: track length 200, y 120 and
				// image height 40 give totalHeight 166 and offset 17, so the image is drawn at 137
				// and y ends at 194, which the final 6 brings to exactly 200. When the content
				// does not fit, the image follows the text directly.
				int imgX = (width - 18 - logoImage.getWidth()) / 2;
				int imgY = y;
				int imgH = logoImage.getHeight();
				int totalHeight = imgY + imgH + 6;
				int available = getTrackLength();
				if (totalHeight < available) {
					int centerOffset = (available - totalHeight) / 2;
					imgY += centerOffset;
					g.drawImage(logoImage, imgX, imgY, Graphics.TOP | Graphics.LEFT);
					y = imgY + imgH + centerOffset;
				} else {
					g.drawImage(logoImage, imgX, imgY, Graphics.TOP | Graphics.LEFT);
					y = imgY + imgH;
				}
			}

			y += 6;
		}
		// paintScroll runs even when beginPaint returns false, and then receives the unchanged
		// start y of 6.
		super.paintScroll(g, y);
	}

	public final void onCommand(CommandItem cmd) {
	}
}
