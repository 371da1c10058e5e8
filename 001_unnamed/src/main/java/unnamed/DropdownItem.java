/*
 * Renders a labelled combo box showing the current choice and, when expanded, a list of up to five
 * rows below it, driven by arrow keys, taps and drags. setItems installs the choices and the reset
 * command; setExpanded toggles the list, saves selection and scroll offset, and adds or removes
 * the toggle command. navigate, the pointer handlers and paintContent share selectedIndex and
 * scrollOffset, keeping the selection within rows scrollOffset to scrollOffset + 4.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DropdownItem extends Item {

	private static final Image dropdownIcon;
	private static final Image dropdownArrow;

	static {
		dropdownIcon = Item.loadImage("/dropdown.png");
		// The grayscale copy is drawn instead of the colour icon whenever paintContent is called
		// with paintRegular false.
		dropdownArrow = CanvasHelper.getInstance().toGrayscale(dropdownIcon);
	}

	private static final int PAGE_SIZE = 5;
	
	/**
	 * Shared by every instance, so a constructor switching to the large font changes font and
	 * lineHeight for all dropdowns, including ones already built.
	 */
	private static Font font;
	private static int lineHeight;	
	static {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		lineHeight = font.getHeight();
	}
	
	private String[] items;
	private int selectedIndex = 0;
	
	private Action listAction;
	private ExecutableCommand resetAction;
	private ExecutableCommand toggleAction;

	private boolean expanded;
	private int savedSelectedIndex = 0;
	private int scrollOffset = 0;
	private int savedScrollOffset = 0;
	private String label;
	/**
	 * Pixel height of the open list: expandedHeight while expanded, 0 when collapsed; paintContent
	 * draws rows only when the two match.
	 */
	private int listHeight;
	private int expandedHeight;
	/**
	 * dragY is where the last scroll step happened; dragged marks that the press became a scroll,
	 * so its release is not treated as a tap.
	 */
	private int dragY;
	private boolean dragged;
	
	public DropdownItem(String label, WidgetModel properties) {
		this(label, null, properties);
	}
	
	public DropdownItem(String label, Action listAction,
			WidgetModel properties) {
		super(null, properties);
		this.label = label;
		this.listAction = listAction;
		if (AppCanvas.canvas.hasPointerEvents() 
				&& CanvasHelper.getInstance().isTallScreen()) {
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_LARGE);
			lineHeight = font.getHeight();	
		}
		toggleAction = new OptionToggleAction(this,
				Item.theme.cancelLabel, 3, 1);
	}

	public boolean isExpanded() {
		return expanded;
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Picks the first equal entry; with no match or null items the selection is unchanged, and
	 * scrollOffset is never updated here.
	 */
	public void selectItem(String name) {
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				if (items[i].equals(name)) {
					selectedIndex = i;
					break;
				}
			}
		}
	}
	
	/**
	 * selectedIndex must be inside items, since paintContent reads items[selectedIndex]. Past the
	 * first page the selection lands on the last visible row: index 7 gives offset 3, showing rows
	 * 3 to 7. Eight items give expandedHeight 5 * lineHeight, three give 3 * lineHeight.
	 */
	public void setItems(String[] items, int selectedIndex) {
		this.items = items;
		if (items != null) {
			this.selectedIndex = selectedIndex;
			if (selectedIndex >= PAGE_SIZE) {
				scrollOffset = selectedIndex - PAGE_SIZE + 1;
			} else {
				scrollOffset = 0;
			}
			if (items.length > PAGE_SIZE) {
				expandedHeight = PAGE_SIZE * lineHeight;
			} else {
				expandedHeight = items.length * lineHeight;
			}
			resetAction = new OptionResetAction(this,
					Item.theme.selectLabel, 4, 1);

			setDefaultCommand(resetAction);
		} else {
			expandedHeight = 0;
			setDefaultCommand((Command)null);
		}
		FormItemList itemList = container;
		if (itemList != null) {
			itemList.commandSet.clearCommands();
		}
	}

	/**
	 * Counts only the collapsed box, never the open list; with no label and a 14-pixel font: 4 +
	 * 14 + 8 = 26.
	 */
	public int getHeight(int width) {
		int h = 0;
		if (this.label != null && this.label.length() > 0) {
			h += smallFont.getHeight();
		}
		h += 4 +  DropdownItem.font.getHeight() + 8;
		return h;
	}

	public int getWidth(int height) {
		return height;
	}
	
	/**
	 * While expanded, arrow keys are consumed by navigate; fire and other keys fall through to
	 * Item.handleKey.
	 */
	public boolean handleKey(int keyCode) {
		boolean handled = false;
		if (expanded) {
			boolean actionTaken = navigate(keyCode, 1);
			if (actionTaken) {
				FormItemList.requestRepaint();
				handled = true;
			}
		}
		if (!handled) {
			handled = super.handleKey(keyCode);
		}
		return handled;
	}
	
	public boolean keyRepeated(int keyCode) {
		boolean handled = false;
		if (expanded) {
			boolean actionTaken = navigate(keyCode, 1);
			if (actionTaken) {
				FormItemList.requestRepaint();
				handled = true;
			}
		}
		if (!handled) {
			handled = super.keyRepeated(keyCode);
		}
		return handled;
	}
	
	/**
	 * Up and down wrap; left and right jump to the ends. The offset then follows the selection: up
	 * from index 0 of 9 items selects 8, and 8 - 0 >= 5 sets the offset to 4. Called only while
	 * expanded, and setExpanded never opens an empty list.
	 */
	private boolean navigate(int keyCode, int repeat) {
		boolean updated = false;
		int gameAction = AppCanvas.canvas.getGameAction(keyCode);
		switch (gameAction) {
			case Canvas.DOWN:
				selectedIndex++;
				if (selectedIndex >= items.length) {
					selectedIndex = 0;
				}
				updated = true;
				break;
			case Canvas.UP:
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = items.length - 1;
				}
				updated = true;
				break;
			case Canvas.LEFT:
				selectedIndex = 0;
				scrollOffset = 0;
				updated = true;
				break;
			case Canvas.RIGHT:
				selectedIndex = items.length - 1;
				if (items.length > PAGE_SIZE) {
					scrollOffset = items.length - PAGE_SIZE;
				} else {
					scrollOffset = 0;
				}
				updated = true;
				break;
			}		
		if (selectedIndex - scrollOffset >= PAGE_SIZE) {
			scrollOffset = selectedIndex - PAGE_SIZE + 1;
		} else if (selectedIndex < scrollOffset) {
			scrollOffset = selectedIndex;
		}
		return updated;
	}

	/**
	 * On the open list the row under the pointer is selected: 2.5 rows below the list top gives
	 * row 2, plus offset 3 selects entry 5. The 2-pixel border can yield one row too many, hence
	 * the clamp. dragY records the start of a possible scroll.
	 */
	public boolean pointerPressed(int x, int y) {
		if (hidden || !enabled) {
			return false;
		}
		boolean handled = false;
		dragged = false;
		boolean newExpanded = expanded;
		boolean oldExpanded = expanded;
		boolean isInActiveArea = containsPoint(x, y);
		if (oldExpanded) {
			dragY = y;
			if (isInActiveArea) {
				int offset = y - getListY();
				int i = offset / lineHeight;
				int rows = listHeight / lineHeight;
				if (i >= rows) {
					i = rows - 1;
				}
				selectedIndex = i + scrollOffset;
				FormItemList.requestRepaint();
			}
		}
		if (isInActiveArea || newExpanded) {
			handled = true;
		}
		return handled;
	}

	/**
	 * Each full lineHeight of travel scrolls one row and moves dragY by one line, so the remainder
	 * carries over; at either end dragY snaps to the pointer so a reverse drag reacts at once.
	 */
	public boolean pointerDragged(int x, int y) {
		if (hidden || !enabled) {
			return false;
		}
		boolean handled = false;
		boolean oldExpanded = expanded;
		if (oldExpanded) {
			if (dragY - y > lineHeight ) {
				// With five or fewer items this bound is not above 0, so no scrolling occurs.
				if (scrollOffset < (items.length - PAGE_SIZE)) {
					scrollOffset++;
					dragY -= lineHeight;
					FormItemList.requestRepaint();
				} else {
					dragY = y;
				}
				dragged = true;
			} else if (dragY - y < -lineHeight) {
				if (scrollOffset > 0) {
					scrollOffset--;
					dragY += lineHeight;
					FormItemList.requestRepaint();
				} else {
					dragY = y;
				}
				dragged = true;
			}
		}	
		if (oldExpanded || dragged) {
			handled = true;
		}
		return handled;
	}
	
	/**
	 * A release without a scroll is a tap: inside, it is forwarded as the fire soft key; outside,
	 * it collapses the list. newExpanded holds the state before the collapse, so that tap is still
	 * consumed.
	 */
	public boolean pointerReleased(int x, int y) {
		if (hidden || !enabled) {
			return false;
		}
		boolean handled = false;
		boolean newExpanded = expanded;
		if (!dragged) {
			boolean isInActiveArea = containsPoint(x, y);
			if (isInActiveArea) {
				return handleKey(AppCanvas.getSoftKeyCode(Canvas.FIRE));
			} else {
				setExpanded(false);
			}
		}
		if (dragged || newExpanded) {
			handled = true;
		}
		dragged = false;
		return handled;
	}

	/**
	 * While open, only the list rectangle counts: width is container.getIndex() minus 6, height
	 * adds the 2-pixel border.
	 */
	public boolean containsPoint(int x, int y) {
		boolean b;
		if (expanded) {
			// part of the "dropped down" content
			int listWidth = container.getIndex() - 2 - 4;
			int listHeight = this.listHeight + 2;
			int listX = getListX();
			int listY = getListY();
			b = (x >= listX && x <= listX + listWidth && y >= listY
					&& y <= listY + listHeight);
		} else {
			b = super.containsPoint(x, y);
		}
		return b;
	}

	protected int getForegroundColor() {
		int color;
		if (highlighted) {
			color = CanvasHelper.invertColor(getLabelColor());
		} else {
			color = getLabelColor();
		}
		return color;
	}
	
	/**
	 * Paint order: label, box, three-line shadow when paintRegular is false, icon, truncated
	 * current choice, then the open list over everything; the selected row gets a highlight box
	 * and white text, other rows black.
	 */
	protected void paintContent(Graphics g, int width, boolean paintRegular) {
		int x = this.x;
		int y = super.y + 2;
		if (this.label != null && this.label.length() > 0) {
			g.setFont(smallFont);
			g.setColor(getForegroundColor());
			g.drawString(this.label, x + 2, y, Graphics.LEFT | Graphics.TOP);
			y += smallFont.getHeight();
		}
		int boxWidth = width - 2 - 2 - 1;
		x += 2;
		int itemHeight = getRowHeight();
		CanvasHelper.getInstance().drawFadeBand(g, x, y, boxWidth, itemHeight, 0, 3);
		g.setColor(DisplaySettings.getBorderColor());
		g.fillRect(x, y, boxWidth, itemHeight);
		g.setColor(DisplaySettings.getHeaderColor());
		g.drawRect(x, y, boxWidth, itemHeight);
		if (!paintRegular) {
			int shadowColor = 0x00ECECEC;
			int topShadowColor = 0x00E0E0E0;
			int bottomShadowColor = 0x00FAFAFA;

			int shadowX = this.x;
			int shadowX2 = this.x + width;
			int shadowY = super.y + getHeight(width) - 2;

			g.setColor(shadowColor);
			g.drawLine(shadowX, shadowY, shadowX2, shadowY);
			g.setColor(topShadowColor);
			g.drawLine(shadowX, 1 + shadowY, shadowX2, 1 + shadowY);
			g.setColor(bottomShadowColor);
			g.drawLine(shadowX, 2 + shadowY, shadowX2, 2 + shadowY);
		}
		if (dropdownIcon != null) {
			int iconX = this.x + width - DropdownItem.dropdownArrow.getWidth() - 8;
			int iconY = y + 1 + ((itemHeight - dropdownArrow.getHeight()) >> 1);
			g.drawImage(paintRegular ? dropdownIcon : dropdownArrow, iconX, iconY, Graphics.LEFT | Graphics.TOP);
		}
		if (this.items != null && this.items.length > 0) {
			String fullName = this.items[this.selectedIndex];
			String name = CanvasHelper.getInstance().truncateText(fullName, boxWidth - 4,
					font);
			int stringX = x + 8;
			int stringY = y + 2;
			g.setColor(DisplaySettings.getAccentColor());
			g.setFont(font);
			g.drawString(name, stringX, stringY, Graphics.LEFT | Graphics.TOP);
			if (this.expanded) {
				width -= 4;
				itemHeight = this.listHeight + 2;
				x = getListX();
				y = getListY();
				CanvasHelper.getInstance().drawFadeBand(g, x, y, width - 1, itemHeight, 0, 5);
				g.setColor(DisplaySettings.getBorderColor());
				g.fillRect(x, y, width - 1, itemHeight);
				g.setColor(DisplaySettings.getHeaderColor());
				g.drawRect(x, y, width - 1, itemHeight);
				if (this.listHeight != this.expandedHeight) {
					return;
				} else {
					for (int i = 0; i < this.items.length && i < PAGE_SIZE; ++i) {
						int itemIndex = this.scrollOffset + i;
						int itemright = 0;
						if (this.selectedIndex == itemIndex) {
							stringX = x + 1;
							stringY = y + 1;
							int iw = width - 3;
							itemHeight = font.getHeight();
							g.setColor(DisplaySettings.getHighlightColor());
							g.fillRect(stringX, stringY, iw, itemHeight);
							g.setColor(DisplaySettings.getVisitedColor());
							g.drawRect(stringX, stringY, iw, itemHeight);
							itemright = 0xffffff;
						}
						name = CanvasHelper.getInstance().truncateText(this.items[itemIndex],
								width - 8, font);
						g.setColor(itemright);
						g.setFont(font);
						g.drawString(name, x + 4, y + 1,
								Graphics.LEFT | Graphics.TOP);
						y += font.getHeight();
					}
					return;
				}
			}
		}
		return;
	}

	/**
	 * Font height plus 2 pixels above and below, e.g. 18 for a 14-pixel font.
	 */
	private static int getRowHeight() {
		int h = 2;
		h += DropdownItem.font.getHeight();
		h += 2;
		return h;
	}
	
	private int getListX() {
		return x + 1 + 2;
	}
	
	/**
	 * Placed under the box and label, but raised to end one pixel above the canvas bottom: canvas
	 * 320, listY 250, five 16-pixel rows (82 with border) give 320 - 82 - 1 = 237.
	 */
	private int getListY() {
		int listY = super.y + 2 + getRowHeight();
		if (this.label != null && this.label.length() > 0) {
			listY += smallFont.getHeight();
		}
		int listHeight = this.listHeight + 2;
		int canvasHeight = CanvasHelper.getInstance().getHeight();
		if ((listY + listHeight) >= canvasHeight) {
			listY = canvasHeight - listHeight - 1;
		}
		return listY;
	}

	/**
	 * Ignores unchanged states and opening with no items. container must be set, as its command
	 * set is read unchecked.
	 */
	private void setExpanded(boolean expanded) {
		if (this.expanded == expanded) {
			return;
		}
		if (expanded && (this.items == null || this.items.length == 0)) {
			return;
		}
		this.savedSelectedIndex = this.selectedIndex;
		this.savedScrollOffset = this.scrollOffset;
		
		FormItemList itemList = container;
		AppCanvas leftCommands = itemList.commandSet;
		this.expanded = expanded;
		if (expanded) {
			this.listHeight = this.expandedHeight;
			leftCommands.addCommand(toggleAction);
		} else {
			this.listHeight = 0;
			leftCommands.removeCommand(toggleAction);
		}
		itemList.commandSet.clearCommands();
		FormItemList.requestRepaint();
	}
	
	/**
	 * Entries are joined with no separator; null or empty items give "".
	 */
	public String toString() {
		StringBuffer str = new StringBuffer();
		if (this.items != null && this.items.length > 0) {
			for (int i = 0; i < this.items.length; i++) {
				String item = this.items[i];
				str.append(item);
			}
		}
		return str.toString();
	}

	// accessors used by the option actions
	static int updateSelectedIndex(DropdownItem item, int selectedIndex) {
		item.selectedIndex = selectedIndex;
		return selectedIndex;
	}

	static int savedSelectedIndexOf(DropdownItem item) {
		return item.savedSelectedIndex;
	}

	static int updateScrollOffset(DropdownItem item, int scrollOffset) {
		item.scrollOffset = scrollOffset;
		return scrollOffset;
	}

	static int savedScrollOffsetOf(DropdownItem item) {
		return item.savedScrollOffset;
	}

	/**
	 * Goes through setExpanded, so its no-op rules and command changes apply.
	 */
	static void changeExpanded(DropdownItem item, boolean expanded) {
		item.setExpanded(expanded);
	}

	static boolean expandedStateOf(DropdownItem item) {
		return item.expanded;
	}

	static Action listActionOf(DropdownItem item) {
		return item.listAction;
	}
	
}
