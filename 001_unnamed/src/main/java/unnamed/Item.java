/*
 * Base for focusable on-screen widgets. The constructor derives colors, two fonts and margins from
 * an optional WidgetModel. A FormItemList paints the item through render and routes keys and
 * pointer events to it. Commands live in the item's own list and, only while the item is the
 * container's focused item, are mirrored into the container's commandSet. applyStyle swaps an
 * overlay model in or out and inverts the colors on each change. FIRE, or a pointer release inside
 * the bounds, dispatches a command through CommandDispatcher.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Item {

    /**
     * borderColor is the only color that applyStyle leaves uninverted.
     */
    public int borderColor = 0xBB000000;
    public int focusColor = 0x00333333;
    public int backgroundColor = 0x00DDDDFF;


    private int shadowColor = 0x007B797B;
    private int highlightColor = 0x00393839;
    public int textColor = 0x008B898B;
    private int disabledColor = 0x00313431;
    private int selectionColor = 0x00212421;

	public static SoftKeys theme;

    private WidgetModel style;

    private Command defaultCommand;
    FormItemList container;

    public boolean hidden;
    public boolean enabled = true;
    public int x;
    public int y;
    public int selectedIndex = 0x00000000;
    public Vector commands;

    public boolean focusable = true;

	/**
	 * These are the defaults when no model is given; the constructor rebuilds both fonts whenever
	 * one is.
	 */
	protected Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	protected Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	protected int topMargin = 0;
	protected int bottomMargin = 0;
    boolean drawBackground = true;
	/**
	 * Margins captured at construction, which applyStyle restores when the overlay model is
	 * removed.
	 */
	private int defaultTopMargin;
	private int defaultBottomMargin;
	private boolean attached;
    public boolean highlighted;


	/**
	 * Each model key overrides a default only when present. In the font blocks, the variable named
	 * size holds the font style and type holds the point size. Unknown strings keep the default,
	 * which is bold small for smallFont and plain medium for largeFont, both with the system face.
	 */
	public Item(Command c, WidgetModel model) {
		defaultCommand = c;
		style = model;
		if(style != null) {
			Integer INT = style.getInteger(61);
			if(INT != null) backgroundColor = INT.intValue();
			INT = style.getInteger(54);
			if(INT != null) focusColor = INT.intValue();
			int face = Font.FACE_SYSTEM;
			int size = Font.STYLE_BOLD;
			int type = Font.SIZE_SMALL;
			final String s1 = style.getStringValue(66);
			if(s1 != null) {
				if("small".equals(s1)) {
					type = Font.SIZE_SMALL;
				} else
				if("medium".equals(s1)) {
					type = Font.SIZE_MEDIUM;
				} else
				if("large".equals(s1)) {
					type = Font.SIZE_LARGE;
				} 
			}
			final String s2 = style.getStringValue(64);
			if(s2 != null) {
				if("plain".equals(s2)) {
					size = Font.STYLE_PLAIN;
				} else
				if("bold".equals(s2)) {
					size = Font.STYLE_BOLD;
				} else
				if("italic".equals(s2)) {
					size = Font.STYLE_ITALIC;
				}
			}
			smallFont = Font.getFont(face, size, type);

			// Key 75 sets the top margin and key 56 the bottom one, each falling back to
			// style.marginTop; both values are also kept as defaults.
			INT = style.getInteger(75);
			if(INT != null) {
				defaultTopMargin = topMargin = INT.intValue();
			} else {
				defaultTopMargin = topMargin = style.marginTop;
			}

			face = Font.FACE_SYSTEM;
			size = Font.STYLE_PLAIN;
			type = Font.SIZE_MEDIUM;
			final String s3 = style.getStringValue(48);
			if(s3 != null) {
				if("small".equals(s3)) {
					type = Font.SIZE_SMALL;
				} else
				if("medium".equals(s3)) {
					type = Font.SIZE_MEDIUM;
				} else
				if("large".equals(s3)) {
					type = Font.SIZE_LARGE;
				} 
			}
			final String s4 = style.getStringValue(59);
			if(s4 != null) {
				if("plain".equals(s4)) {
					size = Font.STYLE_PLAIN;
				} else
				if("bold".equals(s4)) {
					size = Font.STYLE_BOLD;
				} else
				if("italic".equals(s4)) {
					size = Font.STYLE_ITALIC;
				}
			}
			largeFont = Font.getFont(face, size, type);

			INT = style.getInteger(56);
			if(INT != null) {
				defaultBottomMargin = bottomMargin = INT.intValue();
			} else {
				defaultBottomMargin = bottomMargin = style.marginTop;
			}
			
			INT = model.getInteger(39);
			if(INT != null) shadowColor = INT.intValue();
			INT = model.getInteger(76);
			if(INT != null) highlightColor = INT.intValue();
			INT = model.getInteger(30);
			if(INT != null) textColor = INT.intValue();
			INT = model.getInteger(47);
			if(INT != null) disabledColor = INT.intValue();
			INT = model.getInteger(80);
			if(INT != null) selectionColor = INT.intValue();
		}
	}
	
	
	public int getTopMargin() {
		return topMargin;
	}
	
	public int getBottomMargin() {
		return bottomMargin;
	}

	/**
	 * Colour of the small-font label line: the style colour under key 30. Subclasses invert it
	 * while focused where they paint on the focus ring.
	 */
	protected int getLabelColor() {
		return textColor;
	}

	/**
	 * Colour of the large-font main text: the style colour under key 76.
	 */
	protected int getTextColor() {
		return highlightColor;
	}

	/**
	 * Colour of secondary large-font text beneath a title: the style colour under key 80.
	 */
	protected int getSecondaryColor() {
		return selectionColor;
	}

	/**
	 * Colour of frames and shadows around the item: the style colour under key 39.
	 */
	protected int getNormalColor() {
		return shadowColor;
	}

	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	public static Image loadImage(String s) {
		try {
			return Image.createImage(s);
		} catch (IOException e) {
			return null;
		}
	}

    public boolean isInteractive() {
        return false;
    }


	/**
	 * A change triggers the container's refreshIfDirty; an unattached item only stores the flag.
	 */
	public void setEnabled(boolean b) {
		enabled = b;
		if(container != null) {
			container.refreshIfDirty();
		}
	}

	/**
	 * A hidden item takes no room in its container's layout; the container is laid out again.
	 */
	public void setVisible(boolean visible) {
		hidden = !visible;
		if(container != null) {
			container.dirty = true;
			container.refreshIfDirty();
		}
	}

	public final void setDefaultCommand(final Command newcmd) {
		FormItemList c = container;
		// The commandSet reflects only the focused item, so it is touched only when this item is
		// the focused one.
		if(c != null && this == c.getItem(c.selectedIndex) && c.commandSet != null) {
			if(defaultCommand != null) c.commandSet.removeCommand(defaultCommand);
			c.commandSet.setCommandEnabled(newcmd, true);
		}
		defaultCommand = newcmd;
	}

	public Command getDefaultCommand() {
		return defaultCommand;
	}


	public final void addCommand(final Command cmd) {
		if(commands == null) commands = new Vector();
		// Duplicates are skipped, so adding the same command twice leaves one entry.
		if(!commands.contains(cmd)) commands.addElement(cmd);

		FormItemList c = container;
		if(cmd != null && c != null && this == c.getItem(c.selectedIndex) && c.commandSet != null) {
			c.commandSet.addCommand(cmd);
		}
	}
	

	public final void removeCommand(final Command cmd) {
		if(commands != null) commands.removeElement(cmd);
		// Removing the current default command also clears it, so FIRE then falls back to the
		// container's default command.
		if(cmd == defaultCommand) defaultCommand = null;
		
		FormItemList c = container;
		if(cmd != null && c != null && this == c.getItem(c.selectedIndex) && c.commandSet != null) {
			c.commandSet.removeCommand(cmd);
		}
	}


	public void setContainer(FormItemList container) {
		this.container = container;
    }

	protected final WidgetModel getStyle() {
		// An item without its own model borrows the container's defaultStyle; with neither, this
		// returns null.
		return style == null && container != null ? container.defaultStyle : style;
	}

	/**
	 * Acts only when attachment switches between null and non-null. Example: applyStyle(m) copies
	 * m into the style, sets both margins to style.marginTop and inverts the colors. A following
	 * applyStyle(m2) is ignored. applyStyle(null) then resets the style, restores the default
	 * margins and inverts the colors again. Without an own style, only the colors flip.
	 */
	void applyStyle(WidgetModel model) {
		final boolean b = model != null ? true : false;
		final boolean b1 = attached != b ? true : false;
		attached = b;
		if(b1) {
			if(style != null) {
				if(model != null) {
					style.copyFrom(model);
					topMargin = style.marginTop;
					bottomMargin = style.marginTop;
				} else {
					style.reset();
					topMargin = defaultTopMargin;
					bottomMargin = defaultBottomMargin;
				}
			}

			backgroundColor = CanvasHelper.invertColor(backgroundColor);
			shadowColor = CanvasHelper.invertColor(shadowColor);
			highlightColor = CanvasHelper.invertColor(highlightColor);
			textColor = CanvasHelper.invertColor(textColor);
			disabledColor = CanvasHelper.invertColor(disabledColor);
			selectionColor = CanvasHelper.invertColor(selectionColor);
			focusColor = CanvasHelper.invertColor(focusColor);
		}
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Edges are inclusive, and the container's getIndex is passed as the size bound, so the item
	 * must be attached.
	 */
	public boolean containsPoint(int x, int y) {
		final int i = container.getIndex();
		return x >= this.x && x <= this.x + getWidth(i) && y >= this.y && y <= this.y + getHeight(i);
	}


	/**
	 * Focus is recorded in highlighted even when disabled; a disabled item paints neither ring nor
	 * content.
	 */
	public final void render(final Graphics g, final int width, final boolean hasFocus) {
		highlighted = hasFocus;

		if(enabled) {
			if(hasFocus && !hidden && drawBackground) paintFrame(g, width);
			paintContent(g, width, hasFocus);
		}
	}

	/**
	 * Fills the bounds with the link color, then outlines them with the visited color.
	 */
	protected void paintFrame(final Graphics g, final int width) {
        final int x = this.x;
        final int y = this.y;
        final int w = getWidth(width);
        final int h = getHeight(width);

        g.setColor(DisplaySettings.getLinkColor());
		g.fillRect(x, y, w, h);
        g.setColor(DisplaySettings.getVisitedColor());
		g.drawRect(x, y, w, h);
	}

	protected abstract void paintContent(Graphics g, int width, boolean hasFocus);

	public abstract int getWidth(int maxSize);

	public abstract int getHeight(int maxSize);


	// FIRE runs the item's own command, else the container's default command
	public boolean handleKey(int keyCode) {
		if(!hidden && enabled) {
			boolean handled = false;
			switch(AppCanvas.canvas.getGameAction(keyCode)) {
			case Canvas.FIRE:
				if(defaultCommand != null) {
					CommandDispatcher.getInstance().dispatch(defaultCommand);
					handled = true;
					break;
				}
				if(container != null && container.commandSet != null && container.commandSet.getDefaultCommand() != null) {
					CommandDispatcher.getInstance().dispatch(container.commandSet.getDefaultCommand());
					handled = true;
				}
				break;
			default:
				break;
			}
			// True only when a command was dispatched; other game actions return false.
			return handled;
		}
		return false;
	}

	public boolean keyRepeated(int keyCode) {
		return false;
	}

	public boolean pointerPressed(int x, int y) {
		if(!hidden && enabled) {
			return containsPoint(x, y);
		}
		return false;
	}

	public boolean pointerDragged(int x, int y) {
		if(!hidden && enabled) {
			return containsPoint(x, y);
		}
		return false;
	}

	public boolean pointerReleased(int x, int y) {
		if(!hidden && enabled) {
			// A release inside the bounds is treated as FIRE, so a tap dispatches the same command
			// as the key.
			return containsPoint(x, y) && handleKey(AppCanvas.getSoftKeyCode(Canvas.FIRE));
		}
		return false;
	}


	public final void requestRepaint() {
		FormItemList c = container;
		// The instanceof test holds for any non-null container, so only an unattached item reaches
		// the IllegalStateException. Throwables from refresh are swallowed.
		if(c != null && c instanceof FormItemList) {
			final FormItemList c1 = (FormItemList) c;
			final Item item = this;
			if(item != null) {
				try {
					if(c1.refresher != null) {
						c1.refresher.refresh();
					}
					if(c1.listener != null) {
						c1.listener.refresh();
					}
				} catch(Throwable e) {
					// repaint failures are ignored
				}
			}
		} else {
			throw new IllegalStateException();
		}
	}

}
