/*
 * Draws one map frame onto a DrawingSurface: filled areas from triangle lists, roads as widened,
 * joined and capped segments, point icons with overlap rejection, text labels, overlay markers, a
 * scale bar and direction arrows. drawRoads is the main path. It walks one bucket of a Tile,
 * filters items by level limit, tile flag bit, kind and viewport, and maps world coordinates to
 * screen offsets with the camera's view matrix. In tilted mode it first flags vertices past the
 * horizon (markBackFacing) and clips triangles and segments at scaledHeight. Icon and label work
 * found during that walk is queued in Vectors that drawHighlights and drawNameLabels use later;
 * the clear* methods reset those queues between frames. updateTiles must run before drawRoads,
 * because drawRoads indexes tileIndex. Instance scratch arrays, the static edgePoints and the
 * segment-state fields are overwritten on every call, so only one drawing pass can run at a time.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Built package-privately with the canvas, screen layout, camera and engine state it draws
 * against; it holds per-frame queues plus reusable buffers, so it does few allocations while
 * drawing.
 */
public final class MapRenderer {
	/**
	 * Icons keyed by place category string; putIcon fills it, and drawNodes looks each node's
	 * category up here.
	 */
	private Hashtable iconCache = new Hashtable();

	private int[] screenPoint = new int[2]; // reusable buffer for node coordinates
	/**
	 * ListEntry objects for point icons that drawRoads accepted; drawHighlights removes the ones
	 * whose icon collided, so callers of getRouteMarkers see only icons that were drawn.
	 */
	private Vector routeMarkers;
	/**
	 * LabeledRange entries, each with the screen-space corners of a labelled area item; only
	 * filled in the type 1 pass outside drawIcons mode.
	 */
	private Vector streetLabels;
	/**
	 * MenuEntry text labels next to point icons that passed the IconBox overlap test; drawn later
	 * by drawNameLabels.
	 */
	private Vector nameLabels;
	/**
	 * Flat triples in a fixed order: int[] world point, Picture, ListEntry. drawRoads appends them
	 * and drawHighlights reads them in steps of 3, so the order must not change.
	 */
	private Vector arrowEntries;
	/**
	 * Area rectangles of small labels already drawn this frame; drawLabel skips any new label that
	 * overlaps one.
	 */
	private Vector labelBoxes;
	/**
	 * Last tilt value given to updateTiles. It picks levels, scales road widths in drawSegment and
	 * is compared with an item's selected index to decide whether its icon shows.
	 */
	private float scale;
	/**
	 * Flat triples: Integer id, int[] world point, Picture; kept by addHighlight/removeHighlight
	 * and walked in steps of 3.
	 */
	private Vector highlights;
	private Picture iconNormal;
	private Picture iconSelected;
	/**
	 * IconBox rectangles of name labels accepted in drawRoads; a new label is dropped if it
	 * overlaps any of them.
	 */
	private Vector iconBoxes;
	/**
	 * View-space y of the horizon line, set to the layout's half height; tilted drawing clips
	 * triangles and cut segments at this y.
	 */
	private int scaledHeight;
	/**
	 * Horizon endpoints as {x0, y0, x1, y1}. They hold screen offsets after setCanvas, and world
	 * coordinates after the tilted branch of drawRoads maps them through toWorld.
	 */
	private long[] bounds;
	/**
	 * Unit vector from the right horizon endpoint to the left one. It stays zero when untilted,
	 * and markBackFacing crosses it with each vertex direction.
	 */
	private float[] direction;
	private boolean drawArrows = false;
	/**
	 * Index into unitSteps: 0 meters, 1 yards, 2 feet. lastUnitMode remembers the mode the scale
	 * bar text was last built for.
	 */
	private int unitMode;
	private int lastUnitMode;

	/**
	 * Quad tree of MapPlace entries; drawNodes queries it for the visible range.
	 */
	private QuadTreeNode spatialIndex;
	/**
	 * Cells returned by the quad tree query. visibleNodes gets every node inside the range,
	 * whether or not its icon collides.
	 */
	private Vector tempNodes;
	private Vector visibleNodes;

	// Reusable scratch buffers for segment normals and label placement
	private float[] normalVector = new float[2];
	/**
	 * Both label buffers hold a copy of one point that is then shifted apart, so each pair of x, y
	 * values ends up as one corner of a label box.
	 */
	private int[] labelPoints = new int[2];
	private int[] labelPoints2 = new int[2];

	// Backface culling: one bit per vertex
	private byte[] backFaceBits = null; // bit set means the point is on the back face

	// Reusable scratch buffers for markBackFacing() — avoids per-call allocations
	private float[] tmpNormal = new float[2];

	// Longest segment info used for arrow placement: length, x, y
	private int[] highlightIndices = new int[3];

	/**
	 * Copy of an area item's coordinates that is transformed in place, so the item's own world
	 * coordinates stay untouched for later frames and for markBackFacing.
	 */
	private int[] lineBuffer;

	/**
	 * Scratch x, y pairs: iconPoint for placeIconAt, and the cap apexes for the first and last
	 * road segments.
	 */
	private int[] iconPoint = new int[2];
	private int[] startCapPoint = new int[2];
	private int[] endCapPoint = new int[2];
	/**
	 * Transformed end corners of the previous road segment (left x, y, right x, y), used to build
	 * the join wedge with the next segment.
	 */
	private int[] prevEdgePoints = new int[4];

	// DrawSegment 状态字段
	private int lastX;
	/**
	 * World start point of the previous segment; drawSegment uses it with the current start and
	 * end to find the turn direction at the shared vertex.
	 */
	private int lastY;
	/**
	 * Set by drawPolyline before each drawSegment call: first segments get a start cap and no
	 * join, last segments get an end cap.
	 */
	private boolean isFirstSegment = false;
	private boolean isLastSegment = false;
	/**
	 * When true, drawSegment fills a second join wedge on the other side of the vertex;
	 * drawPolyline sets it only in tilted mode.
	 */
	private boolean hasSideEdges = false;
	/**
	 * Join triangles as three x, y pairs in view space, filled when the turn direction is known.
	 */
	private int[] leftEdge = new int[6];
	private int[] rightEdge = new int[6];

	/**
	 * Cache for drawWrappedText: the line breaks are recomputed only when the trimmed text differs
	 * from lastText.
	 */
	private String lastText;
	private String[] textLines;
	/**
	 * Level found by updateTiles for the first level at the current tilt; a positive value turns
	 * off joins and caps when the camera is locked and untilted.
	 */
	private int edgeWidth;

	// 引擎引用，用于支持MapView字段（mapMode等）
	private MapViewEngine mapState;

	/**
	 * Static, yet the constructor fills it from the instance tables, so the latest constructed
	 * renderer sets the tables every instance uses.
	 */
	private static final int[][] unitSteps = new int[3][];
	/**
	 * Ascending step distances in meters; drawScaleBar picks the entry just below the first one
	 * larger than the measured distance.
	 */
	private int[] metersSteps = new int[]{
		2, 4, 6, 8, 10, 20, 40, 60, 80, 100,
		200, 400, 600, 800, 1000, 2000, 4000, 6000, 8000, 10000,
		20000, 40000, 60000, 80000, 100000, 200000, 400000, 600000, 800000, 1000000
	};
	/**
	 * Step distances in yards; the larger entries are multiples of 1760, so they are whole miles.
	 */
	private int[] yardsSteps = new int[]{
		2, 4, 6, 8, 10, 20, 40, 60, 80, 100,
		200, 400, 600, 800, 1000, 2000, 4000, 6000, 8000, 10000,
		17600, 35200, 52800, 70400, 88000, 176000, 352000, 528000, 704000, 881000, 1320000
	};
	/**
	 * Step distances in feet; 5280 and its multiples are whole miles.
	 */
	private int[] feetSteps = new int[]{
		5, 10, 20, 40, 60, 80, 100, 200, 400, 600,
		800, 1000, 2000, 4000, 5000, 5280, 10560, 15840, 21120,
		26400, 52800, 105600, 158400, 211200, 264000, 528000, 1056000, 1584000, 2112000, 2640000, 3960000
	};
	private ScreenMetrics layout;
	private DrawingSurface canvas;
	private int topOffset;
	private MapCamera mapView;

	/**
	 * Per-level item count limit taken from getTileFlags; drawRoads skips items whose count
	 * reaches it.
	 */
	private int[] tileIndex;
	/**
	 * Flat quadruples (left, top, right, bottom) of every icon placed this frame, used for
	 * collision tests in placeIconAt.
	 */
	private IntVector clipList = new IntVector(40);

	/**
	 * Cached scale bar caption; it is rebuilt only when the chosen step or the unit mode changes.
	 */
	private String distanceText;
	private int lastDistance = -1;

	// Reusable corner buffer for wide segments
	private static int[] edgePoints = new int[8];

	/**
	 * Sets up every queue and buffer. setCanvas must run after layout is assigned, because it
	 * reads the layout's half sizes to place the horizon.
	 */
	MapRenderer(DrawingSurface canvas, ScreenMetrics screenLayout, MapCamera mapView,
			  int topBarHeight, int unitMode, MapViewEngine state) {
		this.layout = screenLayout;
		this.mapState = state; // 存储引擎引用
		this.mapView = mapView;
		this.topOffset = topBarHeight;
		setCanvas(canvas);
		// The quad tree spans the whole int range in x and from -2^30 to 2^30-1 in y.
		this.spatialIndex = new QuadTreeNode(Integer.MIN_VALUE, -1073741824,
			                                 Integer.MAX_VALUE, 1073741823, 20, null);
		this.tempNodes = new Vector();
		this.visibleNodes = new Vector();
		this.highlights = new Vector();
		this.nameLabels = new Vector();
		this.arrowEntries = new Vector();
		this.routeMarkers = new Vector();
		this.streetLabels = new Vector();
		this.iconBoxes = new Vector();
		this.labelBoxes = new Vector();
		this.direction = new float[2];
		// Repeats the horizon set-up that setCanvas already did, leaving bounds as the screen
		// horizon {-halfWidth, halfHeight, halfWidth, halfHeight}.
		this.scaledHeight = this.layout.halfHeight;
		int scaledHalfWidth = this.layout.halfWidth;
		this.bounds = new long[]{-scaledHalfWidth, this.scaledHeight,
				                 scaledHalfWidth, this.scaledHeight};
		this.unitMode = unitMode;
		this.lastUnitMode = -1; // 初始状态设为-1，确保第一次调用时总会更新

		// initialize unit steps: meters, yards, feet
		unitSteps[0] = metersSteps;
		// Filled in the order meters, yards, feet to match the unitMode values 0, 1 and 2.
		unitSteps[1] = yardsSteps;
		unitSteps[2] = feetSteps;
	}

	public final void setTopOffset(int h) {
		this.topOffset = h;
	}

	/**
	 * If either picture is null the engine's iconsReady flag is cleared; nothing here sets it back
	 * to true.
	 */
	public final void setIcons(Picture image, Picture image2) {
		this.iconNormal = null;
		this.iconSelected = null;
		this.iconNormal = image;
		this.iconSelected = image2;
		if (this.iconNormal == null || this.iconSelected == null) {
			mapState.iconsReady = false;
		}
	}

