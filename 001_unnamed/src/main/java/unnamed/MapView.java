package unnamed;

public final class MapView implements Toggleable, GameInterface {
	public int mode;
	public int selectedId=-1;
	private MapView2 controller;
	private MapCamera renderer;
	public RenderCallback drawer;
	public LayerManager scroller;
	private Paintable context;
	private Toggleable parent;
	private RouteRenderer inputRouter;
	private ScreenMetrics config;
	public FrameScheduler overlay;
	public OneShotFlag cache;
	public boolean visible=false;
	public boolean dirty=false;
	public EventSink layers;
	public FrameInterpolator listener;

	public MapView(Paintable context, Canvas2 canvas, ScreenMetrics config, Image2 pic1, Image2 pic2, Image2 pic3, Image2 pic4, Image2 pic5, Toggleable parent, int level, int[] ads, float zoom, boolean visible, int speed, TileRequester options, int idx) {
		this.config=config;
		this.context=context;
		this.parent=parent;
		this.cache=new OneShotFlag();
		this.drawer=new RenderCallback(this.config, this.cache);
		this.scroller=new LayerManager(this, this.config);
		this.drawer.setLevel(level);
		this.drawer.setVisible(visible);
		this.drawer.setOptions(options);
		this.drawer.setListener(this.scroller);
		this.drawer.setView(this);
		this.drawer.setAutoUpdate(true);
		this.controller=new MapView2(canvas, this.config, this, pic1, pic2, pic3, pic4, pic5, ads, zoom, speed, this.drawer, this.scroller, idx);
		this.inputRouter=this.controller.mapRenderer;
		this.renderer=this.controller.camera;
		this.overlay=new FrameScheduler(this.context, this);
	}

	public final ListenerRegistry getConfig() {
		return this.cache;
	}

	public final void invalidate() {
		this.renderer.invalidate();
	}

	public final void pause() {
		this.renderer.pause();
	}

	public final void setLocked(boolean locked) {
		MapView2 state;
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
		this.scheduleRedraw();
	}

	public final void setBounds(int x, int y, int width, int height) {
		MapView2 state=this.controller;
		// the view always starts at the origin; x and y are not used
		state.left=0;
		state.right=width;
		state.top=0;
		state.bottom=height;
		state.width=state.right;
		state.height=state.bottom;
		state.centerX=state.width/2;
		state.centerY=state.height/2;
		if(state.buffer==null || state.buffer.getWidth()<state.width || state.buffer.getHeight()<state.height) {
			state.buffer=GraphicsFactory.getInstance().createImage(state.width, state.height);
			state.canvas=state.buffer.getTexture();
			state.mapRenderer.setCanvas(state.canvas);
		}
		state.canvas.setClip(0, 0, width, height);
		state.display.setClip(0, 0, width, height);
		state.needsReset=true;
		this.renderer.refresh();
		this.scheduleRedraw();
	}

	public final void setTileSource(Canvas2 tiles) {
		this.controller.display=tiles;
		this.renderer.refresh();
	}

	public final void moveTo(int x, int y) {
		this.renderer.moveTo((long)x, (long)y);
		this.renderer.refresh();
		this.controller.needsReset=true;
	}

	public final void setAlpha(float alpha) {
		this.renderer.setZoom(alpha);
		this.renderer.refresh();
	}

	public final float getScale() {
		return this.renderer.getZoom();
	}

	public final void setAngle(float angle) {
		this.controller.setRotation(0.0f);
		this.renderer.refresh();
	}

	public final Point2 getRenderer() {
		int x;
		int y;
		MapView2 state=this.controller;
		long[] s;
		if(!state.tracking) {
			s=state.getCenter();
			x=(int)s[0];
		}
		else {
			x=state.targetX;
		}
		state=this.controller;
		if(!state.tracking) {
			s=state.getCenter();
			y=(int)s[1];
		}
		else {
			y=state.targetY;
		}
		return new Point2(x,y);
	}

