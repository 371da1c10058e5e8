/*
 * Map view facade that forwards view commands to a MapViewEngine and requests redraws. The engine
 * holds the view state, and its camera and map renderer are cached as renderer and inputRouter. A
 * RenderCallback with its LayerManager handles loading. Most mutators mark the camera dirty and
 * call update(), which asks the FrameScheduler for a frame unless the engine canvas reports
 * isBold. The constructor must build the drawer and scroller first, since the engine receives
 * them. Camera and renderer can only be read back after the engine exists. Pointer input goes
 * through handleKey, handleKeyRelease and handlePress, which share the engine's cursorStart and
 * compassEnabled state.
 */
package unnamed;

public final class MapView implements Toggleable, MapViewApi {
	/**
	 * Read by isIdle and isReady. Values 0, 1 and 2 count as ready.
	 */
	public int mode;
	public int selectedId=-1;
	private MapViewEngine controller;
	private MapCamera renderer;
	public RenderCallback drawer;
	public LayerManager scroller;
	private Paintable context;
	private Toggleable parent;
	private MapRenderer inputRouter;
	private ScreenMetrics config;
	public FrameScheduler overlay;
	public OneShotFlag cache;
	public boolean visible=false;
	public boolean dirty=false;
	public EventSink layers;
	public FrameInterpolator listener;

	public MapView(Paintable context, DrawingSurface canvas, ScreenMetrics config, Picture pic1, Picture pic2, Picture pic3, Picture pic4, Picture pic5, Toggleable parent, int level, int[] ads, float zoom, boolean visible, int speed, TileRequester options, int idx) {
		this.config=config;
		this.context=context;
		this.parent=parent;
		this.cache=new OneShotFlag();
		// The drawer is configured and its loader started before the engine exists. The engine
		// constructor takes the drawer and scroller.
		this.drawer=new RenderCallback(this.config, this.cache);
		this.scroller=new LayerManager(this, this.config);
		this.drawer.setPriority2(level);
		this.drawer.setVisible(visible);
		this.drawer.getController().setScheduler(options);
		this.drawer.setListener(this.scroller);
		this.drawer.getController().initLoader(false);
		this.controller=new MapViewEngine(canvas, this.config, this, pic1, pic2, pic3, pic4, pic5, ads, zoom, speed, this.drawer, this.scroller, idx);
		this.inputRouter=this.controller.mapRenderer;
		this.renderer=this.controller.camera;
		this.overlay=new FrameScheduler(this.context, this);
	}

	public final ListenerRegistry getConfig() {
		return this.cache;
	}

	public final void invalidate() {
		this.renderer.markDirty();
	}

	public final void pause() {
		this.renderer.setLocked(true);
	}

	public final void setLocked(boolean locked) {
		MapViewEngine state;
		// Exactly one of zoomingOut and zoomingIn is left true.
		if(locked) {
			state=this.controller;
			state.zoomingOut=true;
			state.zoomingIn=false;
		}
		else {
			state=this.controller;
			state.zoomingOut=false;
			state.zoomingIn=true;
		}
		this.update();
	}

	public final void setBounds(int x, int y, int width, int height) {
		MapViewEngine state=this.controller;
		// the view always starts at the origin; x and y are not used
		state.left=0;
		state.right=width;
		state.top=0;
		state.bottom=height;
		state.width=state.right;
		state.height=state.bottom;
		state.centerX=state.width/2;
		state.centerY=state.height/2;
		// The back buffer is only reallocated when too small, so it grows but never shrinks.
		// Clipping limits drawing to the requested size. Example: a 320x240 buffer with new bounds
		// 240x320 is replaced, because 320 > 240.
		if(state.buffer==null || state.buffer.getWidth()<state.width || state.buffer.getHeight()<state.height) {
			state.buffer=GraphicsFactory.getInstance().createBlankImage(state.width, state.height);
			state.canvas=state.buffer.getTexture();
			state.mapRenderer.setCanvas(state.canvas);
		}
		state.canvas.setClip(0, 0, width, height);
		state.display.setClip(0, 0, width, height);
		state.needsReset=true;
		this.renderer.markDirty();
		this.update();
	}