	/**
	 * Resets the horizon to screen coordinates, undoing any world-space bounds left by a tilted
	 * drawRoads.
	 */
	public final void setCanvas(DrawingSurface canvas) {
		this.canvas = canvas;
		int i = this.layout.halfWidth;
		scaledHeight = this.layout.halfHeight;
		bounds = new long[]{-i, scaledHeight, i, scaledHeight};
	}

	public final void setDrawArrows(boolean visible) {
		this.drawArrows = visible;
	}

	/**
	 * In tilted mode, clips out the top topOffset rows so the tilted map cannot draw over the top
	 * bar; drawBottomBand undoes this.
	 */
	public final void drawTopBand(MapCamera mapView) {
		if (mapView.isTilted()) {
			int a = this.layout.width;
			int b = this.layout.height;
			canvas.setClip(0, topOffset, a, b - topOffset);
		}
	}

	/**
	 * Restores the full-screen clip, but only when tilted and only if the clip doesn't already
	 * start at y 0; icon and overlay drawing calls this first.
	 */
	public final void drawBottomBand(MapCamera mapView) {
		if (!mapView.isTilted()) {
			return;
		}
		if (canvas.getClipY() == 0) {
			return;
		}
		int a = this.layout.width;
		int b = this.layout.height;
		canvas.setClip(0, 0, a, b);
	}

	/**
	 * Sizes tileIndex to the table's level count, then recomputes the per-level limits only when
	 * tilt differs from the stored scale.
	 */
	final void updateTiles(LayerTable mapTileSrc, float tilt) {
		// 确保tileIndex数组大小足够
		if (tileIndex == null || tileIndex.length < mapTileSrc.levelCount) {
			// A new array is used only when the level count grows; otherwise the old limits are
			// kept.
			tileIndex = new int[mapTileSrc.levelCount];
		}

		// 只有在该值改变时才重建图块索引
		if (this.scale != tilt) {
			// The tilt is truncated to int and used as the level key for findLevel and
			// getTileFlags.
			int ts = (int) tilt;
			for (int k = 0; k < mapTileSrc.levelCount; k++) {
				int layer = mapTileSrc.levelIds[k];
				int value = mapTileSrc.findLevel(k, ts);
				tileIndex[k] = mapTileSrc.getTileFlags(ts, value, layer);
			}
		}

		// edgeWidth总是需要更新
		edgeWidth = mapTileSrc.findLevel(mapTileSrc.indexOfLevel(0), (int) tilt);
		// Stored last, so the comparison above sees the previous call's value.
		this.scale = tilt;
	}

