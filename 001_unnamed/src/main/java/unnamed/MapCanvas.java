/*
 * Each key goes first to the optional keyMap and otherwise reaches inputSink as an action bit,
 * while pointer events are passed on unchanged. getModel wraps the shared canvas's off-screen
 * graphics, and paint wraps the Graphics it is given before handing it to renderer.onSelect. Both
 * use lazily created GraphicsPainter layers. Show, hide and size changes are forwarded to the
 * renderer. paintEnabled decides whether paintFrame draws anything.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Canvas view that forwards key and pointer input and paints through a renderer.
public final class MapCanvas extends AppCanvas implements PreferenceStore {

    private GraphicsPainter foregroundLayer;
    private GraphicsPainter backgroundLayer;
    
    public KeyHandler keyMap;
    
    private CanvasHelper screenInfo;
    
    private InputTarget inputSink;
    private ScreenListener renderer;

    /**
     * volatile, so a value written by setEnabled on one thread is seen by paintFrame on another.
     */
    private volatile boolean paintEnabled = true;

    MapCanvas(InputTarget inputSink, ScreenListener renderer) {
        this.inputSink = inputSink;
        this.renderer = renderer;
        this.screenInfo = CanvasHelper.getInstance();
        super.setFullScreen(true);
    }

    /**
     * Always returns the same painter, re-pointed at the canvas's current graphics on each call,
     * so callers holding an earlier result also draw to the new graphics.
     */
    public final DrawingSurface getModel() {
        if (this.foregroundLayer == null) {
            this.foregroundLayer = new GraphicsPainter();
        }

        GraphicsPainter layer = this.foregroundLayer;
        Graphics graphics = AppCanvas.canvas.getGraphics2();
        GraphicsPainter layer1 = layer;
        layer.graphics = graphics;
        return this.foregroundLayer;
    }

    public final void setActive(boolean active) {
        super.setFullScreen(active);
    }

    public final int getLevel() {
        return screenInfo.getWidth();
    }

    public final int getMode() {
        return screenInfo.getHeight();
    }

    /**
     * Both branches return hasPointerEvents of the shared canvas.
     */
    public final boolean isTouchEnabled() {
        MapCanvas self = this;
        boolean supported;
        if (!(supported = AppCanvas.canvas.hasPointerEvents())) {
            return supported;
        }
        return supported;
    }

    /**
     * A key that handleKey returns true for is consumed and never reaches inputSink; with no
     * keyMap, every key goes to inputSink.
     */
    protected final void keyPressed(int keyCode) {
        // Let keyMap handle this key first
        if (this.keyMap == null || !this.keyMap.handleKey(keyCode, AppCanvas.canvas.getGameAction(keyCode))) {
            this.inputSink.onKeyPressed(mapKeyToAction(keyCode));
        }
    }

    public final void keyRepeated(int keyCode) {
        this.inputSink.onKeyReleased(mapKeyToAction(keyCode));
    }

    public final void keyReleased(int keyCode) {
        this.inputSink.onKeyRepeated(mapKeyToAction(keyCode));
    }

    /**
     * Results are single bits from 1 to 256, or 0 for an unmapped key. The digit cases are checked
     * first, so '0', '1' and '3' never reach getGameAction.
     */
    private int mapKeyToAction(int keyCode) {
        // key codes 48, 49 and 51 are the digits '0', '1' and '3'
        switch (keyCode) {
            case 48:
                return 256;

            case 49:
                return 4;
			
            case 51:
                return 2;

            default:
				// Canvas game actions UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8. A tall screen
				// turns the directions: UP gives 32 normally but 8 on a tall screen, RIGHT 16 or
				// 32, DOWN 64 or 16, LEFT 8 or 64.
				switch (AppCanvas.canvas.getGameAction(keyCode)) {
					case 6:
						{
							if (!screenInfo.isTallScreen()) {
								return 64;
							}
	
							return 16;
						}
					case 5:
						{
							if (!screenInfo.isTallScreen()) {
								return 16;
							}
	
							return 32;
						}
					case 8:
						{
							return 1;
						}
					case 1:
						{
							if (!screenInfo.isTallScreen()) {
								return 32;
							}
	
							return 8;
						}
					case 2:
						{
							if (!screenInfo.isTallScreen()) {
								return 8;
							}
	
							return 64;
						}
					default:
						return 0;
				}
        }
        
    }

    protected final void pointerPressed(int x, int y) {
        this.inputSink.onPointerPressed(x, y);
    }

    protected final void pointerDragged(int x, int y) {
        this.inputSink.onPointerDragged(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        this.inputSink.onPointerReleased(x, y);
    }

    /**
     * Points the background layer at this call's Graphics, then the renderer draws through it.
     */
    public final void paint(Graphics graphics) {
        if (this.backgroundLayer == null) {
            this.backgroundLayer = new GraphicsPainter();
        }

        GraphicsPainter layer = this.backgroundLayer;
        Graphics graphics1 = graphics;
        GraphicsPainter layer1 = layer;
        layer.graphics = graphics1;
        this.renderer.onSelect(this.backgroundLayer);
    }

    /**
     * Pushes the off-screen buffer to the display only while this canvas is current.
     */
    public final void reset() {
        MapCanvas self = this;
        if (isCurrent()) {
            AppCanvas.canvas.flushGraphics();
		}
    }

    public final boolean isVisible() {
        return !this.screenInfo.isTallScreen();
    }

    /**
     * The new size is passed to the renderer's onScroll.
     */
    public final void onSizeChanged(int width, int height) {
        this.renderer.onScroll(width, height);
    }

    /**
     * The superclass is notified before the renderer is, and in the same order on hide.
     */
    public final void onShow() {
        super.onShow();
        this.renderer.onOpen();
    }

    public final void onHide() {
        super.onHide();
        this.renderer.onClose();
    }

    public final void setEnabled(boolean enabled) {
        this.paintEnabled = enabled;
    }

    /**
     * While paintEnabled is false, super.paint is skipped entirely.
     */
    protected final void paintFrame(Graphics graphics, int x, int y) {
        if (this.paintEnabled) {
            super.paint(graphics);
		}
    }
    
    /**
     * While the map is shown (false) an open soft-key menu stays open on map keys and pointer
     * presses; when the map is left (true) the menu closes on them again, as on other screens.
     */
    public static void setSuspended(boolean suspended) {
        setProgressVisible(suspended);
        setProgressActive(suspended);
    }
}
