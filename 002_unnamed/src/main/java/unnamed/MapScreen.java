/*
 * Shows a map image in a fixed view rectangle, with a movable cursor, a zoom bar and marker pins,
 * and asks the RouteNavigator model for new maps when the user pans, zooms or follows the current
 * position. initView must run first, because it sets the view geometry, the zoom bar, the seven
 * fixed pins and the projection used to place them. Key handlers feed moveCursor, which moves the
 * cursor and tracks the pin under it; when the cursor leaves the view, panToAnchor requests a
 * shifted map. loadMap and onShow read model state back, rebuild and reproject the markers, and
 * paintContent draws the result according to mode. The cursor, anchor, mode and selectedMarker
 * fields are shared by all these paths.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Generic map screen.
 * Provides cursor, zoom, routing and marker management.
 */
public abstract class MapScreen extends GraphicScreen implements StateListener,
		ParamChecker {
	/**
	 * Projection taken from the model in initView; each pickPoint call leaves its screen result in
	 * resultX and resultY, which loadMap copies into marker positions.
	 */
	protected RotatedRegion mapRenderer;

	/**
	 * Seven fixed pins whose array index equals the type given to their constructor; loadMap fills
	 * index 0 from the model destination and index 6 from the game state, and updatePosition moves
	 * index 3.
	 */
	protected MapPin[] markers;

	/**
	 * One pin per model point, built in onShow for state 2; null when there are none, so every
	 * loop checks for null first.
	 */
	protected MapPin[] routeMarkers;

	/**
	 * One pin per route segment record, rebuilt by loadTraffic; null when the model returns none.
	 */
	private MapPin[] trafficMarkers;

	/**
	 * Pin within 7 px of the cursor, or null; paintContent skips it in the marker loops and draws
	 * it last with a double frame.
	 */
	private MapPin selectedMarker;

	protected RouteNavigator mapModel;

	/**
	 * Null until a map has loaded; while null, paintContent draws only the background and the
	 * overlay.
	 */
	private Image mapImage;

	private ZoomBar zoomBar;

	protected TextLayout messageBox;

	protected TextLayout infoBox;

	protected TextLayout alertBox;

	/**
	 * Time of the last map load; updatePosition measures from it to decide how far to zoom out.
	 */
	private long lastPanTime;

	/**
	 * Whether the map follows the current position; changed through setRouteActive.
	 */
	private boolean routeActive;

	/**
	 * Set once updatePosition has asked for a new map; loadMap and onShow clear it, so only one
	 * follow request is issued per load.
	 */
	private boolean panPending;

	/**
	 * Makes updatePosition skip the edge check on the first position update after a load.
	 */
	private boolean firstPan;

	/**
	 * 1 is cursor mode, 2 draws the image shifted by the cursor offset with markers hidden, and 3
	 * is the zoom bar.
	 */
	protected int mode;

	/**
	 * View centre where the cursor rests; the cursor minus the anchor is the pending pan offset.
	 */
	private int anchorX;

	private int anchorY;

	/**
	 * Cursor position in view coordinates; moveCursor treats it as inside only when it is strictly
	 * between 0 and the view size.
	 */
	private int cursorX;

	private int cursorY;

	protected boolean cursorVisible;

	private boolean drawMarkers;

	private Image panTopImage;

	private Image panLeftImage;

	private Image panRightImage;

	private Image panBottomImage;

	/**
	 * Event node reused by updateLabel, so that cancelling and rescheduling it restarts the label
	 * timeout.
	 */
	private ListNode delayedTask;

	private Bounds mapBorder;

	/**
	 * Left edge of the view on screen; initView sets it to 0 and every view repaint and paint
	 * offset adds it.
	 */
	private int originX;

	private int originY;

	private int viewWidth;

	private int viewHeight;

	protected String title;

	/**
	 * When true, keys 7 and 9 no longer run their commands, but they still stop position
	 * following.
	 */
	protected boolean suppressKeys;

	/**
	 * When false, handleKey passes every key to the superclass; the value is also handed to
	 * ZoomBar.
	 */
	private boolean enabled = true;

	/**
	 * The anchor must be a RouteNavigator, because the cast fails otherwise; the view geometry
	 * stays zero until initView runs.
	 */
	protected MapScreen(int storeId, BaseItem anchor, String panelTitle) {
		super(storeId, null);
		this.mapModel = (RouteNavigator) anchor;
		this.messageBox = new TextLayout(null, 1);
		this.infoBox = new TextLayout(null, 1);
		this.alertBox = new TextLayout(null, 1);
		this.title = StringTable.getString(134);
		this.mode = 1;

		this.drawMarkers = true;
		this.cursorVisible = true;
		this.suppressKeys = false;

		// load pan arrow images
		if (Settings.zoomButtons) {
			panTopImage = ImageCache.loadImageCached("/i/general/pan_top.png",
					true);
			panLeftImage = ImageCache.loadImageCached("/i/general/pan_left.png",
					true);
			panRightImage = ImageCache.loadImageCached(
					"/i/general/pan_right.png", true);
			panBottomImage = ImageCache.loadImageCached(
					"/i/general/pan_bottom.png", true);
		}

		panPending = false;
		routeActive = false;
		firstPan = true;
		lastPanTime = 0;
		delayedTask = new ListNode(0);
	}

	protected final void setSize(int width, int height) {
		super.setSize(width, height);
	}

	/**
	 * Puts the cursor and its anchor back in the middle of the (new) map view.
	 */
	private void updateMarkersLayout() {
		// Integer halving; for example, a 240 x 300 view puts both cursor and anchor at (120,
		// 150).
		anchorX = cursorX = this.viewWidth >> 1;
		anchorY = cursorY = this.viewHeight >> 1;
	}

	/**
	 * Asks for a repaint of the map view only.
	 */
	private void requestRepaintView() {
		repaint(this.originX, this.originY, this.viewWidth, this.viewHeight);
	}

	protected final void initView(int originY, int topY, int viewWidth,
			int viewHeight) {
		this.originX = 0;
		this.originY = topY;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		updateMarkersLayout();
		// Border inset 7 px on every side; for example, a 240 x 300 view at topY 20 gives (7, 27)
		// to (233, 313).
		this.mapBorder = new Bounds(this.originX + 7, this.originY + 7,
				this.originX + this.viewWidth - 7, this.originY + this.viewHeight
						- 7, 0);
		this.mapBorder.addFlag(2, true);
		addItem(this.mapBorder);
		mapModel.setScreenPosition(this.viewWidth, this.viewHeight);

		this.zoomBar = new ZoomBar(this.mapModel, this.enabled);
		ZoomBar ca;
		(ca = this.zoomBar).itemY = 10 + 12;
		if (ca.itemY % 2 == 0) {
			ca.itemY++;
		}
		ca.itemGap = viewHeight - 10 - 10;
		ca.rowHeight = (ca.itemGap - 15 - 15) / 13;
		if (ca.rowHeight > ca.itemY) {
			ca.rowHeight = ca.itemY;
		}
		ca.itemGap = 15 + 15 + 13 * ca.rowHeight;
		ca.itemX = (viewHeight - ca.itemGap) / 2;
		ca.rowCount = topY;

		String tw;
		String tw1;
		String tw2;
		// Label column width is the widest of the three label strings plus 2 px; label height is
		// the small font spacing plus 2 px.
		ca.itemWidth = ServerConfig.smallFont.charsWidthRange(
				(tw = StringTable.getString(342)).toCharArray(), 0, tw.length());
		int formatInt;
		if ((formatInt = ServerConfig.smallFont.charsWidthRange(
				(tw1 = StringTable.getString(343)).toCharArray(), 0, tw1
						.length())) > ca.itemWidth) {
			ca.itemWidth = formatInt;
		}
		if ((formatInt = ServerConfig.smallFont.charsWidthRange(
				(tw2 = StringTable.getString(344)).toCharArray(), 0, tw2
						.length())) > ca.itemWidth) {
			ca.itemWidth = formatInt;
		}
		ca.itemWidth += 2;
		ca.itemHeight = ServerConfig.smallFont.spacing + 1 + 1;
		ca.labelA = UiUtils.getStringById(342);
		ca.labelB = UiUtils.getStringById(343);
		ca.labelC = UiUtils.getStringById(344);
		this.markers = new MapPin[7];

		MapPin ba;
		(ba = new MapPin(this, 0)).setImage(0, null, null, true);
		this.markers[0] = ba;
		(ba = new MapPin(this, 1)).setImage(0, ImageCache
				.loadImage("/i/general/origin.png"), null, true);
		this.markers[1] = ba;
		(ba = new MapPin(this, 2)).setImage(0, ImageCache
				.loadImage("/i/general/destination.png"), null, true);
		this.markers[2] = ba;
		(ba = new MapPin(this, 3)).setImage(0, ImageCache
				.loadImage("/i/general/ur_here.png"), null, true);
		this.markers[3] = ba;
		(ba = new MapPin(this, 4)).setImage(0, ImageCache
				.loadImage("/i/general/pin.png"), null, true);
		this.markers[4] = ba;
		(ba = new MapPin(this, 5)).setImage(0, ImageCache
				.loadImage("/i/general/maneuver_marker.png"), null, true);
		this.markers[5] = ba;
		(ba = new MapPin(this, 6)).setImage(0, ImageCache
				.loadImage("/i/general/pointer_medium.png"), null, true);
		this.markers[6] = ba;
		this.mapRenderer = mapModel.getProjection();
	}

	/**
	 * Handle hardware key events.
	 * 
	 * @param keyType
	 *            kind of key event
	 * @param keyCode
	 *            key code
	 */
	protected void handleKey(int keyType, int keyCode) {
		if (!this.enabled) {
			super.handleKey(keyType, keyCode);
			return;
		}
		boolean handled = true;
		if (mode == 1) {
			if (keyType == 2) {
				switch (keyCode) {
				// Key code 48 is the digit '0'; command 3 switches position following on.
				case 48:
					runCommand(3);
					break;
				case '#':
				case '*':
					break;
				case '2':
					// Puts the cursor at the top edge midpoint, so the offset from the anchor is
					// half the view height and panToAnchor requests a shift; the 4, 6 and 8 cases
					// do the same for the other edges.
					if (Settings.zoomButtons) {
						cursorX = viewWidth >> 1;
						cursorX = viewWidth >> 1;
						cursorY = 0;
						panToAnchor(true);
					} else {
						setRouteActive(false);
						handled = false;
					}
					break;
				case '4':
					if (Settings.zoomButtons) {
						cursorX = 0;
						cursorX = 0;
						cursorY = viewHeight >> 1;
						panToAnchor(true);
					} else {
						setRouteActive(false);
						handled = false;
					}
					break;
				case '6':
					if (Settings.zoomButtons) {
						cursorX = viewWidth;
						cursorX = viewWidth;
						cursorY = viewHeight >> 1;
						panToAnchor(true);
					} else {
						setRouteActive(false);
						handled = false;
					}
					break;
				case '8':
					if (Settings.zoomButtons) {
						cursorX = viewWidth >> 1;
						cursorX = viewWidth >> 1;
						cursorY = viewHeight;
						panToAnchor(true);
					} else {
						setRouteActive(false);
						handled = false;
					}
					break;
				case '7':
					if (!suppressKeys) {
						runCommand(7);
					}
					setRouteActive(false);
					break;
				case '9':
					if (!suppressKeys) {
						runCommand(8);
					}
					setRouteActive(false);
					break;
				default:
					// Any other digit stops following and is left to the superclass.
					setRouteActive(false);
					handled = false;
				}
			} else {
				switch (keyCode) {
				case '#':
				case '*':
					enterDetailMode(keyCode);
					break;
				default:
					handled = false;
					break;
				}
			}
		} else if (keyType == 1) {
			switch (keyCode) {
			case '#':
				zoomStep(true);
				break;
			case '*':
				zoomStep(false);
				break;
			default:
				keyRepeater.stop();
				break;
			}
		} else {
			switch (keyCode) {
			case '#':
			case '*':
				zoomReset();
				break;
			default:
				keyRepeater.stop();
				break;
			}
		}
		if (!handled) {
			super.handleKey(keyType, keyCode);
		}

	}

	/**
	 * Render viewport contents.
	 * 
	 * @param graphics
	 *            graphics to use.
	 */
	protected void paintContent(Graphics graphics) {
		int markerX;
		int markerY;
		int centerX;
		int centerY;
		MapPin sprite;
		int markerIdx;
		graphics.setColor(Settings.colorLight);
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(0x2b3b41);
		graphics.drawLine(0, originY - 1, width, originY - 1);
		// map is not loaded?
		if (mapImage == null) {
			return;
		}
		graphics.clipRect(originX, originY, viewWidth, viewHeight);
		if (mode == 2) {
			// Shifting the image by cursor minus anchor previews a drag without a new map; markers
			// are hidden, since their coordinates belong to the unshifted image.
			markerX = originX + (cursorX - anchorX);
			markerY = originY + (cursorY - anchorY);
			graphics.drawImage(mapImage, markerX, markerY, 0);
		} else {
			graphics.drawImage(mapImage, originX, originY, 0);

			// paint route points
			if (drawMarkers) {
				markerIdx = (trafficMarkers == null) ? 0
						: trafficMarkers.length;
				// List markers are painted from the last to the first, so lower indices end up on
				// top.
				for (int i = markerIdx - 1; i >= 0; --i) {
					sprite = trafficMarkers[i];
					if (sprite != selectedMarker && sprite.state != 0) {
						sprite.paint(graphics, originX, originY, viewWidth,
								viewHeight);
					}
				}

				markerIdx = (routeMarkers == null) ? 0 : routeMarkers.length;
				for (int i = markerIdx - 1; i >= 0; --i) {
					sprite = routeMarkers[i];
					if (sprite != selectedMarker && sprite.state != 0) {
						sprite.paint(graphics, originX, originY, viewWidth,
								viewHeight);
					}
				}

				for (int i = 0; i < markers.length; ++i) {
					sprite = markers[i];
					if (sprite != selectedMarker && sprite.state != 0) {
						sprite.paint(graphics, originX, originY, viewWidth,
								viewHeight);
					}
				}
				// The dropped pin is hidden after each paint, so later paints skip it even when it
				// is the selection, until onFire or ensureSelection places it again.
				markers[4].state = 0;

				if (selectedMarker != null && selectedMarker.state != 0) {
					// Half size rounded up; for example, a 15 px wide pin gives 8, so the frame
					// spans x - 8 to x + 8 before growing by 1 px.
					int bound = (selectedMarker.width + 1) >> 1;
					int left = selectedMarker.x - bound;
					int right = selectedMarker.x + bound;
					bound = (selectedMarker.height + 1) >> 1;
					int top = selectedMarker.y - bound;
					int bottom = selectedMarker.y + bound;

					// Only the far edges are tested against the view size; the frame is drawn
					// twice, 1 px apart, for a 2 px outline.
					if (left < viewWidth && top < viewHeight) {
						selectedMarker.paint(graphics, originX, originY,
								viewWidth, viewHeight);

						left--;
						right++;
						top--;
						bottom++;
						graphics.setColor(0x000000);
						graphics.drawRect(originX + left, originY + top, right
								- left, bottom - top);
						graphics.drawRect(originX + left - 1, originY + top - 1,
								2 + (right - left), 2 + (bottom - top));
					}
				}
			}

			// paint standard pin
			switch (mode) {
			case 1:
				if (cursorVisible) {
					markerX = originX + cursorX;
					markerY = originY + cursorY;
					graphics.setColor(0);
					// Four arrows 11 px from the cursor in each direction, filled black and then
					// outlined white so they show on any map.
					UiUtils.drawArrow(graphics, markerX + 11, markerY, 13, 4);
					UiUtils.drawArrow(graphics, markerX - 11, markerY, 13, 3);
					UiUtils.drawArrow(graphics, markerX, markerY + 11, 13, 2);
					UiUtils.drawArrow(graphics, markerX, markerY - 11, 13, 1);
					graphics.setColor(16777215);
					UiUtils.drawArrowOutline(graphics, markerX + 11, markerY,
							13, 4);
					UiUtils.drawArrowOutline(graphics, markerX - 11, markerY,
							13, 3);
					UiUtils.drawArrowOutline(graphics, markerX, markerY + 11,
							13, 2);
					UiUtils.drawArrowOutline(graphics, markerX, markerY - 11,
							13, 1);
					if (Settings.zoomButtons) {
						centerX = originX + viewWidth / 2;
						centerY = originY + viewHeight / 2;
						if (Settings.zoomButtons) {
							graphics.drawImage(panTopImage, centerX, originY + 2,
									17);
							graphics.drawImage(panLeftImage, originX + 2,
									centerY, 6);
							graphics.drawImage(panRightImage, originX + viewWidth
									- 2, centerY, 10);
							graphics.drawImage(panBottomImage, centerX, originY
									+ viewHeight - 2, 33);
						}
					}
				}
				break;
			case 3: {
				// paint the zoom bar
				ZoomBar bar = zoomBar;
				// The bar is redrawn only while dirty, which enterDetailMode sets; drawing is
				// translated to x 5 and the bar top, so the coordinates below are relative to the
				// bar.
				if (bar.dirty) {
					int zoomLevel = bar.owner.getZoomLevel();
					int barTop = bar.rowCount + bar.itemX;
					graphics.translate(5, barTop);
					graphics.setColor(0);
					graphics.drawLine(0, 1, 0, bar.itemGap - 1);
					graphics.drawLine(bar.itemY, 1, bar.itemY, bar.itemGap - 1);
					// '#' key glyph on top
					graphics.setColor(0);
					graphics.fillRect(1, 0, bar.itemY - 1, 16);
					graphics.setColor(16777215);
					// The '#' glyph is 13 px when the bar is wider than 15 px, otherwise nine
					// tenths of the width; its strokes sit a sixth of the glyph from the centre,
					// around y 7 of the top box.
					int glyph = 15 < bar.itemY ? 13 : 9 * bar.itemY / 10;
					int mid = bar.itemY / 2;
					graphics.drawLine(mid - glyph / 6 + 1, 7 - glyph / 2, mid
							- glyph / 6 - 1, 7 + glyph / 2);
					graphics.drawLine(mid + glyph / 6 + 1, 7 - glyph / 2, mid
							+ glyph / 6 - 1, 7 + glyph / 2);
					graphics.drawLine(mid - glyph / 2, 7 - glyph / 6, mid
							+ glyph / 2, 7 - glyph / 6);
					graphics.drawLine(mid - glyph / 2, 7 + glyph / 6, mid
							+ glyph / 2, 7 + glyph / 6);
					// '*' key glyph at the bottom
					graphics.setColor(0);
					graphics.fillRect(1, bar.itemGap - 15, bar.itemY - 1, 16);
					graphics.setColor(16777215);
					int third = bar.itemY / 3;
					int inset = third - 1;
					int half;
					// The '*' inset is a third of the bar width, with a minimum of 2 px for the
					// vertical margin.
					if ((half = third >> 1) <= 2) {
						half = 2;
					}
					int starTop = bar.itemGap - 15 + half;
					graphics.drawLine(inset, starTop, bar.itemY - inset,
							bar.itemGap - half);
					graphics.drawLine(bar.itemY - inset, starTop, inset,
							bar.itemGap - half);
					int starInset = bar.itemY / 3 - half;
					int starMid = bar.itemGap - 7;
					graphics.drawLine(starInset, starMid, bar.itemY - starInset,
							starMid);
					// zoom level rows
					graphics.setColor(16777215);
					graphics.fillRect(1, 16, bar.itemY - 1, bar.itemGap - 15
							- 15 - 1);
					graphics.setColor(0);
					// Row separators run every rowHeight from the top box down to the bottom box.
					for (int rowY = 15 + bar.rowHeight; rowY < bar.itemGap - 15
							- 1; rowY += bar.rowHeight) {
						graphics.drawLine(1, rowY, bar.itemY - 1, rowY);
					}
					// current zoom level
					graphics.setColor(0);
					// Fills the model's current level; for example, with rowHeight 19 and level 4
					// the block starts at 15 + 76 + 3 = 94 and is 14 px tall.
					graphics.fillRect(3, 15 + bar.rowHeight * zoomLevel + 1 + 2,
							bar.itemY - 1 - 2 - 2, bar.rowHeight - 2 - 2 - 1);
					// An index of -1 means no selection, so the selection frame starts on the
					// current level.
					if (bar.index == -1) {
						bar.index = zoomLevel;
					}
					// selected zoom level
					graphics.setColor(0);
					graphics.drawRect(-1, 15 + bar.rowHeight * bar.index - 1,
							bar.itemY + 2, bar.rowHeight + 2);
					graphics.drawRect(1, 15 + bar.rowHeight * bar.index + 1,
							bar.itemY - 2, bar.rowHeight - 2);
					int selTop = 15 + bar.rowHeight * bar.index;
					graphics.setColor(0);
					ZoomBar.drawPointer(graphics, bar.itemY + 2, selTop,
							selTop + bar.rowHeight, true);
					graphics.setColor(16777215);
					ZoomBar.drawPointer(graphics, bar.itemY + 2,
							selTop + 3, selTop + bar.rowHeight - 3, true);
					// Each label is drawn against row 1, 5 or 11, with the selected index passed
					// along.
					bar.drawLabel(graphics, 1, bar.labelA, bar.index);
					bar.drawLabel(graphics, 5, bar.labelB, bar.index);
					bar.drawLabel(graphics, 11, bar.labelC, bar.index);
					graphics.translate(-5, -barTop);
				}
				break;
			}
			}
		}

		// back to the clip of the paint, which the map view narrowed: headers and menus paint over it
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		// Draws over the restored clip after the map view.
		paintOverlay(graphics);
	}

	/**
	 * Restore default state of the view.
	 */
	protected final void resetView(int mapScale, boolean clampToBounds) {
		anchorX = cursorX = (viewWidth >> 1);
		anchorY = cursorY = (viewHeight >> 1);
		mode = 1;
		cursorVisible = true;
		drawMarkers = true;
	}

	private int moveCursor(int offset, int whichAxis, boolean moveLabel,
			boolean normalize) {
		int step = 0;
		int oldX = cursorX;
		int oldY = cursorY;
		int xVal;
		int yVal;

		int oldStepX = offset * 150 / 100;
		if (oldStepX == 0) {
			oldStepX = offset;
		}
		xVal = oldStepX;
		oldStepX = whichAxis * 150 / 100;
		if (oldStepX == 0) {
			oldStepX = whichAxis;
		}
		yVal = oldStepX;
		cursorX += xVal;
		cursorY += yVal;
		if (cursorX > 0 && cursorX < viewWidth && cursorY > 0
				&& cursorY < viewHeight) {
			if (xVal < 0 && cursorX < 15) {
				step = 1;
			} else if (xVal > 0 && cursorX > viewWidth - 15) {
				step = 1;
			}
			if (yVal < 0 && cursorY < 15) {
				step = 1;
			} else if (yVal > 0 && cursorY > viewHeight - 15) {
				step = 1;
			}
		}
		// outside of the valid range
		else {
			step = -1;
		}

		// track marker under this point
		boolean bdraw = false;
		// In cursor mode the selection is dropped once the cursor is more than 7 px from it on
		// either axis, or has left the view. A dropped pin of type 4 is hidden as well. A new pin
		// is then looked for within 7 px.
		if (mode == 1) {
			boolean nearby = false;
			if (selectedMarker != null) {
				if (step >= 0) {
					// compute distance
					int oldDX = selectedMarker.x - cursorX;
					boolean drawFlag = (oldDX < 0);
					if (drawFlag) {
						oldDX = -oldDX;
					}
					int distance = oldDX;
					oldDX = selectedMarker.y - cursorY;
					drawFlag = (oldDX < 0);
					if (drawFlag) {
						oldDX = -oldDX;
					}
					if (distance > 7 || oldDX > 7) {
						nearby = true;
					}
				}
				// pretty far away anyway
				else {
					nearby = true;
				}
				if (nearby) {
					if (selectedMarker.type == 4) {
						selectedMarker.state = 0;
					}
					selectedMarker = null;
					bdraw = true;
				}
			}
			if (selectedMarker == null && step >= 0) {
				selectedMarker = findMarkerAt(cursorX, cursorY, 7);
				updateLabel(selectedMarker, 1);
				if (selectedMarker != null) {
					bdraw = true;
				}
			}
		} else {
			// Outside cursor mode the whole view is repainted each step; mode 2 also hides markers
			// and the cursor, since the shifted image no longer matches them.
			bdraw = true;
			if (mode == 2) {
				drawMarkers = false;
				cursorVisible = false;
			}
		}

		// re-render the view
		int invalY0;
		int invalY1;
		if (step >= 0) {
			if (bdraw) {
				requestRepaintView();
			} else {
				// With no selection change, only the box around the old and new cursor plus 20 px
				// is repainted; for example, x 100 to 104 gives 80 to 124, 44 px wide. Nothing is
				// repainted for -1, because the caller pans.
				if (cursorX >= oldX) {
					invalY1 = cursorX + 20;
					invalY0 = oldX - 20;
				} else {
					invalY1 = oldX + 20;
					invalY0 = cursorX - 20;
				}
				if (cursorY >= oldY) {
					xVal = cursorY + 20;
					yVal = oldY - 20;
				} else {
					xVal = oldY + 20;
					yVal = cursorY - 20;
				}
				invalY0 += originX;
				invalY1 += originX;
				yVal += originY;
				xVal += originY;
				repaint(invalY0, yVal, invalY1 - invalY0, xVal - yVal);
			}
		}

		// Any manual cursor move stops position following.
		setRouteActive(false);

		return step;
	}

	/**
	 * Load the new map.
	 */
	protected final void loadMap(boolean clampToBounds) {
		Image base;

		this.drawMarkers = true;
		this.cursorVisible = true;
		this.cursorX = anchorX;
		this.cursorY = anchorY;

		// Loading the map may cause current view to become unavailable,
		// therefore contents of the internal map image variable may stop
		// reflecting the actual state of the view. In order to deal with it,
		// temporarily keep the old image in a local variable to restore map
		// rendering in case of failure.
		base = mapImage;
		loadTraffic();
		// Traffic markers are rebuilt first, and the dropped pin is hidden before the new image is
		// fetched.
		mapModel.routeLoaded = false;
		markers[4].state = 0;

		// setup the map image
		try {
			mapImage = mapModel.getRouteImage();

			// Clearing a busy state also forces the full view repaint at the end.
			if (isBusy()) {
				setBusy(false);
				clampToBounds = true;
			}

			if (mapImage != null) {
				MapScreen lastObj = this;
				// reposition route markers
				int routeCount = (lastObj.routeMarkers == null) ? 0
						: lastObj.routeMarkers.length;
				for (int i = 0; i < routeCount; ++i) {
					MapPin inst = lastObj.routeMarkers[i];
					// Only visible markers are reprojected; hidden ones keep their old coordinates
					// until shown again.
					if (inst.state != 0) {
						AbstractPlace pos = inst.action;
						lastObj.mapRenderer.pickPoint(pos.itemRank,
								pos.itemValue, 0);
						inst.x = (short) lastObj.mapRenderer.resultX;
						inst.y = (short) lastObj.mapRenderer.resultY;
					}
				}

				// reposition traffic markers
				routeCount = (lastObj.trafficMarkers == null) ? 0
						: lastObj.trafficMarkers.length;
				for (int i = 0; i < routeCount; ++i) {
					MapPin inst = lastObj.trafficMarkers[i];
					if (inst.state != 0) {
						AbstractPlace pos = inst.action;
						lastObj.mapRenderer.pickPoint(pos.itemRank,
								pos.itemValue, 0);
						inst.x = (short) lastObj.mapRenderer.resultX;
						inst.y = (short) lastObj.mapRenderer.resultY;
					}
				}

				lastObj.markers[0].state = 0;
				lastObj.markers[0].action = lastObj.mapModel.getDestination();
				AbstractPlace pout = lastObj.markers[0].action;
				if (pout != null) {
					// Item types 13 and 15 show the destination pin with the item's image, or 10 x
					// 10 without one; type 16 and other types leave it hidden.
					switch (pout.itemType) {
					case 13:
					case 15: {
						// get destination image
						Image cachedImage = null;
						if (pout.itemType == 13) {
							cachedImage = pout.getImage(true);
						} else if (pout.itemType == 15) {
							cachedImage = pout.getImage(true);
						}
						// update destination properties
						MapPin inst = lastObj.markers[0];
						inst.image = cachedImage;
						if (inst.image == null) {
							inst.width = 10;
							inst.height = 10;
						} else {
							inst.width = (short) inst.image.getWidth();
							inst.height = (short) inst.image.getHeight();
						}
						inst.state = 1;
						break;
					}
					case 16:
						lastObj.markers[0].state = 0;
						break;
					default:
						break;
					}
				}

				// reposition pointer marker
				lastObj.markers[6].state = 0;
				RecordState rd0 = new RecordState();
				((GameController) lastObj.controller).gameState.fillWithin(rd0,
						60);
				// The pointer pin is shown at the game state stamp only when the 60 fix check does
				// not return flag 1, tolls are avoided and the stamp is valid.
				if (rd0.flags != 1) {
					if (AppSettings.tollsAvoided
							&& ((GameController) lastObj.controller).gameState.stamp
									.isValid()) {
						lastObj.markers[6].setTarget(
								((GameController) lastObj.controller).gameState.stamp.first,
								((GameController) lastObj.controller).gameState.stamp.second);
						lastObj.markers[6].state = 1;
					}
				}

				// reposition important points
				for (int i = 0; i < lastObj.markers.length; ++i) {
					MapPin inst = lastObj.markers[i];
					if (inst.state != 0) {
						// A visible fixed pin without an action cannot be projected, so it is
						// hidden.
						if (inst.action == null) {
							inst.state = 0;
						} else {
							lastObj.mapRenderer.pickPoint(
									inst.action.itemRank,
									((AbstractPlace) inst.action).itemValue, 0);
							inst.x = (short) lastObj.mapRenderer.resultX;
							inst.y = (short) lastObj.mapRenderer.resultY;
						}
					}
				}
				// attempt to select a marker at the cursor point
				this.selectedMarker = findMarkerAt(cursorX, cursorY, 7);
				// The selection is chosen only after every marker is at its new position, so the
				// pin under the unchanged cursor is found again.
				this.owner.requestRedraw();
				onStateChangedHook();
				super.refresh();
			}
			// failed to load a new map
			else {
				// restore current map image
				mapImage = base;
			}
			updateLabel(this.selectedMarker, 1);

			// update other properties
			panPending = false;
			firstPan = true;
			lastPanTime = System.currentTimeMillis();
			// schedule repaint if needed
			if (clampToBounds) {
				requestRepaintView();
			}

		} catch (Throwable e) {
			// Any failure clears busy, keeps the previous image on screen and shows error text 8
			// with the app name inserted.
			setBusy(false);
			mapImage = base;
			mapModel.showError(StringTable.getStringReplacedWith(8,
					"<app_name>", ServerConfig.appName), 0);
		}
	}

	protected void onMapLoaded(boolean refresh) {
	}

	protected void onStateChangedHook() {
	}

	/**
	 * Handle logical key down event.
	 * 
	 * @param logicalKey
	 *            logical key ID
	 */
	protected final void onFire(int logicalKey) {
		String tempStr = null;
		Image skin = null;
		keyRepeater.stop();

		if (logicalKey == 2) {
			// leave the zoom bar
			if (mode == 3) {
				commitZoom();
				return;
			}
			if (selectedMarker == null) {
				this.selectedMarker = markers[4];
				this.selectedMarker.setPosition(cursorX, cursorY,
						false);
			}
			if (this.selectedMarker.action == null) {
				this.selectedMarker.resolveLocation(viewWidth,
						viewHeight);
			}
			skin = this.selectedMarker.image;
			switch (this.selectedMarker.type) {
			case 6:
				return;
			case 0:
				skin = this.selectedMarker.action.getImage(true);
				break;

			case 1:
				tempStr = StringTable.getString(235);
				break;

			case 2:
				tempStr = StringTable.getString(236);
				break;

			case 99:
				tempStr = null;
				break;
			case 3:
			case 4:
			case 5:
			default:
				tempStr = StringTable.getString(240);
				break;
			}
			setRouteActive(false);
			mapModel.showAlert(this.selectedMarker.action, skin, tempStr);
		}

	}

	/**
	 * Handle logical key down event.
	 * 
	 * @param logicalKey
	 *            logical key ID
	 */
	protected final void onPrev(int logicalKey) {
		keyRepeater.stop();
		// move cursor up or scroll up
		if (logicalKey == 1) {
			if (mode == 3) {
				zoomStep(true);
				return;
			}
			if (moveCursor(0, -UiMetrics.panStepValue, true, true) >= 0) {
				keyRepeater.configure(200, 2);
				keyRepeater.startRepeat(65536, 200, 0);
			} else {
				panToAnchor(true);
			}
		} else {
			if (mode == 3) {
				zoomReset();
			}
		}
	}

	/**
	 * Handle logical key down event.
	 * 
	 * @param logicalKey
	 *            logical key ID
	 */
	protected final void onNext(int logicalKey) {
		keyRepeater.stop();
		// move cursor down or scroll down
		if (logicalKey == 1) {
			if (mode == 3) {
				zoomStep(false);
				return;
			}
			if (moveCursor(0, UiMetrics.panStepValue, true, true) >= 0) {
				keyRepeater.configure(200, 2);
				keyRepeater.startRepeat(196608, 200, 0);
			} else {
				panToAnchor(true);
			}
		} else {
			if (mode == 3) {
				zoomReset();
			}
		}
	}

	/**
	 * Handle logical key down event.
	 * 
	 * @param logicalKey
	 *            logical key ID
	 */
	protected final void onLeft(int logicalKey) {
		keyRepeater.stop();
		// move cursor left
		if (logicalKey == 1) {
			if (mode == 3) {
				return;
			}
			if (moveCursor(-UiMetrics.panStepValue, 0, true, true) >= 0) {
				keyRepeater.configure(200, 2);
				keyRepeater.startRepeat(131072, 200, 0);
			} else {
				panToAnchor(true);
			}
		}
	}

	/**
	 * Handle logical key down event.
	 * 
	 * @param logicalKey
	 *            logical key ID
	 */
	protected final void onRight(int logicalKey) {
		keyRepeater.stop();
		// move cursor right
		if (logicalKey == 1) {
			if (mode == 3) {
				return;
			}
			if (moveCursor(UiMetrics.panStepValue, 0, true, true) >= 0) {
				keyRepeater.configure(200, 2);
				keyRepeater.startRepeat(262144, 200, 0);
			} else {
				panToAnchor(true);
			}
		}
	}

	/**
	 * Handle logical navigation key press.
	 * 
	 * @param navigationKey
	 *            navigation key code
	 * @return -1 if the key was not consumed, 0 otherwise
	 */
	public final int adjust(int navigationKey) {
		int result = 0;
		if (mode == 3) {
			// zoom operation
			switch (navigationKey) {
			case 65536:
				// up
			case 196608:
				// down
				if (zoomBar.moveCursor(navigationKey == 65536)) {
					requestRepaintView();
				} else {
					result = -1;
				}
				break;
			case 131072:
				result = -1;
				break;
			case 262144:
				result = -1;
				break;
			}
		}
		// pan operation
		else {
			int xVal = 0;
			int yVal = 0;
			switch (navigationKey) {
			case 65536:
				yVal = -3;
				break;
			case 131072:
				xVal = -3;
				break;
			case 196608:
				yVal = 3;
				break;
			case 262144:
				xVal = 3;
				break;
			}
			int moved = moveCursor(xVal, yVal, true, true);
			if (moved < 0) {
				result = -1;
				panToAnchor(true);
			} else if (moved > 0) {
				keyRepeater.configure(50, 1);
			}
		}
		return result;
	}

	/**
	 * Handle logical 'back' key.
	 * 
	 * @return always false
	 */
	protected final boolean handleBack() {
		if (mode == 3) {
			commitZoom();
		}
		return false;
	}

	/**
	 * Run an action associated with an integer argument.
	 * 
	 * @param actionId
	 *            action ID
	 */
	public final void runCommand(int actionId) {
		boolean actionOk = false;
		switch (actionId) {
		case 0:
			enterDetailMode(0);
			zoomReset();
			// fall through
		default:
			actionOk = true;
			break;
		case 3:
			setRouteActive(true);
			break;

		case 7:
			if (AppSettings.advancedMode) {
				mapModel.checkReroute();
			}
			break;
		case 8:
			if (AppSettings.advancedMode) {
				mapModel.stopRouting();
			}
			break;
		case 1:
			MapScreen lastObj = this;
			int mx = lastObj.viewWidth >> 1;
			int my = lastObj.viewHeight >> 1;
			actionOk = lastObj.mapModel.handleTap(mx, my);
			break;
		case 2:
			showDetails();
			break;
		case 4:
			MapScreen mount1 = this;
			mount1.ensureSelection();
			// For type-4 pins, text 240 replaces the place text.
			if (mount1.selectedMarker.type != 4) {
				mount1.mapModel.showInfo(mount1.selectedMarker.action,
						mount1.selectedMarker.action.getDisplayText(true));
			} else {
				mount1.mapModel.showInfo(mount1.selectedMarker.action,
						StringTable.getString(240));
			}
			break;
		case 5:
			MapScreen ref = this;
			ref.ensureSelection();
			ref.mapModel.showDestination(ref.selectedMarker.action);
			break;

		case 6:
			this.routeMarkers = null;
			onMapLoaded(true);
			break;
		}
		if (actionOk) {
			onStateChangedHook();
			super.refresh();
		}
	}

	/**
	 * Guarantees a selection afterwards by dropping pin 4 at the cursor; the pin's action may
	 * still be null, which showDetails checks.
	 */
	private final void ensureSelection() {
		if (selectedMarker == null) {
			selectedMarker = markers[4];
			selectedMarker.setPosition(cursorX, cursorY, false);
		}
		if (selectedMarker.action == null) {
			selectedMarker.resolveLocation(viewWidth, viewHeight);
		}
	}

	/**
	 * Records history only for a selection that existed before the call, then makes the selected
	 * place the destination, with type-4 pins renamed to text 240. A place that is still missing
	 * shows error 89 instead.
	 */
	protected final void showDetails() {
		AbstractPlace sub = null;

		if (this.selectedMarker != null) {
			HistoryStore.addEntry(this.selectedMarker.action);
		}
		ensureSelection();
		sub = (AbstractPlace) this.selectedMarker.action;
		if (sub == null) {
			mapModel.showError(StringTable.getString(89), 0);
			return;
		}
		if (this.selectedMarker.type == 4) {
			sub.itemText = StringTable.getString(240);
		}

		mapModel.setDestination(sub);
	}

	/**
	 * Handle changes in the map model, reconstruct elements if needed.
	 */
	public void onShow() {
		// The model state is read and reset to 0, so each change is handled once. State 0 only
		// recentres, states 1 and 4 also clear all markers, state 2 builds route markers from the
		// model points, and state 3 requests a zoomed map. Following is switched on only for state
		// 4.
		int modelState = mapModel.state;
		mapModel.state = 0;

		switch (modelState) {
		case 0:
			resetView(1, true);
			// shown again after a reply for the shown map (zoom, pan): the new map is loaded
			onMapLoaded(false);
			break;
		case 4:
		case 1:
			// reset markers and view
			routeMarkers = null;
			trafficMarkers = null;
			for (int i = 0; i < markers.length; ++i) {
				markers[i].state = 0;
			}
			resetView(1, true);
			onMapLoaded(false);
			break;

		case 2: {
			MapScreen lastObj = this;
			lastObj.drawMarkers = true;
			lastObj.cursorVisible = true;
			// convert points to markers
			AbstractPlace[] points;
			points = lastObj.mapModel.points;
			int routeCount = lastObj.mapModel.pointCount;
			// The count is capped at the array length; for example, a pointCount of 12 with 10
			// points builds 10 markers.
			if (routeCount > points.length) {
				routeCount = points.length;
			}
			lastObj.routeMarkers = null;
			if (routeCount > 0) {
				lastObj.routeMarkers = new MapPin[routeCount];
				for (int i = 0; i < routeCount; ++i) {
					AbstractPlace item = points[i];
					Image cachedImage = item.getImage(true);
					lastObj.routeMarkers[i] = new MapPin(lastObj, 99);
					lastObj.routeMarkers[i].setImage(i, cachedImage,
							points[i], false);
				}
			}
			// reload map image
			onMapLoaded(true);
			break;
		}

		case 3:
			// Requests a map at the current level plus the model's zoom steps, centred on the
			// cursor because the coordinates are negative.
			searchRoute(-1, -1, true, mapModel.getZoomLevel()
					+ mapModel.zoomSteps);
			break;

		}
		panPending = false;
		firstPan = true;
		setRouteActive(modelState == 4);

	}

	/**
	 * Drop all markers and the map image.
	 */
	public final void releaseResources() {
		// Hides and detaches every fixed pin, drops the list markers and the image, and resets the
		// model's routes.
		for (int i = 0; i < markers.length; ++i) {
			MapPin marker = markers[i];
			marker.state = 0;
			marker.action = null;
		}
		mapImage = null;
		routeMarkers = null;
		trafficMarkers = null;
		mapModel.resetRoutes(true);
	}

	/**
	 * Flag 0 fills the info box with the route name, or text 194, and clears the message box. Any
	 * other flag fills the alert box, with text only for pins of type above 7 whose place has item
	 * type 13 or 15. Text is laid out to the canvas width minus 2 px.
	 */
	protected final void updateLabel(MapPin pin, int expandFlag) {
		TextLayout display;
		String labelText = null;
		if (expandFlag == 0) {
			display = infoBox;
			messageBox.setString((String) null);
			labelText = mapModel.getRouteName();
			if (labelText == null) {
				labelText = StringTable.getString(194);
			}
		} else {
			display = alertBox;
			if (pin != null && pin.type > 7) {
				MapPin curr = pin;
				labelText = null;
				if (curr.action != null
						&& (curr.action.itemType == 13 || curr.action.itemType == 15)) {
					labelText = curr.action.getDisplayText(true);
				}
				// cancel earlier events
				EventPump.cancel(delayedTask);
				// remove pin title in 5 seconds
				EventPump.scheduleExisting(delayedTask, this, 5000);
			}
		}

		display.setString(labelText);
		if (labelText != null) {
			int nextWidth = width - 1 - 1;
			UiUtils.layoutBuffer(display, ServerConfig.smallFont, 1, nextWidth);
		}
	}

	/**
	 * Negative coordinates fall back to the cursor, then to the view centre. The model gets the
	 * offset from the point to the centre; for example, x 200 in a 240 px view gives -80. The
	 * cursor is recentred whatever the status: 1 hides it and shows the loading message, and -1
	 * shows the model error.
	 */
	private int searchRoute(int x, int y, boolean updateBounds, int speed) {
		int status;
		if (x < 0 || y < 0) {
			x = cursorX;
			y = cursorY;
		}
		if (x < 0 || y < 0) {
			x = this.viewWidth >> 1;
			y = this.viewHeight >> 1;
		}
		int tMoveX = (this.viewWidth >> 1) - x;
		int tMoveY = (this.viewHeight >> 1) - y;
		status = mapModel.startRouteFromPoint(speed, tMoveX, tMoveY);
		anchorX = cursorX = this.viewWidth >> 1;
		anchorY = cursorY = this.viewHeight >> 1;
		if (status == 1) {
			this.cursorVisible = false;
			showMessage(this, title, null, 0);
		} else if (status == -1) {
			mapModel.showError((String) null, 0);
		}
		return status;
	}

	/**
	 * Pans only when the cursor is at least 9 px from the anchor on an axis, asking the model to
	 * shift by the anchor minus the cursor. While loading, the cursor is mirrored across the
	 * anchor; for example, anchor 120 and cursor 0 give 240. Otherwise the cursor snaps back to
	 * the anchor.
	 */
	private int panToAnchor(boolean updateBounds) {
		int dX;
		int dY;
		int status = 0;
		dX = ((cursorX > anchorX) ? cursorX - anchorX : anchorX - cursorX);
		dY = ((cursorY > anchorY) ? cursorY - anchorY : anchorY - cursorY);
		if (dX >= 9 || dY >= 9) {
			int stepX = anchorX - cursorX;
			int stepY = anchorY - cursorY;
			this.cursorX = anchorX + stepX;
			this.cursorY = anchorY + stepY;
			status = mapModel.startRouteAt(7, stepX, stepY);
		}
		if (status == 1) {
			this.drawMarkers = false;
			cursorVisible = false;
			showMessage(this, title, null, 0);
		} else {
			this.cursorX = anchorX;
			this.cursorY = anchorY;
			if (status == -1) {
				mapModel.showError((String) null, 0);
			}
		}
		setRouteActive(false);
		return status;
	}

	/**
	 * Opens the zoom bar only when it is not already open, selecting the current level and
	 * recording it as lastIndex so that commitZoom can detect a change. Held '#' or '*' repeats up
	 * or down after 400 ms and then every 150 ms, unless the bar is already at that end.
	 */
	private void enterDetailMode(int logicalKey) {
		// check if this is a new request
		if (this.mode != 3) {
			// zoom control activated
			zoomBar.dirty = true;
			zoomBar.index = zoomBar.owner.getZoomLevel();
			zoomBar.lastIndex = zoomBar.index;

			this.mode = 3;
			onStateChangedHook();
			refresh();
			switch (logicalKey) {
			case '#':
				if (zoomBar.index > 0) {
					keyRepeater.configure(150, 1);
					keyRepeater.startRepeat(65536, 400, 150);
				}
				break;

			case '*':
				if (zoomBar.index < 13) {
					keyRepeater.configure(150, 1);
					keyRepeater.startRepeat(196608, 400, 150);
				}
				break;

			default:
				break;
			}
			// re-render the view
			requestRepaintView();
		}
	}

	/**
	 * Returns true and keeps repeating every 150 ms while the bar selection can move; returns
	 * false at either end.
	 */
	private boolean zoomStep(boolean forward) {
		boolean refreshCanvas = true;
		if (zoomBar.moveCursor(forward)) {
			requestRepaintView();
			// These codes are the same as the up and down direction codes handled by
			// adjust.
			int dir = forward ? 0x00010000 : 0x00030000;
			keyRepeater.startRepeat(dir, 150, 150);
		} else {
			refreshCanvas = false;
		}
		return refreshCanvas;

	}

	/**
	 * In zoom mode, arms the repeater with its own code at a 2 s delay and period.
	 */
	private void zoomReset() {
		if (mode == 3) {
			keyRepeater.startRepeat(327681, 2000, 2000);
		}
	}

	/**
	 * Returns to cursor mode and resets the bar cursor; does nothing outside zoom mode.
	 */
	protected final void exitDetailMode() {
		if (mode == 3) {
			zoomBar.resetCursor();
			mode = 1;
			onStateChangedHook();
			refresh();
			requestRepaintView();
		}
	}

	/**
	 * A changed level requests a new map at that level, centred on the position pin while
	 * following and otherwise on the cursor, through searchRoute's fallback. An unchanged level
	 * just closes the bar.
	 */
	protected final void commitZoom() {
		if (mode == 3) {
			int phX;
			int phY;
			if (zoomBar.lastIndex != zoomBar.index) {
				phX = -1;
				phY = -1;
				int tSpeed = zoomBar.index;
				if (routeActive) {
					// center on the current position marker
					phX = markers[3].x;
					phY = markers[3].y;
				}
				exitDetailMode();
				searchRoute(phX, phY, true, tSpeed);
			}
			// no change in selection, simply exit the zoom mode
			else {
				exitDetailMode();

			}
		}
	}

	/**
	 * Update the current position marker and follow it when route tracking
	 * is active.
	 */
	public final void updatePosition() {
		// Skipped while busy. A located value of -1, or 0 with a cache stamp older than 30 s,
		// stops following. When the pin leaves the inner 60% of the view, or located is -2, a new
		// map is requested once. Fast exits zoom out more; for example, 1500 ms doubles three
		// times before reaching 10 s, giving 3 levels.
		if (isBusy()) {
			return;
		}
		MapPin here = markers[3];
		int located = mapModel.locate(this.mapRenderer);
		if (routeActive
				&& (!Flags.debug || !Settings.highContrast || !AppSettings.hasCompass)) {
			if (located == 0
					&& System.currentTimeMillis()
							- ((GameController) controller).gameState.cacheMark.stamp > 30000L
					|| located == -1) {
				setRouteActive(false);
			} else if (!panPending) {
				if (firstPan) {
					firstPan = false;
				} else {
					int marginX = viewWidth * 20 / 100;
					int marginY = viewHeight * 20 / 100;
					// position left the inner area of the view
					if (here.x < marginX || here.x > viewWidth - marginX
							|| here.y < marginY
							|| here.y > viewHeight - marginY || located == -2) {
						long elapsed;
						if ((elapsed = System.currentTimeMillis() - lastPanTime) < 10000L) {
							// the sooner the position leaves the view, the
							// further to zoom out
							if (elapsed < 1L) {
								elapsed = 1L;
							}
							int zoomOut = 0;
							for (; elapsed < 10000L; elapsed <<= 1) {
								zoomOut++;
							}
							int zoomLevel = mapModel.getZoomLevel();
							// The target level is kept below 13; for example, level 5 plus 10
							// becomes 5 + 7 = 12.
							if (zoomOut + zoomLevel >= 13) {
								zoomOut = 13 - zoomLevel - 1;
							}
							this.owner.requestRedraw();
							searchRoute(here.x, here.y, true, zoomLevel
									+ zoomOut);
						} else {
							// After 10 s or more since the last load, the map is recentred on the
							// position without zooming.
							mapModel.startRouteFromGps();
						}
						panPending = true;
					}
				}
			}
		}
		if (located < 0) {
			if (here.state != 0) {
				requestRepaintView();
			}
			here.state = 0;
			return;
		}
		// area covered by the marker before and after the move
		int left;
		// The repaint box starts as the pin's old area, width plus 2 px and twice the height plus
		// 4 px, and grows to include the new area when the pin stays visible.
		int right = (left = here.x - (here.width >> 1) - 1) + here.width + 2;
		int top;
		int bottom = (top = here.y - here.height - 2) + (here.height << 1) + 4;
		here.x = (short) this.mapRenderer.resultX;
		here.y = (short) this.mapRenderer.resultY;
		// Tolerance is half of width plus height; for example, a 16 x 20 pin stays visible up to
		// 18 px beyond the canvas.
		int slack = here.width + here.height >> 1;
		if (here.x >= -slack && here.x <= width + slack && here.y >= -slack
				&& here.y <= height + slack) {
			here.state = located > 0 ? (byte) 1 : (byte) 2;
			int newLeft;
			if ((newLeft = here.x - (here.width >> 1) - 1) < left) {
				left = newLeft;
			}
			int newRight;
			if ((newRight = newLeft + (here.width + 2)) > right) {
				right = newRight;
			}
			int newTop;
			if ((newTop = here.y - here.height - 2) < top) {
				top = newTop;
			}
			int newBottom;
			if ((newBottom = newTop + ((here.height << 1) + 4)) > bottom) {
				bottom = newBottom;
			}
		} else {
			here.state = 0;
		}
		if (Flags.debug && Settings.highContrast && AppSettings.hasCompass) {
			here.state = 0;
			return;
		}
		if (right > left && bottom > top) {
			repaint(originX + left, originY + top, right - left, bottom
					- top);
		}
	}

	/**
	 * Recentres, then shows a pending model error for result -1 and skips the reload; in all other
	 * cases traffic is rebuilt when a route has just loaded, and the screen is notified.
	 */
	public final void onLoadFinished() {
		boolean loadMap;

		// reset cursor position
		resetView(1, true);

		loadMap = true;
		switch (mapModel.result) {
		case -1:
			// show any pending messages
			if (mapModel.getErrorText() != null) {
				mapModel.showError((String) null, 0);
				loadMap = false;
			}
		default:
			break;
		}

		// reload the map
		if (loadMap) {
			if (mapModel.routeLoaded) {
				loadTraffic();
				mapModel.routeLoaded = false;
			}
			// map has finished loading
			onMapLoaded(true);
		}

	}

	/**
	 * Builds one list-type pin per route segment record, in record order, which findMarkerAt also
	 * follows.
	 */
	private void loadTraffic() {
		this.trafficMarkers = null;
		AccountRecord[] trafficRecords = mapModel.getRouteSegments();
		int trafficCount = (trafficRecords == null) ? 0 : trafficRecords.length;
		if (trafficCount > 0) {
			this.trafficMarkers = new MapPin[trafficCount];
			for (int i = 0; i < trafficCount; ++i) {
				AccountRecord rcd = trafficRecords[i];
				Image cachedImage = rcd.getImage(true);
				trafficMarkers[i] = new MapPin(this, 99);
				trafficMarkers[i]
						.setImage(i, cachedImage, trafficRecords[i], false);
			}
		}
	}

	/**
	 * Cancels pending model work, recentres, stops following, notifies the screen and refreshes
	 * the controller.
	 */
	public final void onStateChanged(boolean cancelled) {
		mapModel.cancelPending();
		// reset cursor to default position
		resetView(1, true);
		setRouteActive(false);
		// reload map
		onMapLoaded(true);
		// refresh user screen
		controller.refresh();
	}

	/**
	 * Searches route markers, then traffic markers, then fixed pins other than types 3, 5 and 6,
	 * always with a 7 px tolerance; the first visible hit wins.
	 */
	private MapPin findMarkerAt(int x, int y, int wobbleX) {
		MapPin selectedPin = null;
		int i = 0;
		int count = 0;
		count = (routeMarkers == null) ? 0 : routeMarkers.length;
		for (i = 0; i < count; ++i) {
			MapPin pin = routeMarkers[i];
			if (pin.state != 0 && pin.containsPoint(x, y, 7)) {
				selectedPin = pin;
				break;
			}
		}
		if (selectedPin == null) {
			count = (trafficMarkers == null) ? 0 : trafficMarkers.length;
			for (i = 0; i < count; ++i) {
				MapPin pin = trafficMarkers[i];
				if (pin.state != 0 && pin.containsPoint(x, y, 7)) {
					selectedPin = pin;
					break;
				}
			}
		}
		if (selectedPin == null) {
			// try each significant marker
			for (i = 0; i < markers.length; ++i) {
				MapPin marker = markers[i];
				if (marker.state != 0 && marker.type != 3
						&& marker.type != 5 && marker.type != 6
						&& marker.containsPoint(x, y, 7)) {
					selectedPin = marker;
					break;
				}
			}
		}

		return selectedPin;
	}

	/**
	 * Clear the marker label and redraw the view.
	 * 
	 * @return always false
	 */
	public final boolean validate(int what) {
		updateLabel(null, 1);
		requestRepaintView();
		return false;
	}

	/**
	 * A repeated value does nothing. Switching on checks the fix; if it does not give flag 1, or
	 * the debug combination is set, the flag goes back to false. startRouteFromGps still runs
	 * once, and a status of 1 shows the loading message.
	 */
	protected final void setRouteActive(boolean routeActive) {
		// same state?
		if (this.routeActive == routeActive) {
			return;
		}
		this.routeActive = routeActive;
		if (this.routeActive) {
			int status;
			RecordState rd0 = new RecordState();
			((GameController) controller).gameState.fillWithin(rd0, 60);
			if (rd0.flags != 1 || Flags.debug && Settings.highContrast
					&& AppSettings.hasCompass) {
				this.routeActive = false;
			}
			if ((status = mapModel.startRouteFromGps()) == 1) {
				this.showMessage(this, this.title, null, -1);
			}
		}
	}
}