	/**
	 * Draws one bucket of a tile. type 0 draws line outlines and skips point icons; type 1 fills
	 * areas and draws lines in their fill colour. drawIcons limits the pass to area items and
	 * ignores the level limit. size 0 or -1 doubles area triangles one pixel to the right; b is
	 * stored as the camera's locked flag; names receives MenuEntry labels for lines when
	 * drawArrows is set.
	 */
	public final void drawRoads(Tile tile, int bucketIndex, int type, int size,
				    int[] viewport, boolean b, Vector names,
				    boolean drawIcons, MapCamera mapView) {
		// drawSegment reads this back through isLocked to decide whether joins and caps are drawn.
		mapView.setLocked(b);

		LayerTable layerTable = mapState.tileSource;
		int idx = layerTable.indexOfLevel(tile.layerId);
		// Throws if updateTiles has not yet sized tileIndex for this layer's level.
		int layerLimit = tileIndex[idx];

		// Initialize the frustum bounds once per call
		int centerX = this.layout.halfWidth;
		int centerY = this.layout.halfHeight;
		this.bounds[0] = -centerX;
		this.bounds[1] = this.scaledHeight;
		this.bounds[2] = centerX;
		this.bounds[3] = this.scaledHeight;
		// The direction stays zero when untilted; only the tilted branch below fills it.
		this.direction[0] = 0.0F;
		this.direction[1] = 0.0F;
		float[][] viewMatrix = mapView.getViewMatrix();
		boolean isTilted = mapView.isTilted();
		if (isTilted) {
			// Each screen horizon endpoint is mapped to world coordinates so markBackFacing can
			// test raw world vertices against it.
			long[] corner = mapView.toWorld((int) this.bounds[0], (int) this.bounds[1]);
			this.bounds[0] = corner[0];
			this.bounds[1] = corner[1];
			corner = mapView.toWorld((int) this.bounds[2], (int) this.bounds[3]);
			this.bounds[2] = corner[0];
			this.bounds[3] = corner[1];
			// Direction from the right endpoint to the left one, made unit length.
			this.direction[0] = this.bounds[0] - this.bounds[2];
			this.direction[1] = this.bounds[1] - this.bounds[3];
			this.direction = MathUtil.normalize(this.direction);
		}
		Vector items = tile.buckets[bucketIndex];
		int itemCount = items.size();

		for (int bi = 0; bi < itemCount; bi++) {
			ItemInfo item = (ItemInfo) items.elementAt(bi);
			int catBase = item.getCount();
			int itemLeft = item.getKind();
			int[] values = item.getValues();
			// Each pass detaches the item's values; named lines get them back only in the type 1
			// branch below.
			item.setValues(null);

			// Filters in order: level limit (skipped in drawIcons mode), the tile flag bit for the
			// item's count, only kind -2 areas when drawIcons, and no kind -3 point icons in the
			// type 0 pass.
			if (!drawIcons && item.getCount() >= layerLimit) {
				continue;
			}
			if ((tile.flags & (1 << catBase)) <= 0) {
				continue;
			}
			if (itemLeft != -2 && drawIcons) {
				continue;
			}
			if (itemLeft == -3 && type == 0) {
				continue;
			}
			// The getter names don't match their roles: getX/getY give the min/max x and
			// getWidth/getHeight give the min/max y.
			int minX = item.getX();
			int maxX = item.getY();
			int minY = item.getWidth();
			int maxY = item.getHeight();
			// The viewport is {left, right, top, bottom}. Extended items are dropped when their
			// box lies fully outside it; point items (kind -3) must lie strictly inside.
			if ((itemLeft != -3
			     && (minX >= viewport[1]
				 || maxX <= viewport[0]
				 || minY >= viewport[3]
				 || maxY <= viewport[2])) ||
			(itemLeft == -3 && (item.getPageSize() >= viewport[1]
					    || item.getPageSize() <= viewport[0]
					    || item.getMaxItems() >= viewport[3]
					    || item.getMaxItems() <= viewport[2]))) {
				continue;
			}
			int selectedIndex;
			// A point icon is shown when its selected index is at least the current scale, or is
			// -1.
			if (itemLeft == -3
			    && ((selectedIndex = item.getSelectedIndex()) >= this.scale || selectedIndex == -1)) {
				Picture pic = null;
				// The picture is looked up by string key in the engine cache; on a miss its bytes
				// are fetched through the callback, decoded and cached. A null fetch leaves pic
				// null, so the icon is skipped and nothing is cached.
				String str = RenderCallback.lookupString(item.getScrollOffset());
				if (str != null) {
					MapViewEngine st = mapState;
					Picture image = (Picture) st.cache.get(str);
					if (image == null) {
						byte[] groupData = st.callback.fetchBytes(str);
						if (groupData != null) {
							GraphicsFactory gf = GraphicsFactory.getInstance();
							image = gf.createImage(groupData, 0, groupData.length);
							st.cache.put(str, image);
						}
					}
					pic = image;
				}
				if (pic != null) {
					// Both buffers start at the icon's world point and are transformed the same
					// way, then shifted apart. Example: a point landing at screen (100, 200) gives
					// labelPoints (100, 177) and labelPoints2 (123, 200).
					this.labelPoints[0] = item.getPageSize();
					this.labelPoints[1] = item.getMaxItems();
					this.labelPoints2[0] = item.getPageSize();
					this.labelPoints2[1] = item.getMaxItems();
					if (mapView.isTilted()) {
						transformPoints(this.labelPoints2, 0, this.labelPoints2.length, viewMatrix);
						transformPoints(this.labelPoints, 0, this.labelPoints.length, viewMatrix);
					} else {
						transformPointsAffine(this.labelPoints2, 0, this.labelPoints2.length, viewMatrix);
						transformPointsAffine(this.labelPoints, 0, this.labelPoints.length, viewMatrix);
					}
					this.labelPoints[0] += centerX;
					this.labelPoints[1] += centerY;
					this.labelPoints2[0] += centerX;
					this.labelPoints2[1] += centerY;
					this.labelPoints2[0] += 23;
					this.labelPoints[1] -= 23;
					// The untransformed world point is kept so drawHighlights can project it again
					// with its own matrix.
					int[] info = new int[]{
						item.getPageSize(), item.getMaxItems()
					};
					String label1;
					// Labels are placed only for items whose size is between 23 and 30.
					if ((label1 = item.getLabel()) != null && item.getSize() < 31
				    && item.getSize() > 22) {
						// Continuing the example: labelPoints becomes (90, 188) and labelPoints2
						// becomes (112, 210).
						this.labelPoints[0] -= 10;
						this.labelPoints[1] += 11;
						this.labelPoints2[0] -= 11;
						this.labelPoints2[1] += 10;
						int textWidth = MathUtil.LARGE_FONT.indexOf(label1);
						int textHeight = MathUtil.LARGE_HEIGHT;
						int labelX = this.labelPoints[0];
						int labelY = this.labelPoints[1];
						// The label box is centred horizontally on labelX and hangs down one line
						// height from labelY; edges count as touching, and the first overlap
						// rejects the label.
						int labelLeft = labelX - (textWidth >> 1);
						int labelRight = labelX + (textWidth >> 1);
						int labelBottom = labelY + textHeight;
						int boxCount = this.iconBoxes.size();
						boolean flag = true;

						for (int k = 0; k < boxCount; k++) {
							IconBox iconBox = (IconBox) this.iconBoxes.elementAt(k);
							int boxLeft = iconBox.cx - (iconBox.iconWidth >> 1);
							int boxRight = iconBox.cx + (iconBox.iconWidth >> 1);
							int boxTop = iconBox.top;
							int boxBottom = iconBox.top + iconBox.iconHeight;
							if (labelRight >= boxLeft && labelLeft <= boxRight && labelBottom >= boxTop && labelY <= boxBottom) {
								flag = false;
								break;
							}
						}
						if (flag) {
							this.nameLabels.addElement(new MenuEntry(label1,
									this.labelPoints[0],
									this.labelPoints[1]));
							this.iconBoxes.addElement(new IconBox(info[0],
									info[1],
									this.labelPoints[0],
									this.labelPoints[1],
									textWidth,
									textHeight));
						}
					}
					// The ListEntry holds both screen corners, the label (which may be null), the
					// tile and the flag bit index; the same object goes to arrowEntries and
					// routeMarkers, so drawHighlights can remove it by identity.
					ListEntry listEntry = new ListEntry(this.labelPoints[0],
							this.labelPoints[1],
							this.labelPoints2[0],
							this.labelPoints2[1],
							label1, tile, catBase);
					this.arrowEntries.addElement(info);
					this.arrowEntries.addElement(pic);
					this.arrowEntries.addElement(listEntry);
					this.routeMarkers.addElement(listEntry);
				}
			}
			// Area items are filled only in the type 1 pass; line items (kind -1) are handled in
			// the branch further down.
			if (type == 1 && itemLeft == -2) {
				int[] lineIndices = item.getIndexes();
				EarClipper indices = item.getStyle();
				String label = item.getLabel();
				// The area's bounding corners become a street label anchor in screen space; not
				// done in drawIcons mode.
				if (!drawIcons && label != null) {
					this.labelPoints[0] = minX;
					this.labelPoints[1] = minY;
					this.labelPoints2[0] = maxX;
					this.labelPoints2[1] = maxY;
					if (mapView.isTilted()) {
						transformPoints(this.labelPoints2, 0, this.labelPoints2.length, viewMatrix);
						transformPoints(this.labelPoints, 0, this.labelPoints.length, viewMatrix);
					} else {
						transformPointsAffine(this.labelPoints2, 0, this.labelPoints2.length, viewMatrix);
						transformPointsAffine(this.labelPoints, 0, this.labelPoints.length, viewMatrix);
					}
					this.labelPoints[0] += centerX;
					this.labelPoints[1] += centerY;
					this.labelPoints2[0] += centerX;
					this.labelPoints2[1] += centerY;
					this.streetLabels.addElement(new LabeledRange(this.labelPoints[0],
							this.labelPoints[1],
							this.labelPoints2[0],
							this.labelPoints2[1],
							label,
							item.getOffset()));
				}
				if (indices != null) {
					int length = lineIndices.length;

					// Lazy-resize buffer only when needed
					if (this.lineBuffer == null || length > this.lineBuffer.length) {
						// The buffer only grows, so later items reuse it and only the first length
						// entries are valid.
						this.lineBuffer = new int[length];
					}
					System.arraycopy(lineIndices, 0, this.lineBuffer, 0, length);
					if (isTilted) {
						// Vertex flags are computed from the untransformed world coordinates,
						// because bounds and direction are in world space at this point.
						markBackFacing(lineIndices);

						int color = item.getTotal();
						this.canvas.setColor(color);

						int[] ls = this.lineBuffer;
						byte[] tf = this.backFaceBits;
						short[][] ia = indices.triangles;
						// The whole polygon is projected in place in lineBuffer (aliased as ls);
						// the triangle indices refer to vertex numbers, so vertex i sits at
						// ls[2i], ls[2i + 1].
						transformPoints(ls, 0, length, viewMatrix);

						// Triangles partly behind the horizon are cut at scaledHeight
						for (int t = 0; t < ia.length; t++) {
							short[] ints = ia[t];
							short pt0 = ints[0];
							short pt1 = ints[1];
							short pt2 = ints[2];

							// Reads bit pt % 8 of byte pt / 8; 1 means the vertex is beyond the
							// horizon.
							byte back0 = (byte) ((tf[pt0 / 8] & 1 << pt0 % 8) > 0 ? 1 : 0);
							byte back1 = (byte) ((tf[pt1 / 8] & 1 << pt1 % 8) > 0 ? 1 : 0);
							byte back2 = (byte) ((tf[pt2 / 8] & 1 << pt2 % 8) > 0 ? 1 : 0);
							int off0 = pt0 << 1;
							int off1 = pt1 << 1;
							int off2 = pt2 << 1;
							// count is how many vertices lie past the horizon: 3 is skipped, 2
							// keeps a smaller triangle, 1 leaves a quadrilateral drawn as two
							// triangles, 0 draws the triangle unchanged.
							byte count = (byte) (back0 + back1 + back2);
							if (count == 3) {
								continue;
							}
							if (count == 2) {
								int ax;
								int ay;
								int bx;
								int by;
								int cx;
								int cy;
								// A is made the single visible vertex; B and C are the hidden ones
								// whose edges from A are cut.
								if (back0 == 0) {
									ax = ls[off0];
									ay = ls[off0 + 1];
									bx = ls[off1];
									by = ls[off1 + 1];
									cx = ls[off2];
									cy = ls[off2 + 1];
								} else if (back1 == 0) {
									ax = ls[off1];
									ay = ls[off1 + 1];
									bx = ls[off0];
									by = ls[off0 + 1];
									cx = ls[off2];
									cy = ls[off2 + 1];
								} else {
									ax = ls[off2];
									ay = ls[off2 + 1];
									bx = ls[off1];
									by = ls[off1 + 1];
									cx = ls[off0];
									cy = ls[off0 + 1];
								}
								// Fractions along A→B and A→C where y reaches scaledHeight.
								// Example: ay 100, by 300, scaledHeight 200 gives 0.5, so the cut
								// is halfway along the edge.
								float tmpY = (float) (this.scaledHeight - ay) / (by - ay);
								float tmpX = (float) (this.scaledHeight - ay) / (cy - ay);
								this.canvas.fillTriangle(ax + centerX, ay + centerY,
											 (int) (ax + (bx - ax) * tmpY) + centerX,
											 this.scaledHeight + centerY,
											 (int) (ax + (cx - ax) * tmpX) + centerX,
											 this.scaledHeight + centerY);
								continue;
							}
							if (count == 1) {
								int ax;
								int ay;
								int bx;
								int by;
								int cx;
								int cy;
								// C is made the single hidden vertex; A and B are the visible
								// pair.
								if (back0 == 1) {
									ax = ls[off2];
									ay = ls[off2 + 1];
									bx = ls[off1];
									by = ls[off1 + 1];
									cx = ls[off0];
									cy = ls[off0 + 1];
								} else if (back1 == 1) {
									ax = ls[off2];
									ay = ls[off2 + 1];
									bx = ls[off0];
									by = ls[off0 + 1];
									cx = ls[off1];
									cy = ls[off1 + 1];
								} else {
									ax = ls[off1];
									ay = ls[off1 + 1];
									bx = ls[off0];
									by = ls[off0 + 1];
									cx = ls[off2];
									cy = ls[off2 + 1];
								}
								// cutA is where edge C→A crosses scaledHeight; the first triangle
								// is A, B, cutA.
								int cutA = (int) (cx
										 + (ax - cx)
										 * ((float) (this.scaledHeight - cy)
										    / (ay - cy)));
								this.canvas.fillTriangle(ax + centerX, ay + centerY,
											 bx + centerX, by + centerY,
											 cutA + centerX,
											 this.scaledHeight + centerY);
								// cutB is where edge C→B crosses; the second triangle B, cutB,
								// cutA finishes the visible quadrilateral.
								int cutB = (int) (cx
										 + (bx - cx)
										 * ((float) (this.scaledHeight - cy)
										    / (by - cy)));
								this.canvas.fillTriangle(bx + centerX, by + centerY,
											 cutB + centerX,
											 this.scaledHeight + centerY,
											 cutA + centerX,
											 this.scaledHeight + centerY);
								continue;
							}
							this.canvas.fillTriangle(ls[off0] + centerX,
										 ls[off0 + 1] + centerY,
										 ls[off1] + centerX,
										 ls[off1 + 1] + centerY,
										 ls[off2] + centerX,
										 ls[off2 + 1] + centerY);
						}

					} else {
						int color = item.getTotal();
						// For size 0 or -1 each triangle is drawn a second time one pixel to the
						// right.
						boolean b3 = size == 0 || size == -1;

						if (mapView.isTilted()) {
							transformPoints(this.lineBuffer, 0, length, viewMatrix);
						} else {
							transformPointsAffine(this.lineBuffer, 0, length, viewMatrix);
						}
						this.canvas.setColor(color);

						short[][] ia = indices.triangles;
						for (int t = 0; t < ia.length; t++) {
							short[] ints = ia[t];

							// Vertex indices are doubled to reach their x, y pair, then moved from
							// centre-relative offsets to screen pixels.
							int x0 = this.lineBuffer[ints[0] << 1] + centerX;
							int y0 = this.lineBuffer[(ints[0] << 1) + 1] + centerY;
							int x1 = this.lineBuffer[ints[1] << 1] + centerX;
							int y1 = this.lineBuffer[(ints[1] << 1) + 1] + centerY;
							int x2 = this.lineBuffer[ints[2] << 1] + centerX;
							int y2 = this.lineBuffer[(ints[2] << 1) + 1] + centerY;
							drawTriangle(x0, y0, x1, y1, x2, y2);
							if (b3) {
								drawTriangle(x0 + 1, y0, x1 + 1, y1, x2 + 1, y2);
							}
						}
					}
				}
			} else if (itemLeft == -1) {
				int depth = item.getDepth();
				int normal = item.getTotal();
				int attr = item.getNextIndex();
				String name = item.getLabel();
				int[] indices = item.getIndexes();

				// Reset so the caller can tell whether drawSegment recorded a longest segment
				// during this item.
				highlightIndices[0] = -1;
				highlightIndices[1] = -1;
				highlightIndices[2] = -1;

				if (type == 1 && name != null) {
					// Seven-slot record: [0] -1, [1] item size, [2..5] endpoints of the longest
					// projected segment, [6] its squared length, starting at -1 so any segment
					// beats it. The old array is reused when present.
					if (values == null) {
						values = new int[]{-1, item.getSize(), 0, 0, 0, 0, -1};
					} else {
						values[0] = -1;
						values[1] = item.getSize();
						values[2] = 0;
						values[3] = 0;
						values[4] = 0;
						values[5] = 0;
						values[6] = -1;
					}
					item.setValues(values);
				}

				// In the type 0 pass a line with an extra colour (attr other than -1) is drawn as
				// a wider outline in that colour; type 1 uses the normal colour.
				boolean drawSideEdges = type == 0 && attr != -1;

				// The tilted path passes the back-face bits and world-space horizon so
				// drawPolyline can cut segments; the flat path never reads them.
				if (mapView.isTilted()) {
					markBackFacing(indices);
					drawPolyline(indices, 0, depth,
						     type == 0 ? attr : normal,
						     drawSideEdges, this.backFaceBits, viewMatrix,
						     this.bounds, highlightIndices, null,
						     values, mapView,
						     false);
				} else {
					drawPolyline(indices, 0, depth,
						     type == 0 ? attr : normal,
						     drawSideEdges, null, viewMatrix,
						     null, highlightIndices, null,
						     values, mapView,
						     size == 0);
				}

				// Adds a label at the midpoint of the item's longest segment; that point is in
				// world coordinates.
				if (drawArrows && highlightIndices[0] != -1 && name != null) {
					names.addElement(new MenuEntry(name, highlightIndices[1], highlightIndices[2]));
				}
			}
		}
	}

