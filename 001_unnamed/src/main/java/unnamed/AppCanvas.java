/*
 * Screen logic layered over one shared MasterCanvas held statically in canvas, which handles size,
 * painting, visibility and soft-key state; setDisplay makes this screen current on it. Each screen
 * keeps its own command list with an optional primary command. It also holds an alert widget whose
 * height changes force a relayout, and background and overlay styles used to clear the canvas.
 * canvas must be assigned before any instance is constructed or any static helper runs. Input and
 * lifecycle hooks are empty for subclasses to override.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AppCanvas implements Refreshable {
	public static MasterCanvas canvas;

	Vector commandList;
	
	public Command primaryCommand;
	
	/**
	 * Last known canvas size, which checkResize compares with the current size to detect a change.
	 */
	private int canvasWidth;
	private int canvasHeight;
    
	boolean ready;    

	public TitleBar alertMessage;
	
	public Image icon;
	
	private WidgetModel background;

	private WidgetModel overlayStyle;
	

    public static Display display;


	public AppCanvas() {
		canvasWidth = canvas.getScreenWidth();
		canvasHeight = canvas.getScreenHeight();
		ready = true;
	}

	/**
	 * Item.theme is always updated; the soft keys are re-themed only when they are a SoftKeyBar.
	 */
	public static void setSoftKeys(SoftKeys theme) {
		MasterCanvas canvas = AppCanvas.canvas;
		if(canvas.softKeys instanceof SoftKeyBar) {
			((SoftKeyBar)(canvas.softKeys)).setModel(theme);
		}
		Item.theme = theme;
	}
	
	
	// a changed alert height needs a new layout, otherwise a repaint is enough
	public final void setAlertText(String text) {
		boolean changed = false;
		if(alertMessage != null) {
			int oldHeight = alertMessage.getHeight();
			alertMessage.setText(text, null);
			if(oldHeight != alertMessage.getHeight()) {
				changed = true;
			}
		} else {
			// Creating the first alert always changes the layout.
			alertMessage = new TitleBar(text, (Image) null);
			changed = true;
		}
		if(changed) {
			canvas.refreshSize();
			return;
		}
		repaintScreen();
	}

	public final void setAlertMessage(TitleBar alertLabel) {
		alertMessage = alertLabel;
		repaintScreen();
	}
	

	public final void setDisplay(Display display) {
		AppCanvas.display = display;
		// Full-screen mode is set before the screen switch, and setCurrent is called only when the
		// canvas is not already the displayed screen.
		if (display.getCurrent() != canvas) {
			canvas.setFullScreenMode(true);
		}
		canvas.setCurrentScreen(this);
		if (display.getCurrent() != canvas) {
			display.setCurrent(canvas);
		}
	}
	
	public final void showIndicator(boolean show) {
		notifyState(show, false);		
	}
	
	public final void notifyState(boolean show, boolean soft) {
		ListScreenApi softKeys = canvas.softKeys;
		if(softKeys != null) 
			softKeys.setVisible(show, soft);
	}

	public static void setProgressVisible(boolean b) {
		final ListScreenApi bar = canvas.softKeys;
		if(bar != null) bar.setAutoCloseOnKey(b);
	}

	public static void setProgressActive(boolean b) {
		final ListScreenApi bar = canvas.softKeys;
		if(bar != null) bar.setAutoCloseOnPointer(b);
	}

	public final boolean isPaused() {
        return canvas.isSoftKeyActive();
	}
	
    
    public final boolean hasKeyboard() {
    	return canvas.hasPopup(); 
    }

	public static void setScreen(final Drawable screen) {
		final MasterCanvas canvas = AppCanvas.canvas;
		// Switching to a different dialog cancels any pending timer task first; setting the same
		// screen again does nothing.
		if(canvas.dialog != screen) {
			if(canvas.timerTask != null) {
				canvas.timerTask.cancel();
				canvas.timerTask = null;
			}

			canvas.setDialog(screen);
		}
	}

	public static void refresh() {
		final MasterCanvas canvas = AppCanvas.canvas;
		canvas.updateSoftKeys();
		canvas.repaint();
	}

	public final void addCommand(Command cmd) {
		setCommandEnabled(cmd, false);
	}

	/**
	 * Adds a command; with primary true it becomes the primary command (setCommandEnabled).
	 */
	public final void addCommand(Command cmd, boolean primary) {
		setCommandEnabled(cmd, primary);
	}

	/**
	 * Null is ignored and duplicates are not added. With primary true, the command replaces the
	 * previous primary, which stays in the list.
	 */
	public final void setCommandEnabled(Command command, boolean primary) {
		if (command == null) {
			return;
		}
		if (commandList == null) {
			commandList = new Vector();
		}
		if (!commandList.contains(command)) {
			commandList.addElement(command);
		}
        if (primary) {
            primaryCommand = command;
        }
	}
	
	/**
	 * Removing the primary command also clears primaryCommand.
	 */
	public final void removeCommand(Command command) {
		if (commandList != null) {
			commandList.removeElement(command);
		}
		if (command == primaryCommand) {
            primaryCommand = null;
        }
	}
	
	/**
	 * Leaves commandList and primaryCommand unchanged; it only refreshes the soft keys, and only
	 * while this screen is current.
	 */
	public final void clearCommands() {
		if(this.equals(canvas.currentScreen)) {
				canvas.updateSoftKeys();
		}
	}

	/**
	 * The argument is not used; the key code for FIRE is always returned.
	 */
	public static int getSoftKeyCode(int fire) {
		return canvas.getKeyCode(Canvas.FIRE);
	}

	public int getHeight() {
		return canvas.getScreenHeight();
	}

	public final int getWidth() {
		return canvas.getScreenWidth();
	}

	/**
	 * Reports whether the canvas supports pointer events.
	 */
	public final boolean isActive() {
		return canvas.hasPointerEvents();
	}

	
	/**
	 * True only when this screen is the canvas's current one and the canvas is shown, so
	 * repaintScreen skips hidden screens.
	 */
	public final boolean isCurrent() {
		final MasterCanvas canvas = AppCanvas.canvas;
		if(this.equals(canvas.currentScreen) && canvas.isShown()) {
			return true;
		}
		return false;
	}

	public final void repaintScreen() {
		if(isCurrent()) {
			canvas.repaint();
		}
	}
	
	public void setFullScreen(final boolean fullscreen) {
		canvas.setFullScreenMode(fullscreen);
	}
	
    
	public final Command getDefaultCommand() {
		return primaryCommand;
	}

	public void paint(Graphics g) {}

	protected void keyPressed(int keyCode) {}

	protected void keyRepeated(int keyCode) {}

	protected void keyReleased(int keyCode) {}

	protected void pointerPressed(int x, int y) {}

	protected void pointerReleased(int x, int y) {}

	protected void pointerDragged(int x, int y) {}

	public void onSizeChanged(int width, int height) {}

	public void onShow() {}

	public void onHide() {}
	

    
    /**
     * The hook runs before the cached size is updated.
     */
    final void setSize(int width, int height) {
		onSizeChanged(width, height);
		canvasWidth = width;
		canvasHeight = height;
	}
	
    /**
     * onShow runs on every call, after setSize when the size has moved.
     */
    final void checkResize() {
		int newWidth = canvas.getScreenWidth();
		int newHeight = canvas.getScreenHeight();
		if (canvasWidth != newWidth || canvasHeight != newHeight) {
			setSize(newWidth, newHeight);
		}
		onShow();
	}
	
	/**
	 * An overlay listener takes precedence over the background one. Each may be a BorderBox or a
	 * ColorFill; any other type keeps the default color and is logged. The whole width by height
	 * area is filled.
	 */
	public void clearBackground(final Graphics g, final int width, final int height) {
	   int color = 0x00F7F7F7;
	   if(this.overlayStyle != null && this.overlayStyle.listener != null) { 
			   if(this.overlayStyle.listener instanceof BorderBox) {
					   color = ((BorderBox)this.overlayStyle.listener).colorFill;
			   } else 
					   if(this.overlayStyle.listener instanceof ColorFill) {
							   color = ((ColorFill)this.overlayStyle.listener).color;
					   } else System.out.println("SingleCanvas.clearBackground() unknown night-background: " + this.overlayStyle.listener);
			} else {
				   if(this.background != null && this.background.listener != null) {
						   if(this.background.listener instanceof BorderBox) {
								   color = ((BorderBox)this.background.listener).colorFill;
						   } else 
								   if(this.background.listener instanceof ColorFill) {
										   color = ((ColorFill)this.background.listener).color;
								   } else System.out.println("SingleCanvas.clearBackground() unknown background: " + this.background.listener);
					   }
			   }  
			g.setColor(color);
			g.fillRect(0, 0, width, height);
	}

	public void setBackground(WidgetModel model) {
		background = model;
	}

    
	/**
	 * setBackground must have been called first. Applying copies the overlay into the background
	 * model. Removing resets that model and drops the overlay, so clearBackground falls back to
	 * the background listener.
	 */
	public void setOverlay(boolean apply, WidgetModel overlayCSS) {
		if (apply) {
			this.overlayStyle = overlayCSS;
			background.copyFrom(overlayCSS);
		} else {
			background.reset();
			overlayStyle = null;
		}
	}
    
}