	public final void setTileSource(DrawingSurface tiles) {
		this.controller.display=tiles;
		this.renderer.markDirty();
	}

	public final void moveTo(int x, int y) {
		this.renderer.setCenter((long)x, (long)y);
		this.renderer.markDirty();
		// needsReset makes the engine rebuild after the centre jump.
		this.controller.needsReset=true;
	}

	public final void setAlpha(float alpha) {
		this.renderer.setScale(alpha);
		this.renderer.markDirty();
	}

	public final float getScale() {
		return this.renderer.getSavedScale();
	}

	public final void setAngle(float angle) {
		this.controller.rotateTo(0.0f);
		this.renderer.markDirty();
	}

	public final GeoPoint getRenderer() {
		int x;
		int y;
		MapViewEngine state=this.controller;
		long[] s;
		// While tracking, the target position is returned; otherwise the engine's current geo
		// position is used.
		if(!state.tracking) {
			s=state.getGeoPosition();
			x=(int)s[0];
		}
		else {
			x=state.targetX;
		}
		state=this.controller;
		if(!state.tracking) {
			s=state.getGeoPosition();
			y=(int)s[1];
		}
		else {
			y=state.targetY;
		}
		return new GeoPoint(x,y);
	}

	public final void addMarker(int icon, int color, Picture pic, int z) {
		this.renderer.markDirty();
		this.inputRouter.addHighlight(new int[] {icon,color}, pic, z);
	}

	public final void setLayer(int icon) {
		this.inputRouter.removeHighlight(icon);
		this.renderer.markDirty();
	}

	public final void addOverlayItem(MapPlace marker) {
		this.inputRouter.addToIndex(marker);
	}

	public final void removeOverlayItem(MapPlace marker) {
		this.inputRouter.removeFromIndex(marker);
	}

	public final void addLabel(String text, Picture pic) {
		this.inputRouter.putIcon(text,pic);
	}

	public final String getTitle() {
		MapViewEngine state=this.controller;
		String s="";
		// Returns an empty string when there is no label. Otherwise it builds "C:x:y:flag:label",
		// with flag 1 when the label came from an area. Example: 100, 200, area, "Park" gives
		// "C:100:200:1:Park".
		if(!state.labelText.equals("")) {
			long[] coords=state.getGeoPosition();
			int offset=state.labelFromArea?1:0;
			s="C:"+(int)coords[0]+":"+(int)coords[1]+":"+offset+":"+state.labelText;
		}
		return s;
	}

	public final MapPlace getSelectedItem() {
		return this.controller.selectedItem;
	}

	public final void setName(String text) {
		this.drawer.setUrls(text, text);
		this.drawer.checkPending();
	}

	public final void setPosition(int x, int y, float bearing) {
		// Converts compass degrees to radians plus a quarter turn, wrapped to be non-negative.
		// Example: -180 gives -π/2, stored as 3π/2.
		if((bearing=(float)Math.toRadians(bearing)+1.5707964f)<0.0f) {
			bearing+=6.2831855f;
		}
		MapViewEngine state=this.controller;
		if(state.active) {
			state.mapRenderer.clearLabelBoxes();
		}
		state.targetX=x;
		state.targetY=y;
		state=this.controller;
		state.bearing=bearing;
		// The heading is locked once the saved scale is 500 or more.
		state.lockHeading=(state.camera.getSavedScale()>=500.0f);
		this.update();
	}

	public final void setColorIndex(int color) {
		this.selectedId=color;
	}

	public final void setMode(int value) {
		MapViewEngine state=this.controller;
		state.stepCount=value;
		// initialZoom is only ever set here, never cleared.
		if(state.stepCount<10) {
			state.initialZoom=true;
		}
	}

	public final void setLevel2(int mode) {
		this.controller.timer=mode;
	}

	public final MapCamera getRenderer2() {
		return this.renderer;
	}

	public final boolean isActive() {
		return this.controller.tracking;
	}