	/**
	 * Compute which vertices face backward relative to the view direction.
	 * A point is "back-facing" if the cross product of the view-direction vector
	 * and the vector from the right end of the view horizon to that point is negative.
	 * Results are stored as bits in backFaceBits[] (set = backface).
	 */
	private void markBackFacing(int[] coords) {
		// Allocates or zeroes the bit set, then sets bit i for vertex i when the cross product of
		// direction and the unit vector from the right horizon endpoint to the vertex is negative.
		int pointCount = coords.length >> 1;
		// Rounds up to whole bytes: 10 vertices give 1 + 1 = 2 bytes.
		int byteCount = pointCount / 8 + (pointCount % 8 > 0 ? 1 : 0);
		if (backFaceBits == null || backFaceBits.length < byteCount) {
			backFaceBits = new byte[byteCount];
		} else {
			// A reused array is cleared over its full length, since bits from a larger earlier
			// polygon could remain past byteCount.
			for (int fc = 0; fc < backFaceBits.length; fc++) {
				backFaceBits[fc] = 0;
			}
		}

		for (int fc = 0; fc < coords.length; fc += 2) {
			int x = coords[fc];
			int y = coords[fc + 1];
			// Measured from the right endpoint (bounds[2], bounds[3]), the same point the
			// direction vector starts from.
			tmpNormal[0] = x - this.bounds[2];
			tmpNormal[1] = y - this.bounds[3];
			tmpNormal = MathUtil.normalize(tmpNormal);
			float cross = MathUtil.cross(this.direction, tmpNormal);
			if (cross < 0.0F) {
				int pointIndex = fc >> 1;
				// Vertex index is fc / 2, since coords holds x, y pairs.
				backFaceBits[pointIndex / 8] |= 1 << pointIndex % 8;
			}
		}
	}

	/**
	 * Skipped in map mode 2. The world point is projected to a centre-relative offset and moved to
	 * screen pixels; the bitmap is drawn only strictly inside the screen and below the top bar.
	 */
	public final void drawIconAt(Picture image, int x,
					 int y, DrawingSurface graphics2) {
		if (mapState.mapMode == 2) {
			return;
		}
		drawBottomBand(this.mapView);
		int[] xyCoords = this.mapView.toScreen(x, y);
		int width = this.layout.width;
		int height = this.layout.height;
		int screenX = xyCoords[0] + (width >> 1);
		int screenY = xyCoords[1] + (height >> 1);
		if (image != null && screenX > 0 && screenX < width
		    && screenY > this.topOffset && screenY < height) {
			graphics2.drawBitmap(image, screenX, screenY, 3);
		}
	}

	/**
	 * Draws a two-tone arrow for a heading given relative to the map's bearing. Example with angle
	 * 0: tip (cx, cy-13), left (cx-10, cy+13), right (cx+10, cy+13), outer (cx, cy+8), inner (cx,
	 * cy-7). The two triangles share the outer-inner edge, and the tip point itself isn't drawn.
	 * Any exception simply ends the call.
	 */
	public final void drawHeadingArrow(int x, int y,
					   float bearingRad, DrawingSurface canvas) {
		if (mapState.mapMode == 2) {
			return;
		}
		drawBottomBand(this.mapView);
		try {
			int[] xyCoords = this.mapView.toScreen(x, y);
			int width = this.layout.width;
			int height = this.layout.height;
			int cx1 = xyCoords[0] + (width >> 1);
			int cy = xyCoords[1] + (height >> 1);
			if (cx1 > 0 && cx1 < width && cy > this.topOffset && cy < height) {
				// Subtracting the camera bearing makes the arrow turn with the map.
				float angle = bearingRad - this.mapView.getBearing();
				double sh = Math.sin(angle);
				double ch = Math.cos(angle);
				int tipX = (int) (sh * 13.0) + cx1;
				int tipY = (int) (ch * -13.0) + cy;
				// Each base point is moved back by the tip vector, so the shape trails behind the
				// position.
				int leftX = (int) (ch * -10.0) + cx1 - (tipX - cx1);
				int leftY = (int) (sh * -10.0) + cy - (tipY - cy);
				int rightX = (int) (ch * 10.0) + cx1 - (tipX - cx1);
				int rightY = (int) (sh * 10.0) + cy - (tipY - cy);
				int outerX = (int) (sh * 5.0) + cx1 - (tipX - cx1);
				int outerY = (int) (ch * -5.0) + cy - (tipY - cy);
				int innerX = (int) (sh * 20.0) + cx1 - (tipX - cx1);
				int innerY = (int) (ch * -20.0) + cy - (tipY - cy);
				canvas.setColor(12636041);
				canvas.fillTriangle(leftX, leftY, outerX, outerY, innerX, innerY);
				canvas.setColor(8956425);
				canvas.fillTriangle(rightX, rightY, outerX, outerY, innerX, innerY);
			}
			return;
		} catch (Exception e) {
			// Any exception from projection or drawing is dropped and the frame continues.
			return;
		}
	}

	/**
	 * Draws at the screen centre, moved down by offset; skipped in map mode 2 or when picture is
	 * null.
	 */
	public final void drawCenteredIcon(Picture picture,
					   int offset) {
		if (mapState.mapMode == 2) {
			return;
		}
		int centerX = this.layout.halfWidth;
		int centerY = this.layout.halfHeight;
		if (picture != null) {
			drawBottomBand(this.mapView);
			this.canvas.drawBitmap(picture, centerX, centerY
					      + offset, 3);
		}
	}

