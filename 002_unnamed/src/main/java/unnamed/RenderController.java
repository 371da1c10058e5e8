package unnamed;

import javax.microedition.lcdui.Graphics;

/** Renderer controller class, forwards input to the renderer and paints it. */
public final class RenderController implements ScreenListener {

	private PoiIconCache target;

	/** pointer to renderer */
	private BaseMapView worker;

	/** renderer worker state */
	private int state = 0;

	/** flag passed to the renderer when painting */
	private boolean depth;

	/** flag passed to the buffers and the renderer */
	private boolean paused;

	/** first flag passed to the renderer's label update */
	private boolean ready;

	/** second flag passed to the renderer's label update */
	private boolean smooth = true;

	/** selects which of the two buffers is used for drawing */
	private boolean inverted = true;

	/** object representing current pixel data */
	private SpriteBlender grid;

	/** data source used by this renderer */
	private MapEngine source;

	/** options used for redrawing */
	private IndexListener options;

	/** the two buffers used by the renderer */
	private ColorTheme[] buffers;

	String title;

	static int defaultSize = 40;

	/** Creates a new instance of RenderController */
	public RenderController(boolean depth) {
		source = null;
		grid = null;
		worker = null;
		buffers = new ColorTheme[2];
		ready = paused = false;
		state = 0;
		this.depth = depth;
		ready = true;
	} // RenderController(boolean)

	public final boolean setSources(MapEngine newSource, PoiIconCache interesting) {
		source = newSource;
		target = interesting;
		return true;
	} // setSources(MapEngine, PoiIconCache)

	/**
	 * Initializes renderer.
	 * 
	 * @param width Number of pixels in row (screen width).
	 * @param height Number of pixels in column (screen height).
	 * @param font Font handed to both buffers.
	 * @param initialDir Text stored as title.
	 */
	public final void startRender(int width, int height, TextFont font, String initialDir) {
		title = initialDir;
		// Non-positive sizes return before any state is built; only the title is updated.
		if ((width <= 0) || (height <= 0)) return;
		try {
			if ((grid != null)) {
				// The grid is rebuilt only when the size changes; stride holds the width and
				// bufferWidth holds the height.
				if ((width != grid.stride) || (height != grid.bufferWidth)) {
					grid = null;
				}
			}
			if (grid == null) {
				grid = new SpriteBlender();
				// One int per pixel, so a 240x320 screen allocates 76800 entries.
				grid.pixels = new int[width * height];
				grid.bufferWidth = height;
				grid.stride = width;
				grid.offsetX = 0;
				// Clip bounds are inclusive, so the right edge is width - 1.
				grid.clipRight = width - 1;
				grid.tint = 0;
				grid.clipBottom = height - 1;
			}

			if (buffers[0] == null) buffers[0] = new ColorTheme(true);
			if (buffers[1] == null) buffers[1] = new ColorTheme(false);

			// Fallback sizes; they are always overwritten because grid is non-null here.
			int bufWidth = 200;
			int bufHeight = 300;

			if (grid != null) {
				bufWidth = grid.stride;
				bufHeight = grid.bufferWidth;
			}

			buffers[0].layoutFor(paused, bufWidth, bufHeight);
			buffers[1].layoutFor(paused, bufWidth, bufHeight);

			buffers[0].font = font;
			buffers[1].font = font;

			// A new renderer is created on every call, so earlier worker state is discarded.
			worker = new MapView(width, height);
			worker.theme = this;
			worker.routeData = source;
			worker.mapHelper = target;
			worker.screen = grid;
			worker.navState = buffers[0];
			worker.initialize();
			// setPitch both takes and returns the state, so the returned value must be kept for
			// the next call.
			state = worker.setPitch(paused, state);
			worker.updateLabels(ready, smooth);
		} catch (Throwable e) {
			worker = null;
			grid = null;
			if (e instanceof Error) throw (Error) e;
			throw new RuntimeException(e.toString());
		}

	} // startRender(int, int, TextFont, String)

	public final void setSmooth(boolean smooth) {
		this.smooth = smooth;
		if (worker != null) worker.updateLabels(ready, this.smooth);
	}

	/**
	 * Sets the paused flag and redraws if it changed.
	 * 
	 * @param newPaused new value of the flag.
	 */
	public final void setPaused(boolean newPaused) {
		// The layout is rebuilt only while rendering is idle; otherwise only the flag is stored
		// and takes effect at the next startRender.
		if ((worker != null) && (worker.running == false) && (newPaused != paused)) {
			if (worker.state == 1) {
				// Stops an active pass and gives it 50 ms to wind down before the buffers are
				// re-laid.
				worker.markStopped();
				try {
					Thread.sleep(50);
				} catch (Exception e) {
				}
			}
			paused = newPaused;
			// grid is non-null here because the worker exists only after the grid was built.
			buffers[0].layoutFor(paused, grid.stride, grid.bufferWidth);
			buffers[1].layoutFor(paused, grid.stride, grid.bufferWidth);
			state = worker.setPitch(paused, state);
			redraw(null, false, false);
		} else {
			paused = newPaused;
		}
	} // setPaused(boolean)

	/**
	 * Sets rendering options used for redrawing.
	 * 
	 * @param newOpt rendering options.
	 */
	public final void setOptions(IndexListener newOpt) {
		options = newOpt;
	} // setOptions(IndexListener)

	/**
	 * Selects which buffer is used for drawing and redraws if it changed.
	 * 
	 * @param newInverted true for the first buffer, false for the second.
	 */
	public final void setInverted(boolean newInverted) {
		if ((worker != null) && (newInverted != inverted)) {
			// A running pass is stopped first so icons are not swapped in the middle of a frame.
			if (worker.state == 1) {
				worker.markStopped();
				try {
					Thread.sleep(50);
				} catch (Exception e) {
				}
			}
			inverted = newInverted;
			if (worker != null) worker.loadCarIcons(inverted);
			if (worker.running == false) {
				redraw(null, false, false);
			}
		} else {
			inverted = newInverted;
		}
	} // setInverted(boolean)

	/**
	 * Forwards input to the renderer.
	 * 
	 * @param event input event
	 */
	public final void handleInput(ItemList event) {
		if (worker != null) worker.onDataChanged(event);
	}

	/**
	 * newTitle is not used; only the renderer state is cleared.
	 */
	public final void resetRender(String newTitle) {
		if (worker != null) worker.clearState();
	} // resetRender(String)

	/**
	 * Resets the renderer.
	 */
	public final void stop() {
		if (worker != null) worker.reset();
	} // stop()

	/**
	 * Redraws the given region unless rendering is in progress.
	 *
	 * @param dirtyRect
	 *            PathState to redraw, may be null.
	 * @param scrollGroup
	 *            Not passed on to the renderer.
	 * @param field
	 *            Passed on to the renderer.
	 */
	public final void redraw(PathState dirtyRect, boolean scrollGroup, boolean field) {
		MapView scanner;
		// Redraw is skipped while rendering runs; the cast assumes the worker is always a
		// MapView, as startRender creates it.
		if ((worker != null) && (worker.running == false)) {
			scanner = (MapView) worker;
			if (scanner.state != 1) {
				// inverted true selects the first buffer and false the second.
				scanner.navState = inverted ? buffers[0] : buffers[1];
				scanner.handleTouch(dirtyRect, options, false, field);
			}
		}
	} // redraw(PathState,boolean,boolean)

	public final void paint(Graphics outParam, int zero, int params) {
		if (worker != null) worker.paint(outParam, zero, params, depth);
	} // paint(Graphics,int,int)

} // RenderController
