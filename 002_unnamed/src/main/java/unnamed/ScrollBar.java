/*
 * Abstract screen that frames a vertically scrolling content area with arrows and an optional row
 * of selectable thumbs. Painting must run beginPaint, then drawText or layoutText calls in content
 * coordinates, then paintScroll, which undoes the translation and records the content height. Up
 * and down keys scroll by stepSize while no thumb is selected and move between thumbs otherwise.
 * Scrolling is clamped against the height recorded by the last paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ScrollBar extends Screen implements Counter {
	public int barColor;
	public boolean enabled;
	public int scrollOffset;
	private boolean leftAligned;
	/**
	 * Index of the focused thumb, or -1 when the content itself has focus and keys scroll it.
	 */
	private int selectedIndex;
	private int contentTop;
	private int contentBottom;
	private int stepSize;
	/**
	 * Content height from the last paintScroll; it is 0 before the first paint, so nothing scrolls
	 * down until then.
	 */
	private int contentSize;
	private int originX;
	private int originY;
	private Bounds[] thumbs;
	private Graphics graphics;
	// Height of the band between the title and the framed content that paintHeader fills; 0 for
	// none.
	private int bandHeight;

	public ScrollBar(int i, String title) {
		super(i, title);
		this.thumbs = new Bounds[3];
		this.barColor = transparentColor;
		this.leftAligned = super.owner.leftToRight;
		this.enabled = true;
		this.resetLayout();
	}

	/**
	 * Content spans from 15 pixels under the header plus the band to 16 pixels above the bottom.
	 * For example, header 20, band 0 and height 200 give rows 35 to 184. Selection and scroll
	 * return to the start.
	 */
	public final void resetLayout() {
		this.selectedIndex = -1;
		this.contentTop = super.headerHeight + 9 + 6;
		this.contentTop += this.bandHeight;
		this.contentBottom = super.height - 9 - 6 - 1;
		this.stepSize = ServerConfig.largeBoldFont.spacing - 1;
		this.contentSize = 0;
		this.scrollOffset = 0;
	}

	protected final void setSize(int width, int height) {
		super.setSize(width, height);
		this.resetLayout();
	}

	/**
	 * Acts only while no thumb is selected: key 65536 scrolls up and key 196608 scrolls down.
	 * Returns 0 after an unclamped up step or a capped down step, and -1 otherwise.
	 */
	public final int adjust(int key) {
		int i = -1;
		if (this.selectedIndex < 0) {
			int j;
			if (key == 65536) {
				if (this.scrollOffset > 0) {
					this.scrollOffset -= this.stepSize;
					if (this.scrollOffset < 0) {
						this.scrollOffset = 0;
					} else {
						i = 0;
					}

					this.repaint();
				}
			} else if (key == 196608 && (j = this.contentSize - (this.scrollOffset + this.contentBottom - this.contentTop + 1)) > 0) {
				// j is the content still hidden below. For example, stepSize 10, contentSize 300,
				// offset 145 and a 150-pixel view leave 5, so the view moves 5 and -1 is returned.
				if (j > this.stepSize) {
					j = this.stepSize;
					i = 0;
				}

				this.scrollOffset += j;
				this.repaint();
			}
		}

		return i;
	}

	/**
	 * Repeat 1 moves and any other value stops the repeater. The selection walks back to the
	 * previous non-null thumb. Once it passes index 0 it becomes -1 and the content scrolls up a
	 * step, restarting the repeater only when that step was not clamped.
	 */
	protected final void onPrev(int repeat) {
		if (repeat == 1) {
			int oldIndex = this.selectedIndex;

			while (--this.selectedIndex >= 0) {
				if (this.thumbs[this.selectedIndex] != null) {
					this.repaint(0, this.contentBottom + 1, this.width, super.height - this.contentBottom);
					break;
				}
			}

			if (this.selectedIndex < 0) {
				this.selectedIndex = -1;
				if (this.scrollOffset > 0) {
					this.scrollOffset -= this.stepSize;
					if (this.scrollOffset < 0) {
						this.scrollOffset = 0;
					} else {
						keyRepeater.startRepeat(65536, 500, 100);
					}

					this.repaint();
					return;
				}

				if (this.selectedIndex != oldIndex) {
					this.repaint();
				}
			}

		} else {
			keyRepeater.stop();
		}
	}

	/**
	 * With no selection it scrolls down by up to stepSize while content stays hidden, and once
	 * none is hidden it selects the first non-null thumb. With a selection it moves to the next
	 * non-null thumb, or stays put if there is none.
	 */
	protected final void onNext(int repeat) {
		if (repeat == 1) {
			int j = this.selectedIndex;
			int k;
			if (j < 0) {
				if ((k = this.contentSize - (this.scrollOffset + this.contentBottom - this.contentTop + 1)) > 0) {
					if (k > this.stepSize) {
						k = this.stepSize;
					}

					this.scrollOffset += k;
					this.repaint();
					keyRepeater.startRepeat(196608, 500, 100);
				} else {
					j = 0;
				}
			} else {
				++j;
			}

			if (j >= 0 && j < this.thumbs.length) {
				for (k = j; k < this.thumbs.length; ++k) {
					if (this.thumbs[k] != null) {
						this.selectedIndex = k;
						this.repaint();
						return;
					}
				}

			}
		} else {
			keyRepeater.stop();
		}
	}

	protected void onFire(int repeat) {
	}

	/**
	 * Must be paired with paintScroll, which removes the translation set here. Returns false when
	 * the content clip is empty. The origin puts content y 0 at contentTop minus scrollOffset.
	 */
	public final boolean beginPaint(Graphics g) {
		super.paintBackground(g);
		if (this.bandHeight > 0) {
			g.setColor(textColor);
			g.translate(0, super.headerHeight);
			this.paintHeader(g);
			g.translate(0, -super.headerHeight);
		}
		int top = this.contentTop - 6;
		int bottom = this.contentBottom + 6;
		int i = this.width - 18;
		if (ServerConfig.useSkin) {
			super.paintPanel(g, 1, 9, this.contentTop - 2, i, bottom - top - 1);
		} else if (this.barColor != transparentColor) {
			g.setColor(this.barColor);
			g.fillRect(10, top + 3, i - 1, bottom - top - 5);
		}

		g.clipRect(9, this.contentTop, i, this.contentBottom - this.contentTop + 1);
		boolean visible = g.getClipHeight() > 0;
		this.originX = 9;
		this.originY = this.contentTop - this.scrollOffset;
		g.translate(this.originX, this.originY);
		this.graphics = g;
		return visible;
	}

	/**
	 * Arrows show when content lies above or below the view. While enabled, the frame lines break
	 * around the arrows and use the active colour only while no thumb is selected.
	 */
	public final void paintScroll(Graphics g, int contentHeight) {
		g.translate(-this.originX, -this.originY);
		paintOverlay(g);
		// 1 when the content continues below the visible area
		int more = contentHeight > this.scrollOffset + this.contentBottom - this.contentTop + 1 ? 1 : 0;
		this.contentSize = contentHeight;
		g.setColor(arrowColor);
		int top = this.contentTop - 3;
		int bottom = this.contentBottom + 3;
		int midX = this.width >> 1;
		if (this.scrollOffset > 0) {
			g.setColor(arrowColor);
			UiUtils.drawArrow(g, midX, top, 13, 1);
		}

		if (more != 0) {
			g.setColor(arrowColor);
			UiUtils.drawArrow(g, midX, bottom, 13, 2);
		}

		int rightEnd;
		if (this.enabled) {
			g.setColor(this.selectedIndex < 0 ? activeFrameColor : inactiveFrameColor);
			g.drawLine(9, top, 9, bottom);
			g.drawLine(this.width - 9 - 1, top, this.width - 9 - 1, bottom);
			rightEnd = this.width - 9 - 1;
			if (this.scrollOffset > 0) {
				g.drawLine(9, top, (this.width >> 1) - 13, top);
				g.drawLine((this.width >> 1) + 13, top, rightEnd, top);
				if (this.barColor != transparentColor) {
					g.setColor(this.barColor);
					g.drawLine(10, top + 2, (this.width >> 1) - 13, top + 2);
					g.drawLine((this.width >> 1) + 13, top + 2, rightEnd - 1, top + 2);
				}
			} else {
				g.drawLine(9, top, rightEnd, top);
				if (this.barColor != transparentColor) {
					g.setColor(this.barColor);
					g.drawLine(10, top + 2, rightEnd - 1, top + 2);
				}
			}

			g.setColor(this.selectedIndex < 0 ? activeFrameColor : inactiveFrameColor);
			rightEnd = this.width - 9 - 1;
			if (more != 0) {
				g.drawLine(9, bottom, (this.width >> 1) - 13, bottom);
				g.drawLine((this.width >> 1) + 13, bottom, rightEnd, bottom);
				if (this.barColor != transparentColor) {
					g.setColor(this.barColor);
					g.drawLine(10, bottom - 2, (this.width >> 1) - 13, bottom - 2);
					g.drawLine((this.width >> 1) + 13, bottom - 2, rightEnd - 1, bottom - 2);
				}
			} else {
				g.drawLine(9, bottom, rightEnd, bottom);
				if (this.barColor != transparentColor) {
					g.setColor(this.barColor);
					g.drawLine(10, bottom - 2, rightEnd - 1, bottom - 2);
				}
			}
		}

		for (int i = 0; i < this.thumbs.length; ++i) {
			Bounds button;
			if ((button = this.thumbs[i]) != null) {
				button.paintFrame(g, this.selectedIndex == i);
			}
		}

	}

	/**
	 * Reserves a band of the given height under the title, above the framed content, for
	 * paintHeader to fill; it takes effect with the next resetLayout.
	 */
	public final void setViewHeight(int height) {
		this.bandHeight = height;
	}

	/**
	 * Paints the band reserved by setViewHeight, with g translated to its top left corner and
	 * set to the text colour; panes with a band override it.
	 */
	protected void paintHeader(Graphics g) {
	}

	public final int getTrackLength() {
		return this.contentBottom - this.contentTop;
	}

	/**
	 * Valid only between beginPaint and paintScroll. Right-to-left text is mirrored from the right
	 * edge and uses a TOP|RIGHT anchor instead of TOP|LEFT.
	 */
	public final void drawText(char[] text, TextFont font, int x, int y) {
		int top;
		// In content coordinates, top equals scrollOffset; offset 20, spacing 16 and contentBottom
		// 184 draw y from 4 to 200.
		int bottom = (top = this.contentTop - this.originY) + this.contentBottom - (font.spacing >> 2);
		if (text != null && y >= top - font.spacing && y <= bottom) {
			int i;
			if (this.leftAligned) {
				i = 20;
			} else {
				i = 24;
				x = this.width - 18 - x;
			}

			font.drawCharsClipped(text, this.graphics, 0, text.length, x, y, i);
		}
	}

	public final int layoutText(TextLayout paragraph, TextFont font, int left, int y,
			int lineHeight) {
		return this.layoutText(paragraph, font, left, y, lineHeight, false);
	}

	/**
	 * Returns the y below the last line, so paragraphs can be chained. Lines outside the visible
	 * band are skipped rather than painted but still advance y. An empty paragraph returns y
	 * unchanged, and a lineHeight of 0 or less becomes the font spacing.
	 */
	public final int layoutText(TextLayout paragraph, TextFont font, int left, int y,
			int lineHeight, boolean centered) {
		if (!paragraph.hasText()) {
			return y;
		} else {
			if (lineHeight <= 0) {
				lineHeight = font.spacing;
			}

			int anchor;
			if (centered) {
				anchor = 17;
				left = (this.width >> 1) - 9;
			} else if (this.leftAligned) {
				anchor = 20;
			} else {
				anchor = 24;
				left = this.width - 18 - left;
			}

			int visTop;
			int visBottom = (visTop = this.contentTop - this.originY) + this.contentBottom - (font.spacing >> 2);

			do {
				int usedHeight;
				if (y >= visTop - lineHeight && y <= visBottom) {
					usedHeight = paragraph.paintNextLine(this.graphics, font, left, y, anchor);
				} else {
					usedHeight = paragraph.skipLine();
				}

				// A line that used no height advances half a line, for example 8 when lineHeight
				// is 16.
				y += usedHeight == 0 ? lineHeight >> 1 : lineHeight;
			} while (paragraph.hasMore());

			return y;
		}
	}
}