	public final void addMarker(int icon, int color, Image2 pic, int z) {
		this.renderer.refresh();
		this.inputRouter.addMarker(new int[] {icon,color}, pic, z);
	}

	public final void setLayer(int icon) {
		this.inputRouter.setLayer(icon);
		this.renderer.refresh();
	}

	public final void addOverlayItem(Node marker) {
		this.inputRouter.addItem(marker);
	}

	public final void removeOverlayItem(Node marker) {
		this.inputRouter.removeItem(marker);
	}

	public final void addLabel(String text, Image2 pic) {
		this.inputRouter.addLabel(text,pic);
	}

	public final String getTitle() {
		MapView2 state=this.controller;
		String s="";
		if(!state.labelText.equals("")) {
			long[] coords=state.getCenter();
			int offset=state.labelFromArea?1:0;
			s="C:"+(int)coords[0]+":"+(int)coords[1]+":"+offset+":"+state.labelText;
		}
		return s;
	}

	public final Node getSelectedItem() {
		return this.controller.selectedItem;
	}

	public final void setName(String text) {
		this.drawer.setTitle(text, text);
		this.drawer.refresh();
	}

	public final void setPosition(int x, int y, float bearing) {
		if((bearing=(float)Math.toRadians(bearing)+1.5707964f)<0.0f) {
			bearing+=6.2831855f;
		}
		MapView2 state=this.controller;
		if(state.active) {
			state.labelPoints.clear();
		}
		state.targetX=x;
		state.targetY=y;
		state=this.controller;
		state.bearing=bearing;
		state.lockHeading=(state.camera.getZoom()>=500.0f);
		this.scheduleRedraw();
	}

	public final void setColorIndex(int color) {
		this.selectedId=color;
	}

	public final void setMode(int value) {
		MapView2 state=this.controller;
		state.stepCount=value;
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
		this.drawer.setActive(visible);
		MapView2 state=this.controller;
		state.active=visible;
		this.overlay.setActive(visible);
		if(!visible) {
			state=this.controller;
			state.moveMask=0;
		}
		else {
			state=this.controller;
			if(state.tileSource!=null) {
				state.canvas.setColor((int)state.tileSource.backgroundColor);
				state.canvas.fillRect(0, 0, state.width, state.height);
				state.display.drawImage(state.buffer, 0, 0, 20);
			}
			this.scheduleRedraw();
		}
	}

	public final void setPaused(String extra) {
		this.drawer.setMessage(extra);
		MapView2 state=this.controller;
		state.pendingLabel=extra;
		if(state.pendingLabel==null) {
			state.layerManager.reset();
		}
		else {
			state.camera.setZoom((float)getLevel(50));
		}
		this.renderer.refresh();
	}

	public final void release() {
		this.drawer.release();
		this.scroller.release();
	}

	public final void setIndex(int mode) {
		this.controller.selectionIndex=mode;
	}

	public final void setEnabled(boolean enabled) {
		this.controller.setEnabled(enabled);
	}

	public final void setColor(int color) {
		this.inputRouter.setColor(color);
	}

	public final void start(int timeout) {
		this.dirty=true;
		this.controller.requestUpdate(timeout);
		this.scheduleRedraw();
	}

	public final void reset() {
		this.dirty=true;
	}

	public final void setLevel(int level) {
		this.dirty=false;
		this.controller.cancelUpdate(level);
		this.scheduleRedraw();
	}

	public final boolean handleKey(int x, int y) {
		boolean result;
		if(!this.controller.isRouting() && ! this.controller.routeState.isRunning()) {
			this.controller.lastTouch[0]=x;
			this.controller.lastTouch[1]=y;
			result=true;
		}
		else if(this.controller.isRouting() && this.controller.mapMode==1) {
			this.controller.lastTouch[0]=x;
			this.controller.lastTouch[1]=y;
			result=true;
		}
		else {
			result=false;
		}
		this.scheduleRedraw();
		return result;
	}