	/**
	 * Draws overlay markers while holding the vector's lock. Each element is Object[3], with
	 * data[2] = {kind, x, y} as offsets from the screen centre. Other kinds are ignored.
	 */
	public final void drawMarkers(Vector markers, boolean drawTiles) {
		if (markers != null) {
			synchronized (markers) {
				int size = markers.size();
				for (int v = 0; v < size; v++) {
					Object[] data = (Object[]) markers.elementAt(v);
					int[] markerData = (int[]) data[2];

					canvas.setColor(MathUtil.pendingCount);
					int centerX = layout.halfWidth;
					int centerY = layout.halfHeight;

					switch (markerData[0]) {
						// Text box: data[1] gives {left, right, top, bottom} relative to the
						// centre; a white rectangle is drawn, then a coloured one inset by 1
						// pixel, so a 1-pixel white border remains.
						case -2: {
							String s = (String) data[0];
							canvas.setTextEffect(MathUtil.LARGE_FONT);
							int[] boundsData = (int[]) data[1];
							int boxLeft = boundsData[0] + centerX;
							canvas.setColor(0xFFFFFF);
							int boxTop = boundsData[2] + centerY;
							canvas.fillRect(boxLeft, boxTop, boundsData[1] - boundsData[0],
									boundsData[3] - boundsData[2]);
							canvas.setColor(4474111);
							canvas.fillRect(boxLeft + 1, boxTop + 1,
									boundsData[1] - boundsData[0] - 2,
									boundsData[3] - boundsData[2] - 2);
							canvas.setColor(0xFFFFFF);
							canvas.drawText(s, markerData[1] + centerX, markerData[2] + centerY, 20);
							break;
						}
						case -1:
							// Pixel block: data[0] carries width at [0] and height at [1]; drawRgb
							// is given offset 2 and the width as scan length.
							if (data[0] instanceof int[]) {
								int[] ints = (int[]) data[0];
								canvas.drawRgb(ints, 2, ints[0],
										   markerData[1] + centerX,
										   markerData[2] + centerY,
										   ints[0], ints[1], true);
							}
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Shorthand for placeIconAt with anchor 3.
	 */
	private boolean placeIcon(int[] coordinate, Picture image, float[][] cameraRotateMat, boolean checkCollision) {
		return placeIconAt(coordinate, image, cameraRotateMat, checkCollision, 3);
	}

	/**
	 * Projects the world point and uses a square box whose side is the image height. Example:
	 * height 20, projected (10, -5), half sizes 120 and 160 give box (120, 145)-(140, 165). It
	 * returns true only when collision checking is on and the box overlaps a box already placed;
	 * otherwise the box is added to clipList and the image is drawn.
	 */
	private boolean placeIconAt(int[] coordinate, Picture image,
				float[][] transformMatrix, boolean checkCollision, int anchor) {
		iconPoint[0] = coordinate[0];
		iconPoint[1] = coordinate[1];
		transformPoints(iconPoint, 0, iconPoint.length, transformMatrix);
		drawBottomBand(this.mapView);
		// Only the height sets both dimensions of the box.
		int half = image.getHeight() / 2;
		int left = iconPoint[0] + this.layout.halfWidth - half;
		int top = iconPoint[1] + this.layout.halfHeight - half;
		int right = iconPoint[0] + this.layout.halfWidth + half;
		int bottom = iconPoint[1] + this.layout.halfHeight + half;
		boolean collisionDetected = false;
		if (checkCollision) {
			for (int k = 0; k < clipList.size; k += 4) {
				int otherLeft = clipList.get(k);
				int otherTop = clipList.get(k + 1);
				int otherRight = clipList.get(k + 2);
				int otherBottom = clipList.get(k + 3);
				// Edges that touch count as overlapping.
				if (right >= otherLeft && left <= otherRight
				    && bottom >= otherTop && top <= otherBottom) {
					collisionDetected = true;
					break;
				}
			}
		}
		if (!collisionDetected) {
			clipList.add(left);
			clipList.add(top);
			clipList.add(right);
			clipList.add(bottom);
			canvas.drawBitmap(image, iconPoint[0] + this.layout.halfWidth,
					 iconPoint[1] + this.layout.halfHeight, anchor);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Draws iconSelected or iconNormal centred with anchor 3; nothing is drawn if the chosen
	 * picture is null.
	 */
	public final void drawSelectedIcon(int x, int y, DrawingSurface graphics, boolean selected) {
		if (selected) {
			if (iconSelected != null) {
				graphics.drawBitmap(iconSelected, x, y, 3);
			}
			return;
		} else {
			if (iconNormal != null) {
				graphics.drawBitmap(iconNormal, x, y, 3);
			}
			return;
		}
	}

	/**
	 * Draws text in a box just above bottom, word-wrapped to the screen width with the large font.
	 * Line breaking is cached by text, so unchanged text skips the layout step.
	 */
	public final void drawWrappedText(DrawingSurface graphics, int left, int right, int bottom,
					  String inputText) {
		if (inputText != null && inputText.length() > 0) {
			String text = inputText.trim();
			TextPainter font = MathUtil.LARGE_FONT;
			graphics.setTextEffect(font);
			int width = this.layout.width;
			int height = this.layout.height;
			// Line height is the font's count plus 4 pixels of spacing.
			int lineHeight = font.getCount();
			lineHeight += 2;
			lineHeight += 2;
			if (!text.equals(this.lastText)) {
				// The number of lines is capped at how many fit on the whole screen.
				int maxLines = height / lineHeight;
				StringBuffer[] lines = new StringBuffer[maxLines];
				for (int n = 0; n < lines.length; ++n) {
					lines[n] = new StringBuffer();
				}
				int lineIndex = 0;
				int currentWidth = 0;
				int lineWidth = width - 4;
				StringSplitter paragraphs = new StringSplitter(text, "\n");
				while (paragraphs.hasMoreTokens()) {
					String paragraph = paragraphs.nextToken();
					StringSplitter words = new StringSplitter(paragraph, " ");
					while (words.hasMoreTokens()) {
						String word = words.nextToken();
						// Greedy wrapping: a word that would pass width - 4 starts a new line.
						// When the last line is already in use, the index stays on it and the rest
						// of that paragraph is dropped.
						if (currentWidth + font.indexOf(word) > lineWidth) {
							lineIndex++;
							currentWidth = 0;
							if (lineIndex >= lines.length) {
								lineIndex = lines.length - 1;
								break;
							}
						}
						if (currentWidth != 0) {
							lines[lineIndex].append(" ");
						}
						lines[lineIndex].append(word);
						// The width is measured again on the whole line, so the added space is
						// counted.
						currentWidth = font.indexOf(lines[lineIndex].toString());
					}
					// A newline in the text starts a new line unless the last line is already in
					// use.
					if (paragraphs.hasMoreTokens() && lineIndex < lines.length - 1) {
						lineIndex++;
						currentWidth = 0;
					}
				}
				this.lastText = text;
				this.textLines = new String[lineIndex + 1];
				for (int k = 0; k < this.textLines.length; ++k) {
					this.textLines[k] = lines[k].toString();
				}
			}
			int boxLeft = left + 3;
			// The box is as tall as all lines and ends 2 pixels above bottom, inset 3 pixels on
			// each side.
			int boxTop = bottom - (lineHeight * this.textLines.length) - 2;
			int boxWidth = (right - left) - 6;
			int boxHeight = lineHeight * this.textLines.length;
			graphics.fillRect(boxLeft, boxTop, boxWidth, boxHeight, 0xBB000000 | 0xFFFFFF);
			int textColor = 0xFFFFFF;
			graphics.setColor(0);
			for (int i1 = 0; i1 < this.textLines.length; ++i1) {
				// Lines are drawn from the last one upward: i1 0 is the bottom line at bottom - 7,
				// and each earlier line sits lineHeight higher.
				String outStr = this.textLines[this.textLines.length - i1 - 1];
				int drawX = left + ((right - left) >> 1);
				int drawY = bottom - 7 - (lineHeight * i1);
				graphics.drawOutlinedText(outStr, drawX, drawY, 65, textColor);
			}
		}
	}

	/**
	 * The gradient fill is given the circle's top-left corner and its radius.
	 */
	public static void drawCircle(DrawingSurface ctx, int x, int y, int radius) {
		ctx.fillGradientCircle(x - radius, y - radius, radius, 1507913150, 8956425);
	}

	/**
	 * distanceInMeters is meters per pixel. A 40-pixel reference length is converted to the
	 * current unit and rounded down to a step from unitSteps; the bar is sized to that step and
	 * drawn ending at x. Example in meters: 2.5 m/px gives 100 m, step 100, bar 40 px.
	 */
	public final void drawScaleBar(DrawingSurface ctx, int x, int y, float distanceInMeters) {
		int barLength = 40;
		int distance = 0;
		// Meters covered by the 40-pixel reference length.
		float meters = distanceInMeters * 40;
		boolean exceedThreshold = false;

		drawBottomBand(this.mapView);

		// Yards divide by 0.9144 and feet multiply by 3.2808; exceedThreshold marks distances
		// above one mile.
		if (unitMode == 0) {
			distance = (int) Math.floor(meters);
		} else if (unitMode == 1) {
			distance = (int) Math.floor(meters / 0.9144F);
			if (distance > 1760) { // > 1 mile
				exceedThreshold = true;
			}
		} else if (unitMode == 2) {
			distance = (int) Math.floor(meters * 3.2808F);
			if (distance > 5280) { // > 1 mile
				exceedThreshold = true;
			}
		}

		// 找到合适的step
		int stepCount = 0;
		// Picks the entry whose successor is the first one larger than distance. Example: 100 m
		// gives steps[9] = 100, because steps[10] = 200. Below steps[1] the first entry is used;
		// at or above the last entry no step matches and stepCount stays 0.
		for (int i = 0; i < unitSteps[unitMode].length - 1; i++) {
			if (unitSteps[unitMode][i + 1] > distance) {
				stepCount = unitSteps[unitMode][i];
				break;
			}
		}

		// 只有当距离或单位模式发生变化时才更新文本
		if (lastDistance != stepCount || unitMode != lastUnitMode) {
			// Rebuilt only when the step or the unit changes, so most frames reuse the cached
			// string.
			UnitStrings formatter = UnitStrings.defaultInstance;
			String meterStr = formatter.nauticalUnitSuffix;
			String feetStr = formatter.feetUnitSuffix;

			if (unitMode == 0) {
				if (stepCount >= 1000) {
					this.distanceText = new StringBuffer().append(stepCount / 1000).append(feetStr).toString(); // km
				} else {
					this.distanceText = new StringBuffer().append(stepCount).append(meterStr).toString(); // m
				}
			} else if (unitMode == 2) {
				// Above one mile the step is shown in whole miles; the factor is 1/5280 per the
				// comment.
				int miles = (int) Math.floor(stepCount * 0.00018939393F); // 1 mile = 5280 ft
				if (exceedThreshold && miles == 0) {
					this.distanceText = new StringBuffer().append("5000").append(meterStr).toString();
				} else if (exceedThreshold) {
					this.distanceText = new StringBuffer().append(miles).append(feetStr).toString();
				} else {
					this.distanceText = new StringBuffer().append(stepCount).append(meterStr).toString();
				}
			} else if (unitMode == 1) {
				int miles = (int) Math.floor(stepCount * 0.0005681818F); // 1 mile = 1760 yd
				if (exceedThreshold && miles == 0) {
					this.distanceText = new StringBuffer().append("1000").append(meterStr).toString();
				} else if (exceedThreshold) {
					this.distanceText = new StringBuffer().append(miles).append(feetStr).toString();
				} else {
					this.distanceText = new StringBuffer().append(stepCount).append(meterStr).toString();
				}
			} else {
				this.distanceText = "";
			}

			lastDistance = stepCount;
		}

		// 根据单位模式和步长计算像素距离
		if (unitMode == 0) {
			// Turns the chosen step back into pixels. Example: step 100 at 2.5 m/px gives 40 px;
			// yards and feet are first converted back to meters.
			barLength = (int) Math.floor(stepCount / distanceInMeters);
		} else if (unitMode == 1) {
			barLength = (int) Math.floor(stepCount * 0.9144F / distanceInMeters);
		} else if (unitMode == 2) {
			barLength = (int) Math.floor(stepCount * 0.3048F / distanceInMeters);
		}

		// A tenth of the screen width is added, so the bar is always that much longer than the
		// step's pixel length.
		int scaleLength = barLength + (layout.width / 10);
		int scaleStartX = x - scaleLength;
		int scaleY = y - 5;
		int scaleThickness = 4;
		ctx.setColor(0xFFFFFF);
		ctx.fillRect(scaleStartX, scaleY, scaleLength - 1, scaleThickness);

		ctx.setColor(0);
		ctx.drawRect(scaleStartX, scaleY, scaleLength - 1, scaleThickness);

		// After the black outline, the first and third quarters are filled black over the white
		// bar, giving alternating sections.
		ctx.fillRect(scaleStartX, scaleY, scaleLength >> 2, scaleThickness); // first section
		ctx.fillRect(scaleStartX + (scaleLength >> 1), scaleY, scaleLength >> 2, scaleThickness); // third section
		ctx.setColor(MathUtil.pendingCount);
		ctx.setTextEffect(MathUtil.SMALL_FONT);

		// 绘制文本
		ctx.drawText(
			distanceText,
			x - 2,
			scaleY,
			40
		);

		// Recorded after drawing, so a mode change set by setUnitMode forces only one text
		// rebuild.
		lastUnitMode = unitMode;
	}

	/**
	 * Draws a diamond: the red half points toward the tip and the white half away, with a black
	 * outline. Example: size 50 and angle π/2 give half width 10 and half length 25, the red tip
	 * at (cx, cy-25) and the white tip at (cx, cy+25).
	 */
	public static void drawDirectionArrow(DrawingSurface g, int size, int centerX, int centerY, float angle) {
		int halfLength = size / 5;
		int halfHeight = size / 2;

		// Rotated a quarter turn, so an angle of π/2 points straight up on screen.
		float angleRad = (float) (1.5707963267948966 - angle);
		double sin = Math.sin(angleRad);
		double cos = Math.cos(angleRad);

		// x1, y1 and x2, y2 are the side corners; x3, y3 is the red tip and x4, y4 the white tip.
		int x1 = (int) (-halfLength * cos) + centerX;
		int y1 = (int) (-halfLength * sin) + centerY;
		int x2 = (int) (halfLength * cos) + centerX;
		int y2 = (int) (halfLength * sin) + centerY;
		int x3 = (int) (halfHeight * sin) + centerX;
		int y3 = (int) (-halfHeight * cos) + centerY;
		int x4 = (int) (-halfHeight * sin) + centerX;
		int y4 = (int) (halfHeight * cos) + centerY;

		g.setColor(0xFFFFFF);
		g.fillTriangle(x1, y1, x2, y2, x4, y4);

		g.setColor(0xFF0000);
		g.fillTriangle(x1, y1, x2, y2, x3, y3);

		int[] polyX = new int[]{x1, x3, x2, x4, x1};
		int[] polyY = new int[]{y1, y3, y2, y4, y1};

		g.setColor(0);
		g.drawLine(x1, y1, x3, y3, 1);
		g.drawLine(x3, y3, x2, y2, 1);
		g.drawLine(x2, y2, x4, y4, 1);
		g.drawLine(x4, y4, x1, y1, 1);
	}

	/**
	 * Draws one road segment in one of three ways. A width of 1 is a projected 1-pixel line. A
	 * width too thin for a quad also falls back to a line. Otherwise the segment becomes a quad,
	 * with a join wedge to the previous segment and end caps. maxDist, when given, tracks the
	 * longest projected segment; arrowInfo tracks the longest world segment for label placement.
	 */
	private void drawSegment(int startX, int startY, int endX, int endY, int lineWidth, boolean isPolygon,
				 float[][] transformMatrix, int[] arrowInfo, double preComputedLength,
				 int[] maxDist, MapCamera mapView) {
		int centerX = this.layout.halfWidth;
		int centerY = this.layout.halfHeight;

		// A width of exactly 1 is always a hairline; both ends are projected with the perspective
		// divide.
		if (lineWidth == 1) { // Line rendering
			// Manually transform points
			double w0 = 1.0
			            / (transformMatrix[3][0] * startX + transformMatrix[3][1] * startY + transformMatrix[3][3]);
			int startScreenX = (int) ((transformMatrix[0][0] * startX + transformMatrix[0][1] * startY
						   + transformMatrix[0][3]) * w0);
			int startScreenY = (int) ((transformMatrix[1][0] * startX + transformMatrix[1][1] * startY
						   + transformMatrix[1][3]) * w0);

			double w1 = 1.0 / (transformMatrix[3][0] * endX + transformMatrix[3][1] * endY + transformMatrix[3][3]);
			int endScreenX = (int) ((transformMatrix[0][0] * endX + transformMatrix[0][1] * endY
						 + transformMatrix[0][3]) * w1);
			int endScreenY = (int) ((transformMatrix[1][0] * endX + transformMatrix[1][1] * endY
						 + transformMatrix[1][3]) * w1);

			// Keeps the endpoints and squared length of the longest projected segment in
			// maxDist[2..6].
			if (maxDist != null) {
				int dx = startScreenX - endScreenX;
				int dy = startScreenY - endScreenY;
				int dist = dx * dx + dy * dy;
				if (dist > maxDist[6]) {
					maxDist[2] = startScreenX;
					maxDist[3] = startScreenY;
					maxDist[4] = endScreenX;
					maxDist[5] = endScreenY;
					maxDist[6] = dist;
				}
			}
			canvas.drawLine(startScreenX + centerX, startScreenY + centerY, endScreenX + centerX, endScreenY + centerY, 1);
			return;
		}

		// Polygon/road rendering (lineWidth != 1)
		long segDx = startX - endX;
		// Both deltas run from end to start; long arithmetic keeps their squares from overflowing
		// int.
		long segDy = startY - endY;
		float halfWidth = -1.0F;
		// Use precomputed segment length if provided, else compute it
		if (preComputedLength < 0.0) {
			// A negative length means the caller didn't supply one; drawPolyline always passes
			// -1.0.
			preComputedLength = Math.sqrt(segDx * segDx + segDy * segDy);
		}

		// Record longest segment for arrow placement
		if (drawArrows && preComputedLength > arrowInfo[0]) {
			// Stores the length and the world midpoint. Example: start (100, 0), end (40, 0) gives
			// segDx 60 and midpoint x 100 - 30 = 70.
			arrowInfo[0] = (int) preComputedLength;
			arrowInfo[1] = (int) (startX - (segDx >> 1));
			arrowInfo[2] = (int) (startY - (segDy >> 1));
		}

		float factor = -1.0F;
		// A positive width is in map units and is multiplied by scale; a negative width is in
		// pixels, with halfWidth taken as pixels / scale. A width of 0 leaves halfWidth and factor
		// at -1, so the segment becomes a line, or draws nothing in outline mode.
		if (lineWidth > 0) {
			int width;
			halfWidth = width = lineWidth >> 1;
			// Outline passes widen by 2 units (positive widths) or by 2·scale pixels, with a
			// minimum of 2 (negative widths). Example: -6 at scale 2 becomes 6 + 4 = 10 pixels.
			if (isPolygon) {
				width += 2;
			}
			int pixelWidth = (int) (width * scale);
			// factor scales the segment vector into the half-width offset, dividing by the length
			// so the offset doesn't depend on segment length.
			factor = (float) ((pixelWidth >> 1) * 107.17319F / preComputedLength);
		} else if (lineWidth < 0) {
			int pixelWidth;
			halfWidth = (pixelWidth = -lineWidth) / scale;
			if (isPolygon) {
				int extra;
				if ((extra = (int) (2.0F * scale)) < 2) {
					extra = 2;
				}
				pixelWidth += extra;
			}
			factor = (float) ((pixelWidth >> 1) * 107.17319F / preComputedLength);
		}
		// Swapping the deltas gives the perpendicular; the signs are chosen where the corners are
		// built below.
		float offsetX = segDy * factor;
		float offsetY = segDx * factor;
		if (isPolygon) {
			// Outlines thinner than a half width of 2 are skipped rather than drawn as lines.
			if (halfWidth < 2.0F) {
				return;
			}
			normalVector[0] = offsetX;
			normalVector[1] = offsetY;
			normalVector = MathUtil.normalize(normalVector);
			// Outlines are pushed 1.5 units further along the unit normal, so the outline shows
			// past the fill drawn later.
			offsetX += normalVector[0] * 1.5F;
			offsetY += normalVector[1] * 1.5F;
		} else if (halfWidth < 1.0F) {
			// Too thin: draw a plain line
			double w0 = 1.0F
			            / (transformMatrix[3][0] * startX + transformMatrix[3][1] * startY
			               + transformMatrix[3][3]);
			int startScreenX = (int) ((transformMatrix[0][0] * startX + transformMatrix[0][1] * startY
						   + transformMatrix[0][3]) * w0);
			int startScreenY = (int) ((transformMatrix[1][0] * startX + transformMatrix[1][1] * startY
						   + transformMatrix[1][3]) * w0);
			double w1 = 1.0F
			            / (transformMatrix[3][0] * endX + transformMatrix[3][1] * endY
			               + transformMatrix[3][3]);
			int endScreenX = (int) ((transformMatrix[0][0] * endX + transformMatrix[0][1] * endY
						 + transformMatrix[0][3]) * w1);
			int endScreenY = (int) ((transformMatrix[1][0] * endX + transformMatrix[1][1] * endY
						 + transformMatrix[1][3]) * w1);
			if (maxDist != null) {
				int dx = startScreenX - endScreenX;
				int dy = startScreenY - endScreenY;
				int dist = dx * dx + dy * dy;
				if (dist > maxDist[6]) {
					maxDist[2] = startScreenX;
					maxDist[3] = startScreenY;
					maxDist[4] = endScreenX;
					maxDist[5] = endScreenY;
					maxDist[6] = dist;
				}
			}
			canvas.drawLine(startScreenX + centerX, startScreenY + centerY, endScreenX + centerX, endScreenY + centerY, 1);
			return;
		}
		// Only the y offset is divided by the camera aspect, so the width looks even on screen
		// when x and y scales differ.
		float aspect = (float) mapView.getAspect();
		float scaledOffsetX = offsetX / aspect;
		float scaledOffsetY = offsetY / aspect;
		// Corners 0 and 1 sit on one side of the start, 2 and 3 on the other; 4-7 are the same for
		// the end. Rounding adds 0.5 before floor.
		edgePoints[0] = (int) Math.floor(startX - offsetX + 0.5F);
		edgePoints[1] = (int) Math.floor(startY + scaledOffsetY + 0.5F);
		edgePoints[2] = (int) Math.floor(startX + offsetX + 0.5F);
		edgePoints[3] = (int) Math.floor(startY - scaledOffsetY + 0.5F);
		edgePoints[4] = (int) Math.floor(endX - offsetX + 0.5F);
		edgePoints[5] = (int) Math.floor(endY + scaledOffsetY + 0.5F);
		edgePoints[6] = (int) Math.floor(endX + offsetX + 0.5F);
		edgePoints[7] = (int) Math.floor(endY - scaledOffsetY + 0.5F);
		boolean joinVisible = true;
		// All four corners are projected together; later triangles use these view-space positions.
		transformPoints(edgePoints, 0, edgePoints.length, transformMatrix);

		if (!isFirstSegment) {
			// Cross product of the previous direction (previous start to this start) and this
			// segment's direction. Zero means a straight line with no gap to fill; the sign picks
			// which side the wedge closes.
			int turn = (startX - lastX) * (endY - startY) - (startY - lastY) * (endX - startX);
			if (turn == 0) {
				joinVisible = false; // 共线跳过
			} else if (turn < 0) {
				leftEdge[0] = prevEdgePoints[2];
				leftEdge[1] = prevEdgePoints[3];
				leftEdge[2] = edgePoints[2];
				leftEdge[3] = edgePoints[3];
				leftEdge[4] = edgePoints[0];
				leftEdge[5] = edgePoints[1];
				if (hasSideEdges) {
					rightEdge[0] = prevEdgePoints[0];
					rightEdge[1] = prevEdgePoints[1];
					rightEdge[2] = edgePoints[0];
					rightEdge[3] = edgePoints[1];
					rightEdge[4] = edgePoints[2];
					rightEdge[5] = edgePoints[3];
				}
			} else if (turn > 0) {
				leftEdge[0] = prevEdgePoints[0];
				leftEdge[1] = prevEdgePoints[1];
				leftEdge[2] = edgePoints[0];
				leftEdge[3] = edgePoints[1];
				leftEdge[4] = edgePoints[2];
				leftEdge[5] = edgePoints[3];
				if (hasSideEdges) {
					rightEdge[0] = prevEdgePoints[2];
					rightEdge[1] = prevEdgePoints[3];
					rightEdge[2] = edgePoints[2];
					rightEdge[3] = edgePoints[3];
					rightEdge[4] = edgePoints[0];
					rightEdge[5] = edgePoints[1];
				}
			}
		}
		// Saved only after the wedge is built, so the wedge above uses the previous segment's
		// corners and not this one's.
		prevEdgePoints[0] = edgePoints[4];
		prevEdgePoints[1] = edgePoints[5];
		prevEdgePoints[2] = edgePoints[6];
		prevEdgePoints[3] = edgePoints[7];
		lastX = startX;
		lastY = startY;

		// Tracks the longest projected centre line, measured between the midpoints of the start
		// and end corner pairs.
		if (maxDist != null) {
			int x0 = (edgePoints[0] + edgePoints[2]) >> 1;
			int y0 = (edgePoints[1] + edgePoints[3]) >> 1;
			int x1 = (edgePoints[4] + edgePoints[6]) >> 1;
			int y1 = (edgePoints[5] + edgePoints[7]) >> 1;
			int ddx = x1 - x0;
			int ddy = y1 - y0;
			int dist = ddx * ddx + ddy * ddy;
			if (dist > maxDist[6]) {
				maxDist[2] = x0;
				maxDist[3] = y0;
				maxDist[4] = x1;
				maxDist[5] = y1;
				maxDist[6] = dist;
			}
		}
		// The quad body is drawn as two triangles: corners 0-4-6 and 2-6-0.
		drawTriangle(edgePoints[0] + centerX, edgePoints[1] + centerY, edgePoints[4] + centerX,
			     edgePoints[5] + centerY, edgePoints[6] + centerX, edgePoints[7] + centerY);
		drawTriangle(edgePoints[2] + centerX, edgePoints[3] + centerY, edgePoints[6] + centerX,
			     edgePoints[7] + centerY, edgePoints[0] + centerX, edgePoints[1] + centerY);

		// Joins are drawn only after the first segment and for non-collinear turns; joins and caps
		// are all left out when the camera is locked, untilted and edgeWidth is positive.
		if (!(mapView.isLocked() && !mapView.isTilted() && edgeWidth > 0) && joinVisible && !isFirstSegment) {
			drawTriangle(leftEdge[0] + centerX, leftEdge[1] + centerY, leftEdge[2] + centerX,
				     leftEdge[3] + centerY, leftEdge[4] + centerX, leftEdge[5] + centerY);
			if (hasSideEdges) {
				drawTriangle(rightEdge[0] + centerX, rightEdge[1] + centerY, rightEdge[2] + centerX,
					     rightEdge[3] + centerY, rightEdge[4] + centerX, rightEdge[5] + centerY);
			}
		}
		if (!(mapView.isLocked() && !mapView.isTilted() && edgeWidth > 0)) {
			if (isFirstSegment) {
				// The start cap's apex lies half a width beyond the start, opposite to the
				// segment's direction, because offsetY comes from start - end.
				startCapPoint[0] = (int) Math.floor(startX + offsetY + 0.5F);
				startCapPoint[1] = (int) Math.floor(startY + scaledOffsetX + 0.5F);
				transformPoints(startCapPoint, 0, startCapPoint.length, transformMatrix);
				drawTriangle(edgePoints[0] + centerX, edgePoints[1] + centerY, edgePoints[2] + centerX,
					     edgePoints[3] + centerY, startCapPoint[0] + centerX, startCapPoint[1] + centerY);
			}
			if (isLastSegment) {
				// The end cap's apex lies half a width past the end point.
				endCapPoint[0] = (int) Math.floor(endX - offsetY + 0.5F);
				endCapPoint[1] = (int) Math.floor(endY - scaledOffsetX + 0.5F);
				transformPoints(endCapPoint, 0, endCapPoint.length, transformMatrix);
				drawTriangle(edgePoints[4] + centerX, edgePoints[5] + centerY, edgePoints[6] + centerX,
					     edgePoints[7] + centerY, endCapPoint[0] + centerX, endCapPoint[1] + centerY);
			}
		}
	}

	/**
	 * Draws a polyline by calling drawSegment for each pair of neighbouring points. In tilted
	 * mode, a segment with both vertices past the horizon is skipped, and one with a single vertex
	 * past it is cut at the horizon line. Requires backFaces and horizon whenever the camera is
	 * tilted.
	 */
	private void drawPolyline(int[] point, int offset, int lineWidth, int color,
				  boolean drawSideEdges, byte[] backFaces, float[][] transformMatrix,
				  long[] horizon, int[] arrowInfo,
				  double[] preComputedLengths, int[] maxDist,
				  MapCamera mapView,
				  boolean b) {

		canvas.setColor(color);
		// Cleared so an untilted pass never draws the second join wedge.
		hasSideEdges = false;

		if (mapView.isTilted()) {
			// n counts segments; segment n joins vertex n and vertex n + 1, whose back-face bits
			// are read below.
			int segCount = (point.length >> 1) - 1;
			for (int n = 0; n < segCount; n++) {
				isFirstSegment = (n == 0);
				isLastSegment = (n == segCount - 1);

				int y1 = point[0 + (n << 1) + 1];
				int y2 = point[0 + (n << 1) + 3];
				int x1 = point[0 + (n << 1)];
				int x2 = point[0 + (n << 1) + 2];

				boolean back1 = (backFaces[n / 8] & (1 << n % 8)) > 0;
				boolean back2 = (backFaces[(n + 1) / 8] & (1 << (n + 1) % 8)) > 0;
				hasSideEdges = true;

				if (!back1 && !back2) {
					drawSegment(x1, y1, x2, y2, lineWidth, drawSideEdges, transformMatrix,
						arrowInfo, -1.0, maxDist, mapView);
				} else if ((back1 && !back2) || (!back1 && back2)) {
					// Cut the segment where it crosses the horizon line
					long dx = x2 - x1;
					// t solves cross(horizon direction, P(t) - horizon start) = 0. Example:
					// horizon (0,100)-(10,100) and segment (5,50)→(5,150) give t = 500/1000 = 0.5,
					// so the cut is at (5,100).
					long dy = y2 - y1;
					long hx = horizon[2] - horizon[0];
					long hy = horizon[3] - horizon[1];
					double t = (double) ((horizon[1] - y1) * hx + (x1 - horizon[0]) * hy)
						     / (dy * hx - dx * hy);
					int cutX = (int) (x1 + dx * t);
					int cutY = (int) (y1 + dy * t);
					// The cut piece is treated as a first segment: no join to the part dropped,
					// and a cap at its start.
					isFirstSegment = true;
					if (!back1) {
						drawSegment(x1, y1, cutX, cutY, lineWidth, drawSideEdges, transformMatrix,
							arrowInfo, -1.0, maxDist, mapView);
					} else {
						drawSegment(cutX, cutY, x2, y2, lineWidth, drawSideEdges, transformMatrix,
							arrowInfo, -1.0, maxDist, mapView);
					}
				}
			}
			return;
		}
		// Flat mode: every segment is drawn, and the last one is the pair that starts four entries
		// before the end.
		for (int n = 0; n < point.length - 2; n += 2) {
			isFirstSegment = (n == 0);
			isLastSegment = (n >= point.length - 4);
			drawSegment(point[n], point[n + 1], point[n + 2], point[n + 3],
				lineWidth, drawSideEdges, transformMatrix, arrowInfo, -1.0,
				maxDist, mapView);
		}
	}

	// Fills a triangle, clipping away the part above y = 0
	private void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		// Counts vertices above y = 0 (negative y). With one above, two triangles cover the
		// remaining quadrilateral; with two above, both move to their crossings; with all three
		// above, nothing is drawn. Example: (0,-10),(20,10),(0,10) gives cuts at x 10 and x 0,
		// then fills (10,0),(0,0),(0,10) and (10,0),(20,10),(0,10).
		if (y1 < 0 || y2 < 0 || y3 < 0) {
			int num = 0;
			if (y1 < 0) {
				++num;
			}
			if (y2 < 0) {
				++num;
			}
			if (y3 < 0) {
				++num;
			}
			if (num == 1) {
				if (y1 < 0) {
					int cutA = interpolate(x1, y1, x2, y2, 0);
					int cutB = interpolate(x1, y1, x3, y3, 0);
					// Fills the strip cutA, cutB and the third vertex, then moves vertex 1 to cutA
					// so the final fill covers the rest.
					this.canvas.fillTriangle(cutA, 0, cutB, 0, x3, y3);
					x1 = cutA;
					y1 = 0;
				}
				if (y2 < 0) {
					int cutA = interpolate(x2, y2, x3, y3, 0);
					int cutB = interpolate(x2, y2, x1, y1, 0);
					this.canvas.fillTriangle(cutA, 0, cutB, 0, x1, y1);
					x2 = cutA;
					y2 = 0;
				}
				if (y3 < 0) {
					int cutA = interpolate(x3, y3, x1, y1, 0);
					int cutB = interpolate(x3, y3, x2, y2, 0);
					this.canvas.fillTriangle(cutA, 0, cutB, 0, x2, y2);
					x3 = cutA;
					y3 = 0;
				}
			} else if (num == 2) {
				// Both hidden vertices slide along their edges to the one vertex still visible.
				if (y1 < 0 && y2 < 0) {
					x1 = interpolate(x1, y1, x3, y3, 0);
					y1 = 0;
					x2 = interpolate(x2, y2, x3, y3, 0);
					y2 = 0;
				} else if (y1 < 0 && y3 < 0) {
					x1 = interpolate(x1, y1, x2, y2, 0);
					y1 = 0;
					x3 = interpolate(x3, y3, x2, y2, 0);
					y3 = 0;
				} else if (y2 < 0 && y3 < 0) {
					x2 = interpolate(x2, y2, x1, y1, 0);
					y2 = 0;
					x3 = interpolate(x3, y3, x1, y1, 0);
					y3 = 0;
				}
			} else if (num == 3) {
				return;
			}
		}
		this.canvas.fillTriangle(x1, y1, x2, y2, x3, y3);
	}

	// x where the line through (x1, y1) and (x2, y2) meets y = 0
	private static int interpolate(int x1, int y1, int x2, int y2, int y3) {
		// Integer maths truncates. Callers pass one negative and one non-negative y, so y2 - y1 is
		// non-zero. Example: (0,-10) and (20,10) give 20 + (-20·10)/20 = 10.
		return x2 + (x1 - x2) * y2 / (y2 - y1);
	}

	/**
	 * Projects x, y pairs in place with z taken as 0: the matrix's third column is never read, and
	 * each result is divided by the w row. len counts ints, not points.
	 */
	private static void transformPoints(int[] point, int start, int len, float[][] transformMatrix) {
		float w0 = transformMatrix[3][0];
		float w1 = transformMatrix[3][1];
		float w3 = transformMatrix[3][3];
		float m00 = transformMatrix[0][0];
		float m01 = transformMatrix[0][1];
		float m03 = transformMatrix[0][3];
		float m10 = transformMatrix[1][0];
		float m11 = transformMatrix[1][1];
		float m13 = transformMatrix[1][3];
		for (int k = start; k < start + len; k += 2) {
			int px = point[k];
			int py = point[k + 1];
			float inv = 1.0F / (w0 * px + w1 * py + w3);
			point[k] = (int) ((m00 * px + m01 * py + m03) * inv);
			point[k + 1] = (int) ((m10 * px + m11 * py + m13) * inv);
		}
	}

	/**
	 * Same as transformPoints but without the w divide, for untilted views where the matrix is
	 * affine.
	 */
	private static void transformPointsAffine(int[] point, int start, int len, float[][] transformMatrix) {
		float m00 = transformMatrix[0][0];
		float m01 = transformMatrix[0][1];
		float m03 = transformMatrix[0][3];
		float m10 = transformMatrix[1][0];
		float m11 = transformMatrix[1][1];
		float m13 = transformMatrix[1][3];
		for (int k = start; k < start + len; k += 2) {
			int px = point[k];
			int py = point[k + 1];
			point[k] = (int) (m00 * px + m01 * py + m03);
			point[k + 1] = (int) (m10 * px + m11 * py + m13);
		}
	}

	/**
	 * Replaces any entry with the same id and the same x and y, then appends the new triple, so at
	 * most one such entry remains.
	 */
	public final void addHighlight(int[] icon, Picture arg, int highlightId) {
		int i = 0;
		while (i < this.highlights.size()) {
			if (((Integer) this.highlights.elementAt(i)).intValue() == highlightId
			    && ((int[]) this.highlights.elementAt(i + 1))[0] == icon[0]
			    && ((int[]) this.highlights.elementAt(i + 1))[1] == icon[1]) {
				// Removing at the same index three times drops the whole triple, because later
				// elements shift down.
				this.highlights.removeElementAt(i);
				this.highlights.removeElementAt(i);
				this.highlights.removeElementAt(i);
			} else {
				i += 3;
			}
		}
		this.highlights.addElement(new Integer(highlightId));
		this.highlights.addElement(icon);
		this.highlights.addElement(arg);
	}

	/**
	 * Drops every triple with the id; i only moves forward when nothing was removed.
	 */
	public final void removeHighlight(int highlightId) {
		int i = 0;
		while (i < this.highlights.size()) {
			if (((Integer) this.highlights.elementAt(i)).intValue() == highlightId) {
				this.highlights.removeElementAt(i);
				this.highlights.removeElementAt(i);
				this.highlights.removeElementAt(i);
			} else {
				i += 3;
			}
		}
	}

	public final void addToIndex(MapPlace item) {
		this.spatialIndex.addEntry(item, null);
	}

	/**
	 * The entry is looked up by the item's getWidth, getHeight and getName values.
	 */
	public final void removeFromIndex(MapPlace item) {
		this.spatialIndex.removeEntry(item.getWidth(), item.getHeight(), item.getName());
	}

	/**
	 * Returns the live vector; drawNodes clears and refills it on every call.
	 */
	public final Vector getVisibleNodes() {
		return visibleNodes;
	}

	public final void putIcon(String id, Picture arg) {
		if (iconCache.containsKey(id)) {
			iconCache.remove(id);
		}
		iconCache.put(id, arg);
	}

	public final Vector getRouteMarkers() {
		return routeMarkers;
	}

	public final void clearRouteMarkers() {
		this.routeMarkers.removeAllElements();
	}

	public final Vector getStreetLabels() {
		return this.streetLabels;
	}

	public final void clearStreetLabels() {
		this.streetLabels.removeAllElements();
	}

	public final void clearIconBoxes() {
		this.iconBoxes.removeAllElements();
	}

	/**
	 * Also empties clipList by resetting its size, so the next frame's collision tests start empty
	 * while keeping its capacity.
	 */
	public final void clearArrowEntries() {
		this.arrowEntries.removeAllElements();
		this.clipList.size = 0;
	}

	public final void clearNameLabels() {
		this.nameLabels.removeAllElements();
	}

	/**
	 * Each label is drawn 10 right and 15 down from its point: first an outline in activeCount,
	 * then the text in pendingCount.
	 */
	public final void drawNameLabels() {
		canvas.setTextEffect(MathUtil.LARGE_FONT);

		int i = 0;
		while (i < nameLabels.size()) {
			MenuEntry entry = (MenuEntry) nameLabels.elementAt(i);
			drawOutlinedText(canvas, MathUtil.activeCount,
					 entry.name, entry.id + 10, entry.value + 15, 17);
			canvas.setColor(MathUtil.pendingCount);
			canvas.drawText(entry.name, entry.id + 10,
					  entry.value + 15, 17);
			i++;
		}
	}

	/**
	 * Point icons from drawRoads go first with collision checking; any that collide are taken out
	 * of routeMarkers. Highlights strictly inside the viewport are then drawn without checking,
	 * but their boxes are still recorded.
	 */
	public final void drawHighlights(int[] viewport, float[][] matrix) {
		int i = 0;

		while (i < arrowEntries.size()) {
			if (placeIcon((int[]) arrowEntries.elementAt(i),
					  (Picture) arrowEntries.elementAt(i + 1), matrix, true)) {
				routeMarkers.removeElement((ListEntry) arrowEntries.elementAt(i + 2));
			}
			i += 3;
		}

		i = 0;

		while (i < highlights.size()) {
			int[] point = (int[]) highlights.elementAt(i + 1);
			Picture image = (Picture) highlights.elementAt(i + 2);

			if (point[0] < viewport[1] && point[0] > viewport[0] && point[1] < viewport[3] && point[1] > viewport[2]) {
				// Highlights with id 2 use anchor 40 rather than the centred anchor 3.
				if (((Integer) highlights.elementAt(i)).intValue() == 2) {
					placeIconAt(point, image, matrix, false, 40);
				} else {
					placeIcon(point, image, matrix, false);
				}
			}
			i += 3;
		}
	}

	/**
	 * Queries the quad tree, then follows each cell's chain of MapPlace entries through getParent.
	 * Nodes inside the inclusive range go to visibleNodes and get their category icon.
	 */
	public final void drawNodes(Bounds range, float[][] matrix) {
		this.tempNodes.removeAllElements();
		this.visibleNodes.removeAllElements();
		this.spatialIndex.collectInRange(new Bounds(range.y2, range.y1, range.x2, range.x1), this.tempNodes);
		for (int v = 0; v < this.tempNodes.size(); ++v) {
			CachedNode cell = (CachedNode) this.tempNodes.elementAt(v);
			MapPlace node = (MapPlace) cell.entries;
			while (node != null) {
				Picture logoPic = (Picture) this.iconCache.get(node.getCategory());
				this.screenPoint[0] = node.getX();
				this.screenPoint[1] = node.getY();
				// Inclusive on all four sides, while drawHighlights uses strict bounds.
				if (this.screenPoint[0] >= range.x1 && this.screenPoint[0] <= range.x2 && this.screenPoint[1] >= range.y1 && this.screenPoint[1] <= range.y2) {
					this.visibleNodes.addElement(node);
					// == compares String identity: a category matches only when it is the same
					// instance as the literal.
					if (node.getCategory() == "favorite") {
						// Favourites use anchor 36; the lms variant also checks for collisions,
						// and all other categories use anchor 3 without checking.
						placeIconAt(this.screenPoint, logoPic, matrix, false, 36);
					} else if (node.getCategory() == "favorite_lms") {
						placeIconAt(this.screenPoint, logoPic, matrix, true, 36);
					} else {
						this.placeIcon(this.screenPoint, logoPic, matrix, false);
					}
				}
				node = (MapPlace) node.getParent();
			}
		}
	}

	/**
	 * Also sets the small font; drawLabel assumes it and never sets a font itself.
	 */
	public final void clearLabelBoxes() {
		canvas.setTextEffect(MathUtil.SMALL_FONT);
		this.labelBoxes.removeAllElements();
	}

	/**
	 * Places a small label up and to the left of the point. It is drawn only if its box overlaps
	 * no earlier label's box; an accepted box is added before drawing. A small triangle under the
	 * text points down at the spot.
	 */
	public final void drawLabel(String text, int x, int y) {
		int textWidth = MathUtil.SMALL_FONT.indexOf(text);
		int lineHeight = MathUtil.SMALL_HEIGHT - 2;
		int drawX = x + (layout.halfWidth - 3);
		int drawY = y + (layout.halfHeight - lineHeight - 5);
		int right = drawX + textWidth;
		int bottom = drawY + lineHeight;

		boolean covers = false;
		int i = 0;
		while (true) {
			if (i >= labelBoxes.size()) {
				labelBoxes.addElement(new Area(drawX, drawY, right, bottom));
				break;
			}
			Area area = (Area) labelBoxes.elementAt(i);
			// Edges that touch count as overlap, and the first hit rejects the label.
			if (right >= area.left
			    && drawX <= area.left + area.width
			    && bottom >= area.top
			    && drawY <= area.top + area.height) {
				covers = true;
				break;
			}
			i++;
		}
		if (!covers) {
			drawOutlinedText(canvas, MathUtil.activeCount, text, drawX, drawY, 20);
			canvas.setColor(MathUtil.pendingCount);
			canvas.drawText(text, drawX, drawY, 20);
			canvas.setColor(0);
			// Pointer: apex 6 pixels below the text's bottom edge, base 4 pixels wide centred at
			// drawX + 3.
			canvas.fillTriangle(drawX + 3, drawY + lineHeight + 6,
					drawX + 3 + 2, drawY + lineHeight,
					drawX + 3 - 2, drawY + lineHeight);
		}
	}

	/**
	 * Draws the text at the 8 neighbouring one-pixel offsets in color, leaving the centre for the
	 * caller's main text.
	 */
	private static void drawOutlinedText(DrawingSurface canvas, int color, String text, int x, int y, int anchor) {
		canvas.setColor(color);
		int dx = -1;
		while (dx < 2) {
			int dy = -1;
			while (dy < 2) {
				if (dx != 0 || dy != 0) {
					canvas.drawText(text, x + dx, y + dy, anchor);
				}
				dy++;
			}
			dx++;
		}
	}

	/**
	 * Saving the old mode makes drawScaleBar see unitMode != lastUnitMode and rebuild its caption;
	 * setting the same mode changes nothing.
	 */
	public final void setUnitMode(int mode) {
		if (unitMode != mode) {
			lastUnitMode = unitMode;
		}
		unitMode = mode;
	}

	/**
	 * Both ends share one extreme y (MIN_VALUE for top, MAX_VALUE otherwise); point[0] and
	 * point[1] give the two x values before projection.
	 */
	public final void drawDirectionHint(boolean top, int[] point, MapCamera camera) {
		int coord = point[1];
		int edge;
		if (top) {
			edge = Integer.MIN_VALUE;
		} else {
			edge = Integer.MAX_VALUE;
		}
		int[] startCoords = camera.toScreen(point[0], edge);
		int startX = startCoords[0];
		int startY = startCoords[1];
		int[] transformedCoords = camera.toScreen(coord, edge);
		int endX = transformedCoords[0];
		int endY = transformedCoords[1];

		canvas.setColor(10243100);
		canvas.drawLine(startX + layout.halfWidth, startY + layout.halfHeight, endX + layout.halfWidth, endY + layout.halfHeight, 1);
	}

	/**
	 * Returns the label of the first named line (kind -1) passing near (x, y), searching buckets
	 * 15 down to 0; null if none does. Only the size read is synchronized.
	 */
	public final String findNearestName(long x, long y, Tile tileData,
					    float zoom) {
		for (int i = 15; i >= 0; --i) {
			Vector items = tileData.buckets[i];
			int count;
			int n;
			// The lock covers only the size read; elements are read later without it.
			synchronized (items) {
				count = items.size();
				n = 0;
			}
			for (; n < count; ++n) {
				ItemInfo item = (ItemInfo) items.elementAt(n);
				if (item.getKind() != -1 || item.getLabel() == null) {
					continue;
				}
				int[] points = item.getIndexes();
				String label = item.getLabel();

				for (int k = 0; k < points.length - 2; k += 2) {
					// Segments are consecutive pairs in the flat x, y array.
					long segX = points[k + 2] - points[k];
					long segY = points[k + 3] - points[k + 1];
					long segLengthSq = segX * segX + segY * segY;
					long fromStartX = x - points[k];
					long fromStartY = y - points[k + 1];
					// The point must lie no farther from either endpoint than the segment is long,
					// which limits matches to roughly the span of the segment.
					if (segLengthSq >= fromStartX * fromStartX + fromStartY * fromStartY) {
						long fromEndX = x - points[k + 2];
						long fromEndY = y - points[k + 3];
						if (segLengthSq >= fromEndX * fromEndX + fromEndY * fromEndY) {
							long dot = segX * fromStartX + segY * fromStartY;
							long lengthSq = segX * segX + segY * segY;
							// |AP|²·(1 - cos²) is the squared perpendicular distance, then
							// multiplied by a fixed constant. Example: segment (0,0)-(10,0) and
							// point (5,3) give 34·(1 - 2500/3400) = 9, which is 3², before the
							// constant.
							double distanceSq = (fromStartX * fromStartX + fromStartY * fromStartY)
								* (1.0 - (double) (dot * dot) / (lengthSq * (fromStartX * fromStartX + fromStartY * fromStartY)))
								* 8.706180960871279e-05;
							int width;
							// A positive depth is scaled by zoom and the layout scale; a negative
							// one is taken as a width without scaling; 0 matches only when the
							// distance is 0.
							if ((width = item.getDepth()) > 0) {
								width = (int) (width * zoom * layout.scale);
							} else if (width < 0) {
								width = -width;
							}
							// The first segment within the width wins, so higher buckets take
							// priority.
							if (distanceSq <= width * width) {
								return label;
							}
						}
					}
				}
			}
		}

		return null;
	}
}
