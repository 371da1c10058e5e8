package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Full-screen canvas with a soft key bar. */
public final class SoftKeyCanvas extends MasterCanvas {

  /** Graphics context for the screen image. */
  private Graphics screenGraphics;

  /** Small font used for status messages. */
  private static Font smallFont = Font.getFont(64, 1, 8);

  /** Creates the soft key bar and adds it to the canvas. */
  public SoftKeyCanvas() {
    this.screenGraphics = getGraphics();
    this.softKeys = new SoftKeyBar(this, CommandDispatcher.getInstance());
    this.addWidget(this.softKeys, true);
  }

  /** Returns the cached graphics context. */
  public final Graphics getGraphics2() {
    return this.screenGraphics;
  }

  /**
   * Returns the usable width, subtracting the soft key bar width for landscape screens. Named
   * apart from Canvas.getWidth: MicroEmulator repaints and places the canvas by that one.
   *
   * @return the width in pixels
   */
  public final int getScreenWidth() {
    return this.portrait
        ? super.getWidth()
        : super.getWidth() - (this.softKeys != null ? this.softKeys.getBarHeight() : 0);
  }

  /**
   * Returns the usable height, subtracting the top offset and, in portrait, the soft key bar.
   *
   * @return the height in pixels
   */
  public final int getScreenHeight() {
    int topOff = this.getTopOffset();
    int canvasH = super.getHeight();
    return this.portrait
        ? canvasH - topOff - (this.softKeys != null ? this.softKeys.getBarHeight() : 0)
        : canvasH - topOff;
  }

  /**
   * Sets the command listener; only allowed while the soft keys are a command bar.
   *
   * @param listener the command listener to set
   */
  public final void setCommandListener(CommandListener listener) {
    if (this.softKeys instanceof CommandBar) {
      super.setCommandListener(listener);
    } else {
      throw new IllegalArgumentException("Use SingleCanvas.setCommandsListener instead");
    }
  }

  /**
   * Adds a command; only allowed while the soft keys are a command bar.
   *
   * @param command the command to add
   */
  public final void addCommand(Command command) {
    if (this.softKeys instanceof CommandBar) {
      super.addCommand(command);
    } else {
      throw new IllegalArgumentException("Use SingleCanvas.addCommand instead");
    }
  }

  /**
   * Removes a command; only allowed while the soft keys are a command bar.
   *
   * @param command the command to remove
   */
  public final void removeCommand(Command command) {
    if (this.softKeys instanceof CommandBar) {
      super.removeCommand(command);
    } else {
      throw new IllegalArgumentException("Use SingleCanvas.removeCommand instead");
    }
  }

  /** Paints the canvas content including screen, popups, dialog, soft keys, and status message. */
  public final void paint(Graphics g) {
    try {
      CanvasHelper helper;
      (helper = CanvasHelper.getInstance()).setOffset(0);
      helper.setOffset(helper.getOffset() + this.getTopOffset());
      helper.setEnabled(this.hasPopup());
      this.isPaintDeferred();
      int x = this.getScreenWidth();
      int h = this.getScreenHeight();
      int canvasW = super.getWidth();
      int canvasH = super.getHeight();
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      // Paint the background over the full canvas
      g.setClip(0, 0, canvasW, canvasH);
      AppCanvas screen;
      (screen = this.currentScreen).clearBackground(g, canvasW, canvasH);
      // Reset clip to screen area and paint the screen content
      g.translate(0, this.getTopOffset());
      g.setClip(0, 0, x, h);
      Image background;
      if ((background = screen.icon) != null) {
        g.drawImage(background, x >> 1, h >> 1, 3);
      }

      screen.paint(g);
      g.translate(0, -this.getTopOffset());
      g.setClip(0, 0, canvasW, canvasH);
      if (screen.alertMessage != null) {
        screen.alertMessage.paint(g);
      }

      String status = AppConfig.getNullValue();
      if (status != null && status.length() > 0) {
        g.setFont(smallFont);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, x, smallFont.getHeight());
        g.setColor(0);
        g.drawString(status, 50, 0, 20);
      }

      if (this.popups != null) {
        if (this.softKeys.isMenuOpen() && this.hasPopup()) {
          this.softKeys.hide(false);
        }

        FormBase[] items = this.popups.getItems();
        if (items != null) {
          for (int i = 0; i < items.length; i++) {
            FormBase item;
            if ((item = items[items.length - 1 - i]) != null && item instanceof MenuItem) {
              ((MenuItem) item).paint(g);
            }
          }
        }
      }

      g.translate(0, this.getTopOffset());
      if (this.dialog != null && screen.ready) {
        this.dialog.draw(g, h);
      }

      g.translate(0, -this.getTopOffset());
      if (this.softKeys != null) {
        this.softKeys.paint(g);
      }

    } catch (Throwable e) {
      System.out.println("MasterCanvasDefault.paint() Error! " + e);
      e.printStackTrace();
    }
  }
}
