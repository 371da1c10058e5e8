/*
 * Lays out a horizontal row of tabs, one per WidgetGroup, positioning the selected tab near the
 * centre where the others allow. paintContent computes the layout and rebuilds hitRegions on every
 * paint, so pointerReleased depends on a paint having happened first. Left and right keys, and
 * taps on another tab, change selectedIndex and then hand the new group to the container, cast to
 * MenuController, through applyMenu. pointerPressed and pointerDragged track whether the pointer
 * moved far enough for its release not to count as a tap.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shows a row of tabs, one per group; choosing a tab applies that group's menu.
 */
public final class TabStrip extends Item {

	/**
	 * Shared by all strips; a constructor on a touch device with a tall screen switches it to the
	 * large bold font.
	 */
	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private Vector items = new Vector();
	/**
	 * One region per tab in items order, rebuilt by each paintContent call.
	 */
	private HitRegion[] hitRegions;
	private int selectedIndex = 0;
	private int fillColor = DisplaySettings.getHeaderColor();
	private int strokeColor = DisplaySettings.getHeaderColor();
	/**
	 * Set once a drag goes more than 10 pixels from the press on either axis; cleared in
	 * pointerReleased.
	 */
	private boolean moved = false;
	private int pressX;
	private int pressY;
	
	public TabStrip(Command command, WidgetModel properties) {
		super(null, properties);
		if (AppCanvas.canvas.hasPointerEvents() 
				&& CanvasHelper.getInstance().isTallScreen()) {
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
					Font.SIZE_LARGE);
		}
	}
	
	/**
	 * A group already present is not added again; isLast selects the last entry.
	 */
	final void addItem(WidgetGroup subGroup, boolean isLast) {
		if (!this.items.contains(subGroup)) {
			this.items.addElement(subGroup);
		}
		if (isLast) {
			this.selectedIndex = this.items.size() - 1;
		}
	}

	/**
	 * Touch devices with tall screens get 20 extra pixels: a 15-pixel font gives 27, or 47.
	 */
	public int getHeight(int width) {
		int h = 0;
		if (AppCanvas.canvas.hasPointerEvents() 
				&& CanvasHelper.getInstance().isTallScreen()) {
			h = 20;
		} 
		h = 8 + font.getHeight() + 4 + h;
		return h;
	}

	public int getWidth(int height) {
		return height;
	}

	protected void paintBackground(Graphics g, int width) {
	}

	/**
	 * Each tab takes its title width plus 8 (10 for a null title), with a 4-pixel start on each
	 * side, giving totalLeftWidth and totalRightWidth around the selected tab.
	 */
	protected void paintContent(Graphics g, int width, boolean paintRegular) {
		int tx      = this.x;
		int ty      = this.y + 4;
		int itemsWidth = width;
		int itemsHeight = getHeight(width);		
		int itemsHorizontalAdjustment = (itemsWidth >> 1);
		
		if (this.items.size() == 0) {
			return;
		}
		
		int totalLeftWidth      = 4;
		for(int i=0; i < this.selectedIndex; ++i) {
			WidgetGroup group = (WidgetGroup) this.items.elementAt(i);
			String title = group.name;
			int width1 = title != null ? font.stringWidth(title): 10;
			totalLeftWidth += width1 + 4 + 4;
		}
		
		int totalRightWidth     = 4;
		for(int i = this.items.size() -1; i > this.selectedIndex; --i) {
			WidgetGroup group = (WidgetGroup) this.items.elementAt(i);
			String title = group.name;
			int width2 = title != null ? font.stringWidth(title) : 10;
			totalRightWidth += width2 + 4 + 4;
		}
		
		WidgetGroup group = (WidgetGroup) this.items.elementAt(this.selectedIndex);
		String title = group.name;
		int selectedWidth = (title != null ? font.stringWidth(title) : 10) + 4 + 4;

		// alefMargin is the selected tab's x. It starts centred; if the left tabs fit before that
		// or all tabs fit the width, it follows the left tabs directly; if only the right tabs are
		// short, it goes flush right. Width 240, selected 60, left 50: centre 90, and 50 < 90
		// gives 50.
		int alefMargin = itemsHorizontalAdjustment - (selectedWidth >> 1);
		if ((totalLeftWidth < alefMargin) || ((totalLeftWidth + totalRightWidth + selectedWidth) < itemsWidth)) {
		    alefMargin = totalLeftWidth;
		} else if (totalRightWidth < alefMargin) {
		    alefMargin = itemsWidth - totalRightWidth - selectedWidth;
		}
		
		tx = alefMargin;
		int selectedTabStart = 0;
		int selectedTabEnd = 0;
		int tabHeight      = ty + itemsHeight;
		// Steps back past the left tabs to find the first tab's start; each tab then advances by
		// tabWidth - 4, the same 8 plus title width used in the totals.
		int afterItemX = tx - totalLeftWidth + 10;
		int fontHeight = ty + ((itemsHeight - font.getHeight()) >> 1);
		this.hitRegions = new HitRegion[this.items.size()];
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// Drawing is clipped to the strip and the caller's clip restored at the end.
		g.setClip(this.x, ty, itemsWidth, itemsHeight);
		for(int i=0; i< this.items.size(); ++i) {
			WidgetGroup tab = (WidgetGroup) this.items.elementAt(i);
			String tabTitle = tab.name == null ? "" : tab.name;
			int titleWidth = tabTitle != null ? font.stringWidth(tabTitle) : 10;
			int tabWidth = titleWidth + 6 + 6;
			int tabX = afterItemX - 2 - 1;
			int hitX = tabX + 4;
			int hitWidth = titleWidth + 2 + 2;
			int hitY = ty + 6;
			// The hit box starts 4 pixels into the tab, spans the title plus 4 pixels and reaches
			// down to tabHeight.
			this.hitRegions[i] = new HitRegion(this, hitX, hitY, hitWidth, tabHeight - hitY);
			if(i == this.selectedIndex) {
					selectedTabStart = tabX;
					selectedTabEnd   = tabWidth;
			} else {
				CanvasHelper.getInstance().drawOuterBorder(g, tabX + hitWidth + 2, hitY - 1, 0, getHeight(width), fillColor, strokeColor, 2, 4);
				g.setFont(font);
				g.setColor(DisplaySettings.getScrollColor());
				g.drawString(tabTitle, tabX + 4, fontHeight, Graphics.LEFT | Graphics.TOP);
			}
			afterItemX += tabWidth - 4;
		}
		// the selected tab is drawn last, over the others
		int zBackgroundHeight = 4;
		tabHeight += zBackgroundHeight;
		CanvasHelper.getInstance().drawOuterBorder(g, selectedTabStart, ty + 4, selectedTabEnd - 4, tabHeight, DisplaySettings.getVisitedColor(), DisplaySettings.getVisitedColor(), 2, 7);
		int titleY = fontHeight;
		int titleX = 0;
			
		// Border segments at the strip bottom run from the left edge to the selected tab and from
		// its end to the right edge, skipped when the tab touches that edge.
		if (selectedTabStart != 0) {
			CanvasHelper.getInstance().drawOuterBorder(g, 0, ty + itemsHeight, selectedTabStart, 0, DisplaySettings.getVisitedColor(), DisplaySettings.getVisitedColor(), 2, 2);
		}
		if (selectedTabStart + selectedTabEnd != itemsWidth) {
			CanvasHelper.getInstance().drawOuterBorder(g, selectedTabStart + selectedTabEnd - 4, ty + itemsHeight, itemsWidth, 0, DisplaySettings.getVisitedColor(), DisplaySettings.getVisitedColor(), 2, 2);
		}
		titleX = selectedTabStart + 4;
		titleY = fontHeight;
		g.setFont(font);
		g.setColor(DisplaySettings.getVisitedColor());
		g.drawString(title == null ? "" : title, titleX, titleY, Graphics.LEFT | Graphics.TOP);
		
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Left and right clamp at the ends instead of wrapping, yet are still consumed there;
	 * applyMenu runs only when the index changed.
	 */
	public boolean handleKey(int keyCode) {
		// menu navigation intercepts left / right keys:
		boolean handled = false;
		if (this.items.size() > 0) {
			int gameAction = AppCanvas.canvas.getGameAction(keyCode);
			int preSelectedIndex = selectedIndex;
			switch (gameAction) {
			case Canvas.RIGHT:
				selectedIndex++;
				if (selectedIndex >= items.size()) {
					selectedIndex = items.size() - 1;
				}
				handled = true;
				break;
			case Canvas.LEFT:
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = 0;
				}
				handled = true;
				break;
			} 
			if (preSelectedIndex != selectedIndex) {
				((MenuController)container)
					.applyMenu((WidgetGroup) this.items.elementAt(this.selectedIndex));
			}
		}
		if (!handled) {
			handled = super.handleKey(keyCode);
		}
		return handled;
	}
	
	public boolean keyRepeated(int keyCode) {
		return handleKey(keyCode);
	}

	/**
	 * Movement is measured from the last pressX and pressY, and moved stays set until the release.
	 */
	public boolean pointerDragged(int x, int y) {
		if (Math.abs(x - pressX) > 10 || Math.abs(y - pressY) > 10) {
			moved = true;
		}
		return super.pointerDragged(x, y);
	}
	
	public boolean pointerPressed(int pressSlotX, int pressSlotY) {
		pressX = pressSlotX;
		pressY = pressSlotY;
		return super.pointerPressed(pressSlotX, pressSlotY);
	}

	/**
	 * A tap selects the tab whose region holds the point, calling applyMenu only for a different
	 * tab; the early return happens only when moved is false, so no reset is skipped.
	 */
	public boolean pointerReleased(int releaseSlotX, int releaseSlotY) {
		if (!moved) {
			for (int i = 0; i < this.hitRegions.length; i++) {
				HitRegion r = this.hitRegions[i];
				int x = releaseSlotX;
				int y = releaseSlotY;
				if (r.x <= x && x <= r.x + r.width
						&& r.y <= y && y <= r.y + r.height) {
					if (i != selectedIndex) {
						selectedIndex = i;
						((MenuController)container)
							.applyMenu((WidgetGroup) this.items.elementAt(selectedIndex));
					}
					return true;
				}
			}
		}
		moved = false;
		return super.pointerReleased(releaseSlotX, releaseSlotY);
	}

}
