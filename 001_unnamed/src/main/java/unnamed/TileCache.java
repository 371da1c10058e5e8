package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class TileCache
{
	private Hashtable cache;

	private ResourceCache2 listener;

	private LayerManager callback;
	
	private RenderCallback config;

	private static boolean enabled = true;

	private HexRange filter;

	private int [] minX;

	private int [] maxX;

	private int [] minY;

	private int [] maxY;
	
	private int [] tileRow;
	
	private int [] tileCol;

	private int [] bounds = null;

	private int [] limits = null;

	private LayerTable grid;

	private int [] tmpPoint = new int[2];

	private int [] tmpRange = new int[4];

	private int [] clipped = new int[4];

	private byte [] buffer = new byte[30];

	private BitBuffer writer = new BitBuffer(buffer);

	public TileCache(RenderCallback config, ResourceCache2 listener)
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

		minX = new int[this.grid.tileCount];
		maxX = new int[this.grid.tileCount];
		minY = new int[this.grid.tileCount];
		maxY = new int[this.grid.tileCount];
		tileRow = new int[this.grid.tileCount];
		tileCol = new int[this.grid.tileCount];

		bounds = new int[]{Integer.MIN_VALUE, Integer.MAX_VALUE,
						   Integer.MIN_VALUE, Integer.MAX_VALUE};
		
		int [] range = new int[4];
		this.grid.computeRange(new int[]{Integer.MIN_VALUE, Integer.MAX_VALUE,
										 -1073741824, 1073741823}, 0, this.grid.zoom, range);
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

	final void resetTile(int tile)
	{
		int layer = grid.layers[tile];
		for(Enumeration e = cache.elements(); e.hasMoreElements();)
		{
			Request r = (Request)e.nextElement();
			if(r.getLayerId() == layer)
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

	final void removeStaleTiles()
	{
		for(Enumeration e = cache.elements(); e.hasMoreElements();)
		{
			Request r = (Request)e.nextElement();
			if(config.checkLayer(r.getLayerId()))
			{
				int count = r.getCount();
				for(int i=0; i<count; i++)
				{
					if(r.isPending(i) == false &&
					   r.isLoaded(i) &&
					   r.isExpired(i) == false)
					{
						r.expire(i);
						int tile = grid.layerIndex(r.getLayerId());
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

	final void flushEntry(String key)
	{
		Request r = (Request)cache.get(key);
		if(r != null)
		{
			r.resetStates();
			if(callback != null) callback.notifyHeader(r.getLayerHeader());
			processEntry(r, false, false, true);
		}
	}

	final void invalidateTile(int tile)
	{
		int layer = grid.layers[tile];
		for(Enumeration e = cache.elements(); e.hasMoreElements();)
		{
			Request r = (Request)e.nextElement();
			if(r.getLayerId() == layer)
			{
				processEntry(r, true, true, false);
			}
		}
	}

	final boolean isVisible(LayerHeader lh)
	{
		if(maxX != null &&
		   Rect.isEmpty(lh.getKind()) == false && 
		   lh.isExcluded() == false)
		{
			int tile = grid.layerIndex(lh.getLayer());
			if(lh.getX() >= minX[tile] &&
			   lh.getX() <= maxX[tile] &&
			   lh.getY() >= minY[tile] &&
			   lh.getY() <= maxY[tile])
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

		int zoom = grid.zoom;
		// project the centre of the given range
		grid.project(grid.layerIndex(0), zoom, (r[2] + r[3]) / 2, (r[0] + r[1]) / 2, tmpPoint);
		int halfOffset = (grid.tileSize - 1) / 2;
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
					String key = nr.toKey(writer);
					String omKey = key + "OM";
					nr.setKey(omKey);					
					Request request = (Request)cache.get(omKey);
					if(request == null)
					{
						request = new Request(j, k, 0, zoom, nr, true);
						request.setLevels(1);
						request.setMaxLevels(1);
						cache.put(omKey, request);
					}
					if(request.needsLoad(0))
					{
						request.markLoading(0);
						nr = newKeyedRequest(0, 0, j, k, zoom, omKey, true, false);
						writer.clearData();
						key = nr.toKey(writer);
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

		for(int i=0; i<grid.tileCount; i++)
		{
			int layer = grid.layers[i];
			TileLayer layerInfo = grid.layerInfo[grid.layerIndex(layer)];
			boolean enabled = layerInfo.enabled ? 
				(layerInfo.useAlt ? layerInfo.altValue : layerInfo.value) :
				layerInfo.fallback;
			if(enabled == false ||
			   (layer == 1 && filter == null))
			{
				continue;
			}

			int zoom = grid.scale(i, tileRow);
			grid.computeRange(r, layer, zoom, tmpRange);
			int tileCol = grid.count(tileRow, zoom, layer);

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
							String key = nr.toKey(writer);
							nr.setKey(key);					
							Request request = (Request)cache.get(key);
							if(request == null)
							{
								int oc = grid.getLevel(i, zoom);
								int ic = grid.getLevel(i, zoom);
								int count1 = grid.count(oc, zoom, layer);
								int count2 = grid.count(ic, zoom, layer);
								request = new Request(j, k, layer, zoom, nr);
								request.setMaxLevels(Math.max(count1, count2));
								request.setLevels(tileCol);
								cache.put(key, request);
								if(request.needsLoad(x))
								{
									request.markLoading(x);
									nr = newKeyedRequest(layer, x, j, k, zoom, key, false, false);
									writer.clearData();
									String subKey = nr.toKey(writer);
									request.setPartKey(subKey, x);
									listener.requestEntry(subKey, nr, request);
								}
								if(entryIsLowPriority && request.needsRetry(x))
								{
									request.markRetrying(x);
									nr = newKeyedRequest(layer, x, j, k, zoom, key, false, true);
									writer.clearData();
									String subKey = nr.toKey(writer);
									listener.requestEntry(subKey, nr, request);
								}
							}
							else
							{
								request.setLevels(tileCol);
								if(request.isMarked() == false)
								{
									processEntry(request, false, false, false);
								}
							}
						}
					}
				}
				removeMismatched(layer, zoom, tmpRange, false);
				listener.flush();
			}
		}
		return;
	}

	final void processEntry(Request entry, boolean isRetry, boolean wasInvalidated, boolean isRemoved)
	{
		boolean needsUpdate = false;
		int count = entry.getCount();
		for(int i=0; i<count; i++)
		{
			if(isRetry)
			{
				int layer = entry.getLayerId();
				TileLayer layerInfo = grid.layerInfo[grid.layerIndex(layer)];
				if(layerInfo.dirty || wasInvalidated)
				{
					needsUpdate = entry.needsRetry(i);
				}
			}
			else
			{
				needsUpdate = entry.needsLoad(i);
			}
			if(needsUpdate)
			{
				if(isRetry)
				{
					entry.markRetrying(i);
				}
				else
				{
					entry.markLoading(i);
				}
				LayerHeader nr = newKeyedRequest(entry.getLayerId(), i, 
												 entry.getMinX(), entry.getMinY(), 
												 entry.getZoom(), entry.getKey(), 
												 false, isRetry);
				writer.clearData();
				String key = nr.toKey(writer);
				if(isRemoved)
				{
					listener.removeKey(key);
				}
				if(isRetry == false)
				{
					entry.setPartKey(key, i);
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
			if(r.isRemote() == remote && r.getLayerId() == layer)
			{
				 if(r.getZoom() != zoom ||
				    r.getMinX() < range[0] || r.getMinX() > range[1] ||
				    r.getMinY() < range[2] || r.getMinY() > range[3])
				 {
					 discardEntry(r);
				 }
			}
		}
	}

	private void discardEntry(Request r)
	{
		if(r.getCachedCount() > 0)
		{
			listener.getLoader().release(r.getBlocks(),
										 r.getSizes(),
										 r.getLayerHeader(), 
										 r.getPartKeys(),
										 r.getCachedCount(), 
										 (short)r.getSeq());
			r.clear();
		}
		if(r.isRemote())
		{
			cache.remove(r.getLayerHeader().getKey());
		}
		else
		{
			cache.remove(r.getKey());
		}
		listener.getLoader().remove(r, cache);
		if(callback != null)
		{
			if(r.isRemote() == false)
			{
				callback.notifyHeader(r.getLayerHeader());
			}
			else
			{
				callback.notifyKey(r.getLayerHeader().getKey());
			}
		}
	}

	private LayerHeader newSimpleRequest(int x, int y, int layer, int zoom)
	{
		LayerHeader nr = new LayerHeader();
		nr.init(grid.gridId, enabled, layer, 1, 0, 1, x, y, zoom, filter, "");
		return nr;
	}

	private LayerHeader newKeyedRequest(int layer, int idx, int x, int y, 
										int zoom, String key, boolean remote, boolean retry)
	{
		LayerHeader nr = new LayerHeader();
		nr.init(grid.gridId, enabled, layer, retry ? 0 : 1, idx, retry ? config.getRevision() : 1, x, y, 
				zoom, filter, key, remote);
		return nr;
	}
}