	public final boolean handleKeyRelease(int x, int y) {
		MapView2 state=this.controller;
		int deltaX=state.lastTouch[0]-x;
		int deltaY=state.lastTouch[1]-y;
		state.lastTouch[0]=x;
		state.lastTouch[1]=y;
		state.panX+=deltaX;
		state.panY+=deltaY;
		state.requestUpdate(128);
		state.compassEnabled=true;
		this.scheduleRedraw();
		return true;
	}

	public final boolean handlePress(int x, int y) {
		boolean consumed;
		if((!this.controller.isRouting() && !this.controller.routeState.isRunning())
			|| (this.controller.isRouting() && this.controller.mapMode==1)) {
			if(!this.controller.compassEnabled) {
				this.controller.tapAt(x-this.controller.origin[0],y-this.controller.origin[1]);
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
		this.scheduleRedraw();
		return consumed;
	}

	public final void startAnimation() {
		MapView2 state=this.controller;
		if(!state.camera.isAnimating()) {
			state.camera.setAnimating(true);
			state.layerManager.setVisible(true);
		}
		state.updateState();
		this.renderer.refresh();
		this.scheduleRedraw();
	}

	public final void hide() {
		MapView2 state=this.controller;
		if(state.camera.isAnimating()) {
			state.camera.setAnimating(false);
			state.layerManager.setVisible(false);
		}
		state.updateState();
		this.renderer.refresh();
		this.scheduleRedraw();
	}

	public final void resetCamera() {
		this.controller.camera.reset();
		this.renderer.refresh();
		this.scheduleRedraw();
	}

	public final boolean isIdle() {
		return this.mode==0;
	}

	public final void setSpeed(int x) {
		MapView2 state=this.controller;
		if(state.scale!=x) {
			state.scale=x;
			state.autoZoomPending=true;
		}
	}

	public final void setGridSize(int y) {
		this.controller.gridSize=y;
	}

	public static int getLevel(int height) {
		int result;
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
		float latSpan=Geometry.distance(bounds.maxLat,bounds.minLon,bounds.minLat,bounds.minLon);
		float lonSpan=Geometry.distance(bounds.getCenterLat(),bounds.maxLon,bounds.getCenterLat(),bounds.minLon);
		float scale;
		if(latSpan>lonSpan) {
			scale=latSpan/this.config.height;
		}
		else {
			scale=lonSpan/this.config.width;
		}
		scale*=this.config.zoomFactor;
		this.hide();
		this.setEnabled(false);
		this.setAngle(0.0f);
		this.moveTo(bounds.getCenterLon(), bounds.getCenterLat());
		this.setAlpha(scale);
		this.renderer.refresh();
	}

	public final void setPaused2(boolean extra) {
		this.controller.paused=extra;
	}

	public final long[] getTimes() {
		return this.renderer.toMapCoordinates(this.config.offsetX,this.config.width);
	}

	public final long getTime() {
		int[] extent=this.renderer.getExtent();
		int latSpan=Math.abs(extent[3]-extent[2]);
		int lonSpan=Math.abs(extent[1]-extent[0]);
		long l;
		if(latSpan>lonSpan) {
			l=(long)(latSpan/2);
		}
		else {
			l=(long)(lonSpan/2);
		}
		return (long)((float)l*0.009330692f);
	}

	public final void scheduleRedraw() {
		if(this.controller.canvas.isBusy()) return;
		this.overlay.schedule(this.controller.getNextFrameDelay());
	}

	public final MapView2 getState() {
		return this.controller;
	}

	public final void drawTo(Canvas2 output, int slot, int coordSystem) {
		output.drawImage(this.controller.buffer, 0, 0, 20);
	}

	public final void setEnabled2(boolean enabled) {
		this.parent.setEnabled2(enabled);
		this.overlay.setEnabled(enabled);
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

	public final void setPriority(int priority) {
		this.inputRouter.setPriority(priority);
	}
}
