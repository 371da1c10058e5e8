/*
 * Keeps tile requests in a table keyed by encoded request strings and sends load and display
 * requests through the TileLoader. setGrid must run first, because it sizes the per-level arrays
 * that let loadTiles skip unchanged ranges. updateView handles the level-0 sub-layer cells around
 * the view centre, and loadTiles handles each enabled level. Both discard entries left outside the
 * new range through discardEntry, which returns tile data to the loader and notifies the
 * LayerManager. processEntry re-sends requests for an existing entry on the load, flush and
 * invalidate paths.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class TileCache
{
	private Hashtable cache;

	private TileLoader listener;

	private LayerManager callback;
	
	private RenderCallback config;

	/**
	 * Passed to each new LayerHeader. The local of the same name in loadTiles shadows it and
	 * leaves it unchanged.
	 */
	private static boolean enabled = true;

	private HexRange filter;

	/**
	 * minX through tileCol hold, for each grid level, the last range, zoom and tile count seen by
	 * loadTiles. Setting them to empty values forces the next call to reload that level.
	 */
	private int [] minX;

	private int [] maxX;

	private int [] minY;

	private int [] maxY;
	
	private int [] tileRow;
	
	private int [] tileCol;

	/**
	 * Last clipped level-0 cell range used by updateView. While it is null, checkBounds reports
	 * the range as unchanged.
	 */
	private int [] bounds = null;

	private int [] limits = null;

	private LayerTable grid;

	private int [] tmpPoint = new int[2];

	private int [] tmpRange = new int[4];

	private int [] clipped = new int[4];

	/**
	 * Shared encode buffer; every encode in this class is preceded by clearData, so a key carries
	 * no bytes from an earlier request.
	 */
	private byte [] buffer = new byte[30];

	private BitBuffer writer = new BitBuffer(buffer);

	public TileCache(RenderCallback config, TileLoader listener)
	{
		this.config = config;
		this.listener = listener;
		cache = new Hashtable();
	}

	final void setCallback(LayerManager callback)
	{
		this.callback = callback;
	}

	final Request getEntry(String key)
	{
		return (Request)cache.get(key);
	}

	final void removeKey(String key)
	{
		cache.remove(key);
	}

	final void setGrid(LayerTable grid)
	{
		this.grid = grid;

		minX = new int[this.grid.levelCount];
		maxX = new int[this.grid.levelCount];
		minY = new int[this.grid.levelCount];
		maxY = new int[this.grid.levelCount];
		tileRow = new int[this.grid.levelCount];
		tileCol = new int[this.grid.levelCount];

		// Starts as the full int range rather than null, so checkBounds actually compares and
		// stores.
		bounds = new int[]{Integer.MIN_VALUE, Integer.MAX_VALUE,
						   Integer.MIN_VALUE, Integer.MAX_VALUE};
		
		int [] range = new int[4];
		// Converts a fixed coordinate range from level 0 to maxLevel; the result becomes the cell
		// limits that updateView clamps to.
		this.grid.convert(new int[]{Integer.MIN_VALUE, Integer.MAX_VALUE,
										 -1073741824, 1073741823}, 0, this.grid.maxLevel, range);
		limits = new int[]{range[0], range[1], range[2], range[3]};
	}

	final void setFilter(String tileFilter)
	{
		filter = null;
		if(tileFilter != null)
		{
			filter = new HexRange(tileFilter);
		}
	}

	/**
	 * Discards every entry on the level's layer and clears that level's stored range. It also sets
	 * bounds to MAX_VALUE, so the next loadTiles and updateView calls see a changed range.
	 */
	final void resetTile(int tile)
	{
		int layer = grid.levelIds[tile];
		for(Enumeration e = cache.elements(); e.hasMoreElements();)
		{
			Request r = (Request)e.nextElement();
			if(r.getWidth() == layer)
			{
				discardEntry(r);
			}
		}

		minX[tile] = Integer.MAX_VALUE;
		maxX[tile] = Integer.MIN_VALUE;
		minY[tile] = Integer.MAX_VALUE;
		maxY[tile] = Integer.MIN_VALUE;
		tileRow[tile] = -1;
		tileCol[tile] = -1;
		bounds[0] = Integer.MAX_VALUE;
		bounds[1] = Integer.MAX_VALUE;
		bounds[2] = Integer.MAX_VALUE;
		bounds[3] = Integer.MAX_VALUE;
	}

	/**
	 * For entries whose layer the RenderCallback reports as available, each tile that is loaded,
	 * not pending and without error is marked as errored. That level's stored range is then
	 * cleared so the next loadTiles revisits it.
	 */
	final void removeStaleTiles()
	{
		for(Enumeration e = cache.elements(); e.hasMoreElements();)
		{
			Request r = (Request)e.nextElement();
			if(config.isAvailable(r.getWidth()))
			{
				int count = r.getCount();
				for(int i=0; i<count; i++)
				{
					if(r.isPending(i) == false &&
					   r.isLoaded(i) &&
					   r.hasError(i) == false)
					{
						r.markError(i);
						int tile = grid.indexOfLevel(r.getWidth());
						minX[tile] = Integer.MAX_VALUE;
						maxX[tile] = Integer.MIN_VALUE;
						minY[tile] = Integer.MAX_VALUE;
						maxY[tile] = Integer.MIN_VALUE;
						tileRow[tile] = -1;
						tileCol[tile] = -1;
					}
				}
			}
		}
	}

	/**
	 * Resets a known entry, reports its header to the callback, then re-sends its loads with
	 * isRemoved set so each key is also logged. Unknown keys are ignored.
	 */
	final void flushEntry(String key)
	{
		Request r = (Request)cache.get(key);
		if(r != null)
		{
			r.reset();
			if(callback != null) callback.notifyHeader(r.getSource());
			processEntry(r, false, false, true);
		}
	}

	/**
	 * Re-sends display requests for each entry on the level's layer. wasInvalidated makes
	 * processEntry do this even when the layer's ItemState is not enabled.
	 */
	final void invalidateTile(int tile)
	{
		int layer = grid.levelIds[tile];
		for(Enumeration e = cache.elements(); e.hasMoreElements();)
		{
			Request r = (Request)e.nextElement();
			if(r.getWidth() == layer)
			{
				processEntry(r, true, true, false);
			}
		}
	}

	/**
	 * Only kind-1 headers that are not yet valid are tested; they are visible when dx and dy fall
	 * inside their level's stored range. Before setGrid, and for every other header, the result is
	 * true.
	 */
	final boolean isVisible(LayerHeader lh)
	{
		if(maxX != null &&
		   lh.getKind() == 1 && 
		   lh.isValid() == false)
		{
			int tile = grid.indexOfLevel(lh.getRouteType());
			if(lh.getDx() >= minX[tile] &&
			   lh.getDx() <= maxX[tile] &&
			   lh.getDy() >= minY[tile] &&
			   lh.getDy() <= maxY[tile])
			{
				return true;
			}
			return false;
		}
		return true;
	}

	final void updateView(int [] r)
	{
		if(r == null) return;

		boolean cached = false;

		int zoom = grid.maxLevel;
		// project the centre of the given range
		grid.computeTile(grid.indexOfLevel(0), zoom, (int)(((long)r[2] + r[3]) / 2), (int)(((long)r[0] + r[1]) / 2), tmpPoint);
		// Covers detailLevel cells around the centre. For example, detailLevel 5 gives halfOffset
		// 2, so centre (10, 20) becomes 8..12 by 18..22 before clamping.
		int halfOffset = (grid.detailLevel - 1) / 2;
		int [] v = clipped;
		v[0] = tmpPoint[0] - halfOffset < limits[0] ? limits[0] : tmpPoint[0] - halfOffset;
		v[1] = tmpPoint[0] + halfOffset > limits[1] ? limits[1] : tmpPoint[0] + halfOffset;
		v[2] = tmpPoint[1] - halfOffset < limits[2] ? limits[2] : tmpPoint[1] - halfOffset;
		v[3] = tmpPoint[1] + halfOffset > limits[3] ? limits[3] : tmpPoint[1] + halfOffset;

		cached = checkBounds(v);
		if(cached == false)
		{
			removeMismatched(0, zoom, clipped, true);

			for(int j=bounds[0]; j<=bounds[1]; j++)
			{
				for(int k=bounds[2]; k<=bounds[3]; k++)
				{
					LayerHeader nr = newSimpleRequest(j, k, 0, zoom);
					writer.clearData();
					String key = nr.encode(writer);
					String omKey = key + "OM";
					nr.setLabel(omKey);					
					Request request = (Request)cache.get(omKey);
					if(request == null)
					{
						request = new Request(j, k, 0, zoom, nr, true);
						request.setCount(1);
						request.allocateTiles(1);
						cache.put(omKey, request);
					}
					if(request.isPendingLoad(0))
					{
						request.markPending(0);
						nr = newKeyedRequest(0, 0, j, k, zoom, omKey, true, false);
						writer.clearData();
						key = nr.encode(writer);
						listener.requestEntry(key, nr, request);
					}
				}
			}
		}
	}

	final void loadTiles(int [] r, int tileRow, boolean entryIsLowPriority)
	{
		if(r == null || tileRow == -1) return;

		boolean cached = false;

		for(int i=0; i<grid.levelCount; i++)
		{
			int layer = grid.levelIds[i];
			ItemState layerInfo = grid.mapObjects[grid.indexOfLevel(layer)];
			// A level counts as enabled by visible unless pressed is set. When pressed, expanded
			// selects hidden, and otherwise focused is used. Layer 1 also needs a tile filter.
			boolean enabled = layerInfo.pressed ? 
				(layerInfo.expanded ? layerInfo.hidden : layerInfo.focused) :
				layerInfo.visible;
			if(enabled == false ||
			   (layer == 1 && filter == null))
			{
				continue;
			}

			// Zoom and range are derived per level from tileRow, and tileCol is the tile count
			// used for each cell. checkBounds skips the level when all of these match the last
			// call.
			int zoom = grid.findLevel(i, tileRow);
			grid.convert(r, layer, zoom, tmpRange);
			int tileCol = grid.getTileFlags(tileRow, zoom, layer);

			cached = checkBounds(i, tileCol, zoom, tmpRange);
			if(cached == false)
			{
				for(int x=0; x<tileCol; x++)
				{
					for(int j=tmpRange[0]; j<=tmpRange[1]; j++)
					{
						for(int k=tmpRange[2]; k<=tmpRange[3]; k++)
						{
							LayerHeader nr = newSimpleRequest(j, k, layer, zoom);
							writer.clearData();
							String key = nr.encode(writer);
							nr.setLabel(key);					
							// The key does not depend on x, so only the first index can create an
							// entry. Later indices find it and go through processEntry while it is
							// incomplete.
							Request request = (Request)cache.get(key);
							if(request == null)
							{
								int oc = grid.getValue(i, zoom);
								int ic = grid.getValue(i, zoom);
								int count1 = grid.getTileFlags(oc, zoom, layer);
								int count2 = grid.getTileFlags(ic, zoom, layer);
								request = new Request(j, k, layer, zoom, nr);
								request.allocateTiles(Math.max(count1, count2));
								request.setCount(tileCol);
								cache.put(key, request);
								if(request.isPendingLoad(x))
								{
									request.markPending(x);
									nr = newKeyedRequest(layer, x, j, k, zoom, key, false, false);
									writer.clearData();
									String subKey = nr.encode(writer);
									request.setParam(subKey, x);
									listener.requestEntry(subKey, nr, request);
								}
								if(entryIsLowPriority && request.isPendingDisplay(x))
								{
									request.markDisplayed(x);
									nr = newKeyedRequest(layer, x, j, k, zoom, key, false, true);
									writer.clearData();
									String subKey = nr.encode(writer);
									listener.requestEntry(subKey, nr, request);
								}
							}
							else
							{
								request.setCount(tileCol);
								if(request.isComplete() == false)
								{
									processEntry(request, false, false, false);
								}
							}
						}
					}
				}
				// After the walk, entries of this layer at another zoom or outside the range are
				// discarded, and then the listener is flushed.
				removeMismatched(layer, zoom, tmpRange, false);
				listener.flush();
			}
		}
		return;
	}

	/**
	 * For each tile index, a retry sends a display request when the tile is pending display and
	 * the layer is enabled or was invalidated. Otherwise, a load request is sent when the tile is
	 * pending load. Load keys are stored on the entry with setParam, while retry keys are not.
	 */
	final void processEntry(Request entry, boolean isRetry, boolean wasInvalidated, boolean isRemoved)
	{
		boolean needsUpdate = false;
		int count = entry.getCount();
		for(int i=0; i<count; i++)
		{
			if(isRetry)
			{
				int layer = entry.getWidth();
				ItemState layerInfo = grid.mapObjects[grid.indexOfLevel(layer)];
				if(layerInfo.enabled || wasInvalidated)
				{
					needsUpdate = entry.isPendingDisplay(i);
				}
			}
			else
			{
				needsUpdate = entry.isPendingLoad(i);
			}
			if(needsUpdate)
			{
				if(isRetry)
				{
					entry.markDisplayed(i);
				}
				else
				{
					entry.markPending(i);
				}
				LayerHeader nr = newKeyedRequest(entry.getWidth(), i, 
												 entry.getColumn(), entry.getRow(), 
												 entry.getHeight(), entry.getKey(), 
												 false, isRetry);
				writer.clearData();
				String key = nr.encode(writer);
				if(isRemoved)
				{
					listener.logMessage(key);
				}
				if(isRetry == false)
				{
					entry.setParam(key, i);
				}
				listener.requestEntry(key, nr, entry);
			}
		}
	}

	// Returns true when the range is unchanged; otherwise stores it.
	private boolean checkBounds(int [] r)
	{
		boolean cached = (bounds == null ||
						  (bounds[0] == r[0] && bounds[1] == r[1] &&
						   bounds[2] == r[2] && bounds[3] == r[3]));
		if(cached == false)
		{
			bounds[0] = r[0];
			bounds[1] = r[1];
			bounds[2] = r[2];
			bounds[3] = r[3];
		}
		return cached;
	}

	// Returns true when range, zoom and count of the tile are unchanged; otherwise stores them.
	private boolean checkBounds(int index, int count, int zoom, int [] r)
	{
		boolean cached = (minX[index] == r[0] && maxX[index] == r[1] &&
						  minY[index] == r[2] && maxY[index] == r[3] &&
						  tileRow[index] == zoom && tileCol[index] == count);
		if(cached == false)
		{
			minX[index] = r[0];
			maxX[index] = r[1];
			minY[index] = r[2];
			maxY[index] = r[3];
			tileRow[index] = zoom;
			tileCol[index] = count;
		}
		return cached;
	}

	private void removeMismatched(int layer, int zoom, int [] range, boolean remote)
	{
		for(Enumeration e = cache.elements(); e.hasMoreElements();)
		{
			Request r = (Request)e.nextElement();
			// The remote flag keeps sub-layer and normal entries apart. A matching entry is
			// dropped when its zoom differs or its column and row fall outside the range.
			if(r.isSubLayer() == remote && r.getWidth() == layer)
			{
				 if(r.getHeight() != zoom ||
				    r.getColumn() < range[0] || r.getColumn() > range[1] ||
				    r.getRow() < range[2] || r.getRow() > range[3])
				 {
					 discardEntry(r);
				 }
			}
		}
	}

	/**
	 * Hands any tile data back to the loader before clearing it, then removes the entry under the
	 * key it was stored with: its header label for sub-layer entries, its key otherwise. The
	 * loader then applies the request against the table, and the callback is notified by header or
	 * by label.
	 */
	private void discardEntry(Request r)
	{
		if(r.getDataCount() > 0)
		{
			listener.getLoader().placeTile(r.getData(),
										 r.getDataSources(),
										 r.getSource(), 
										 r.getTotalBytes(),
										 r.getDataCount(), 
										 (short)r.getIndex());
			r.clearTiles();
		}
		if(r.isSubLayer())
		{
			cache.remove(r.getSource().getLabel());
		}
		else
		{
			cache.remove(r.getKey());
		}
		listener.getLoader().applyRequest(r, cache);
		if(callback != null)
		{
			if(r.isSubLayer() == false)
			{
				callback.notifyHeader(r.getSource());
			}
			else
			{
				callback.notifyKey(r.getSource().getLabel());
			}
		}
	}

	private LayerHeader newSimpleRequest(int x, int y, int layer, int zoom)
	{
		LayerHeader nr = new LayerHeader();
		nr.setParams(grid.anyIndex, enabled, layer, 1, 0, 1, x, y, zoom, filter, "");
		return nr;
	}

	private LayerHeader newKeyedRequest(int layer, int idx, int x, int y, 
										int zoom, String key, boolean remote, boolean retry)
	{
		LayerHeader nr = new LayerHeader();
		// Retry requests carry 0 and the RenderCallback's priority, while load requests carry 1
		// and 1.
		nr.setParamsFull(grid.anyIndex, enabled, layer, retry ? 0 : 1, idx, retry ? config.getPriority() : 1, x, y, 
				zoom, filter, key, remote);
		return nr;
	}
}
