/*
 * Screen showing two labelled rows from a SessionRequest, one of them focused, with the focused
 * row's image below. onShow copies labels and any loaded images from the first two entries and
 * lays the rows out. It also asks the request to fetch when the first image is missing, and
 * onReset re-reads the images. Up and down move focus between the rows, and fire selects the
 * focused entry.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TwoRowMenu extends Screen {
	private SessionRequest request;
	private String[] rowLabels;
	private TextLayout[] rowTexts;
	private TextFont font;
	private Image[] icons;
	private char[] hintChars;
	private byte focusIndex;
	private int titleHeight;
	private int dragOffset;
	private int[][] rowBounds;

	/**
	 * The item must be a SessionRequest or the cast fails.
	 */
	public TwoRowMenu(int i, BaseItem item) {
		super(i, StringTable.getString(191));
		this.font = ServerConfig.largeBoldFont;
		this.rowBounds = new int[2][4];
		this.request = (SessionRequest) item;
	}

	public final void init() {
		super.init();
		this.hintChars = UiUtils.getStringById(134);
		this.dragOffset = 0;
		// titleHeight is where the image area starts: the header plus 24 pixels plus three font
		// lines plus 2. With header 20 and spacing 16 it is 94, and the request is given width by
		// height minus 94.
		this.titleHeight = super.headerHeight + 16 + 8 + 3 * this.font.spacing + 2;
		this.request.row = this.width;
		this.request.col = super.height - this.titleHeight;
		this.addCommand(5);
		this.addCommand(12);
		super.defaultCommand = null;
	}

	public final void onShow() {
		super.onShow();
		this.focusIndex = 0;
		this.rowLabels = new String[2];
		this.rowTexts = new TextLayout[2];
		this.icons = new Image[2];

		for (int i = 0; i < this.rowLabels.length; ++i) {
			this.rowTexts[i] = new TextLayout();
		}

		StreamRecord[] record = this.request.entries;

		// Expects entries to hold at least two records; only images already loaded are converted.
		for (int i = 0; i < 2; ++i) {
			this.rowLabels[i] = record[i].label;
			PackedResource img;
			if ((img = record[i].subRegion) != null && img.loaded) {
				this.icons[i] = img.toImage();
			}
		}

		this.layoutRows();
		if (this.icons[0] == null) {
			this.request.sendRequest();
		}
	}

	public final void onHide() {
		super.onHide();
		this.rowLabels = null;
		this.rowTexts = null;
		this.rowLabels = null;
	}

	/**
	 * Re-lays both rows, because focus decides which row gets 2 rather than 1 in the layout call.
	 */
	private void layoutRows() {
		int spaceForTwoLines = this.width - 16;
		for (int i = 0; i < this.rowLabels.length; ++i) {
			int depth = this.focusIndex == i ? 2 : 1;
			this.rowTexts[i].setString(this.rowLabels[i]);
			UiUtils.layoutBuffer(this.rowTexts[i], this.font, depth, spaceForTwoLines);
		}

	}

	protected final void onKeyEvent(CommandItem cmd) {
	}

	protected final void onFire(int repeat) {
		// Only repeat value 2 acts, here and in onPrev and onNext.
		if (repeat == 2) {
			this.request.selectEntry(this.focusIndex);
		}

	}

	protected final void onPrev(int repeat) {
		if (repeat == 2) {
			if (this.focusIndex > 0) {
				--this.focusIndex;
				this.layoutRows();
				this.repaint();
			}

		}
	}

	protected final void onNext(int repeat) {
		if (repeat == 2) {
			if (this.focusIndex < 1) {
				++this.focusIndex;
				this.layoutRows();
				this.repaint();
			}

		}
	}

	protected final void onBack() {
		this.request.finish();
		super.onBack();
	}

	public final void onReset() {
		StreamRecord[] record = this.request.entries;

		for (int i = 0; i < 2; ++i) {
			PackedResource img;
			if ((img = record[i].subRegion) != null && img.loaded) {
				this.icons[i] = img.toImage();
			}
		}

		this.repaint();
	}

	/**
	 * Draws each row from the header down, advancing y by its painted lines. The focused row gets
	 * a filled box two lines plus 8 pixels tall. rowBounds records each row's left, top, right and
	 * bottom.
	 */
	protected final void paint(Graphics graphics) {
		super.paintBackground(graphics);
		graphics.setColor(Settings.colorLight);
		if (Settings.colorRoute == -16777216) {
			graphics.fillRect(0, 0, this.width, super.height - super.headerHeight);
		} else {
			graphics.fillRect(0, super.headerHeight, this.width, super.height - super.headerHeight);
		}

		int y = super.headerHeight;

		for (int row = 0; row < this.rowTexts.length; ++row) {
			TextLayout tl = this.rowTexts[row];
			int lines = this.focusIndex == row ? 2 : 1;
			int h = y;
			if (tl.hasText()) {
				if (lines == 2) {
					h = y + 4;
					graphics.setColor(Settings.colorBuilding);
					graphics.fillRect(4, h, this.width - 8, 2 * this.font.spacing + 8);
					this.rowBounds[row][0] = 4;
					this.rowBounds[row][1] = h;
					this.rowBounds[row][2] = this.width - 8 + 4;
					this.rowBounds[row][3] = h + 2 * this.font.spacing + 8;
				}

				int anchor = !ServerConfig.rightToLeft ? 20 : 24;
				graphics.setColor(lines == 2 ? Settings.colorAccent : Settings.colorMainRoad);
				int height = this.font.spacing;
				int ox = !ServerConfig.rightToLeft ? 8 : this.width - 4 - 4;
				h += 4;
				if (lines != 2) {
					this.rowBounds[row][0] = 4;
					this.rowBounds[row][1] = h;
					this.rowBounds[row][2] = this.width - 8 + 4;
				}

				int firstRow = tl.count;

				while (tl.hasMore()) {
					tl.paintNextLine(graphics, this.font, ox, h, anchor);
					h += height;
				}

				h += 4;
				h += (lines - firstRow) * height;
				if (lines == 2) {
					h += 4;
				} else {
					this.rowBounds[row][3] = h;
				}
			}

			y = h;
			// The last separator runs to the screen edge; the others stop 4 pixels short.
			int dx = row == this.rowTexts.length - 1 ? this.width : this.width - 4;
			graphics.setColor(0);
			graphics.drawLine(4, y, dx, y);
			++y;
		}

		// Below the rows, the focused row's image is drawn at titleHeight. Without an image, and
		// unless the request failed, a hint string is centred in the remaining area.
		if (this.icons[this.focusIndex] != null) {
			graphics.drawImage(this.icons[this.focusIndex], 0, this.titleHeight, 20);
		} else if (!this.request.failed) {
			graphics.setColor(9410199);
			int dx = this.width / 2;
			int px = this.titleHeight + this.request.col / 2;
			ServerConfig.smallFont.drawChars(this.hintChars, graphics, dx, px, 65);
		}

	}
}