	public final void setVisible(boolean visible) {
		this.drawer.setPlaying(visible);
		MapViewEngine state=this.controller;
		state.active=visible;
		this.overlay.setForeground(visible);
		// Hiding clears moveMask. Showing with a tile source paints the background and blits the
		// buffer at once, before the scheduled redraw.
		if(!visible) {
			state=this.controller;
			state.moveMask=0;
		}
		else {
			state=this.controller;
			if(state.tileSource!=null) {
				state.canvas.setColor((int)state.tileSource.backgroundColor);
				state.canvas.fillRect(0, 0, state.width, state.height);
				state.display.drawBitmap(state.buffer, 0, 0, 20);
			}
			this.update();
		}
	}

	public final void setMessage(String extra) {
		this.drawer.selectTrack(extra);
		MapViewEngine state=this.controller;
		state.pendingLabel=extra;
		// A null label resets the layer manager. Otherwise the camera jumps to getLevel(50), which
		// is 4.
		if(state.pendingLabel==null) {
			state.layerManager.reset();
		}
		else {
			state.camera.setScale((float)getLevel(50));
		}
		this.renderer.markDirty();
	}

	public final void release() {
		this.drawer.markEnded(true);
		this.scroller.release();
	}

	public final void setIndex(int mode) {
		this.controller.selectionIndex=mode;
	}

	/* Height kept below the position marker in the tracking view (camera offset). */
	public final void setMaxHeight(int height) {
		this.controller.detailLevel=height;
	}

	public final int getCount() {
		return this.controller.selectionIndex;
	}

	public final void setEnabled(boolean enabled) {
		this.controller.setTracking(enabled);
	}

	public final void setColor(int color) {
		this.inputRouter.setUnitMode(color);
	}

	public final void start(int timeout) {
		this.dirty=true;
		this.controller.addDirection(timeout);
		this.update();
	}

	public final void reset() {
		this.dirty=true;
	}

	public final void setLevel(int level) {
		this.dirty=false;
		this.controller.clearDirection(level);
		this.update();
	}

	/**
	 * Records the drag start only when not routing and flat, or when routing in map mode 1. The
	 * return value says whether it was recorded.
	 */
	public final boolean handleKey(int x, int y) {
		boolean result;
		if(!this.controller.isRouting() && ! this.controller.camera.isTilted()) {
			this.controller.cursorStart[0]=x;
			this.controller.cursorStart[1]=y;
			result=true;
		}
		else if(this.controller.isRouting() && this.controller.mapMode==1) {
			this.controller.cursorStart[0]=x;
			this.controller.cursorStart[1]=y;
			result=true;
		}
		else {
			result=false;
		}
		this.update();
		return result;
	}

	public final boolean handleKeyRelease(int x, int y) {
		MapViewEngine state=this.controller;
		// The delta is taken from the previous point, and the start is moved to the current point,
		// so repeated calls add up step by step. Example: start (100,100), now (90,105), adds 10
		// to pendingDx and -5 to pendingDy.
		int deltaX=state.cursorStart[0]-x;
		int deltaY=state.cursorStart[1]-y;
		state.cursorStart[0]=x;
		state.cursorStart[1]=y;
		state.pendingDx+=deltaX;
		state.pendingDy+=deltaY;
		state.addDirection(128);
		// Marks that a drag happened, so the next handlePress does not count as a tap.
		state.compassEnabled=true;
		this.update();
		return true;
	}

	public final boolean handlePress(int x, int y) {
		boolean consumed;
		if((!this.controller.isRouting() && !this.controller.camera.isTilted())
			|| (this.controller.isRouting() && this.controller.mapMode==1)) {
			// A press after no drag taps at view-relative coordinates. After a drag it only clears
			// the flag and reports the press as not consumed.
			if(!this.controller.compassEnabled) {
				this.controller.tapAt(x-this.controller.left,y-this.controller.top);
				consumed=true;
			}
			else {
				this.controller.compassEnabled=false;
				consumed=false;
			}
		}
		else {
			consumed=false;
		}
		this.update();
		return consumed;
	}

	public final void start() {
		MapViewEngine state=this.controller;
		// Tilt and layer visibility change only when the state differs, but the anchor is always
		// recomputed.
		if(!state.camera.isTilted()) {
			state.camera.setTiltEnabled(true);
			state.layerManager.setVisible(true);
		}
		state.updateAnchor();
		this.renderer.markDirty();
		this.update();
	}

	public final void hide() {
		MapViewEngine state=this.controller;
		if(state.camera.isTilted()) {
			state.camera.setTiltEnabled(false);
			state.layerManager.setVisible(false);
		}
		state.updateAnchor();
		this.renderer.markDirty();
		this.update();
	}

	public final void resetCamera() {
		this.controller.camera.resetFieldOfView();
		this.renderer.markDirty();
		this.update();
	}

	public final boolean isIdle() {
		return this.mode==0;
	}

	public final void setSpeed(int x) {
		MapViewEngine state=this.controller;
		// Auto zoom is flagged only on a real change.
		if(state.baseZoom!=x) {
			state.baseZoom=x;
			state.autoZoomPending=true;
		}
	}

	public final void setGridSize(int y) {
		this.controller.gridSize=y;
	}

	public static int getLevel(int height) {
		int result;
		// Thresholds: below 55 gives 4, below 75 gives 10, below 95 gives 20, otherwise 40.
		// Example: 60 gives 10.
		if(height<55) {
			result=4;
		}
		else if(height<75) {
			result=10;
		}
		else if(height<95) {
			result=20;
		}
		else {
			result=40;
		}
		return result;
	}

	public final void fitBounds(Bounds bounds) {
		float latSpan=Geometry.distance(bounds.x2,bounds.y1,bounds.x1,bounds.y1);
		float lonSpan=Geometry.distance(bounds.centerX(),bounds.y2,bounds.centerX(),bounds.y1);
		float scale;
		// The larger span sets the scale, divided by the screen height or width and then
		// multiplied by config.scale. Example: spans 1000 and 500 with height 200 give 5 times
		// config.scale. Before centring and scaling, the view is made flat, tracking is turned off
		// and rotation is zeroed.
		if(latSpan>lonSpan) {
			scale=latSpan/this.config.height;
		}
		else {
			scale=lonSpan/this.config.width;
		}
		scale*=this.config.scale;
		this.hide();
		this.setEnabled(false);
		this.setAngle(0.0f);
		this.moveTo(bounds.centerX(), bounds.centerY());
		this.setAlpha(scale);
		this.renderer.markDirty();
	}

	public final void setPaused(boolean extra) {
		this.overlay.requestUpdate(extra);
	}

	public final long[] getTimes() {
		return this.controller.getGeoPosition();
	}

	public final long getTime() {
		int[] extent=this.renderer.computeBounds();
		int latSpan=Math.abs(extent[3]-extent[2]);
		int lonSpan=Math.abs(extent[1]-extent[0]);
		long l;
		// Half of the larger camera extent, multiplied by a fixed factor.
		if(latSpan>lonSpan) {
			l=(long)(latSpan/2);
		}
		else {
			l=(long)(lonSpan/2);
		}
		return (long)((float)l*0.009330692f);
	}

	public final void update() {
		// No redraw is requested while the canvas reports isBold.
		if(this.controller.canvas.isBold()) return;
		this.overlay.requestUpdate(false);
	}

	public final MapViewEngine getState() {
		return this.controller;
	}

	public final void drawTo(DrawingSurface output, int slot, int coordSystem) {
		output.drawBitmap(this.controller.buffer, 0, 0, 20);
	}

	public final void setEnabled2(boolean enabled) {
		this.parent.setEnabled2(enabled);
		this.overlay.requestDraw(enabled);
	}

	public final boolean isActive2() {
		return this.parent.isActive2();
	}

	public final int getMode() {
		return this.mode;
	}

	public final void setMode2(int level) {
		this.mode=level;
	}

	public final boolean isReady() {
		boolean ready;
		if(this.mode!=1 && this.mode!=0 && this.mode!=2) {
			ready=false;
		}
		else {
			ready=true;
		}
		return ready;
	}

	public final void setOffset(int priority) {
		this.inputRouter.setTopOffset(priority);
	}
}
