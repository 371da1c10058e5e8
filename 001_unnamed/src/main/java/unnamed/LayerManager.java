package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/*
 * The set of map tiles the map view draws. The tile worker (RenderCallback) reports decoded tiles
 * and the map format description (TMFD) in use; the tile cache reports tiles it dropped. Tiles
 * are kept by key and listed per TMFD layer in the layers' order, which is the drawing order.
 * Tiles that arrived since the last flush are also listed in getItems, for a quick redraw while
 * the map is being panned.
 */
public final class LayerManager {

    private final MapView view;
    private final ScreenMetrics metrics;
    private MapViewEngine state;
    private LayerTable group;
    private final Hashtable tiles = new Hashtable();
    private Vector[] layers = new Vector[0];
    private int[] layerIds = new int[0];
    private final Vector items = new Vector();
    private boolean changed;
    private boolean visible = true;

    public LayerManager(MapView view, ScreenMetrics metrics) {
        this.view = view;
        this.metrics = metrics;
    }

    public final void attach(MapViewEngine state) {
        this.state = state;
    }

    /* A new map format description: the layer list is rebuilt and all tiles are dropped. */
    public final synchronized void onGroupChanged(LayerTable group) {
        this.group = group;
        if (this.state != null) {
            this.state.tileSource = group;
        }
        int count = group.levelIds == null ? 0 : group.levelIds.length;
        this.layerIds = new int[count];
        this.layers = new Vector[count];
        for (int i = 0; i < count; i++) {
            this.layerIds[i] = group.levelIds[i];
            this.layers[i] = new Vector();
        }
        this.tiles.clear();
        this.items.removeAllElements();
        this.changed = true;
        this.view.update();
    }

    /* A tile that came as one part. */
    public final void onTileReceived(LayerDecoder tile) {
        this.put(new LayerDecoder[] { tile });
    }

    /* A part of a sub-layer (overlay) tile; it is shown with the tiles of its layer. */
    public final void onSubLayerTileReceived(LayerDecoder tile) {
        this.put(new LayerDecoder[] { tile });
    }

    /* All parts of a tile are ready: they replace what was shown for it (names join its features). */
    public final void onTilesChanged(LayerDecoder[] parts) {
        this.put(parts);
    }

    public final void onTileHidden(LayerHeader header) {
        this.remove(keyOf(header));
    }

    /* The tile cache dropped the request behind a tile. */
    public final void notifyHeader(LayerHeader header) {
        this.remove(keyOf(header));
    }

    public final void notifyKey(String key) {
        this.remove(key);
    }

    private static String keyOf(LayerHeader header) {
        String label = header.getLabel();
        return label == null || label.length() == 0 ? header.getEncoded() : label;
    }

    private synchronized void put(LayerDecoder[] parts) {
        LayerDecoder first = null;
        for (int i = 0; i < parts.length && first == null; i++) {
            first = parts[i];
        }
        if (first == null || first.layerHeader == null || this.group == null) {
            return;
        }
        LayerHeader header = first.layerHeader;
        int layerId = header.getRouteType();
        int index = this.group.indexOfLevel(layerId);
        if (index < 0 || index >= this.layers.length) {
            return;
        }
        String key = keyOf(header);
        Tile old = (Tile) this.tiles.get(key);
        // the names (string parts) of a tile whose features are shown join it
        boolean join = old != null && old.kind != 0 && header.getKind() == 0;
        Tile tile = join ? old : new Tile(key, layerId, index, header.getKind());
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != null) {
                tile.addPart(parts[i]);
            }
        }
        if (join) {
            this.changed = true;
            this.view.update();
            return;
        }
        old = (Tile) this.tiles.put(key, tile);
        if (old != null) {
            this.layers[old.layerIndex].removeElement(old);
            this.items.removeElement(old);
        }
        this.layers[index].addElement(tile);
        this.items.addElement(tile);
        this.changed = true;
        this.view.update();
    }

    private synchronized void remove(String key) {
        Tile old = (Tile) this.tiles.remove(key);
        if (old != null) {
            this.layers[old.layerIndex].removeElement(old);
            this.items.removeElement(old);
            this.changed = true;
        }
    }

    /* True while a map format is loaded: the map, standing still, looks up the label under its cursor. */
    public final boolean needsRefresh() {
        return this.group != null;
    }

    /*
     * Called before drawing with the view's scale and bounds; true when the tile set changed
     * since the previous call, so the map has to be redrawn.
     */
    public final synchronized boolean refresh(int scale, int[] bounds) {
        boolean result = this.changed;
        this.changed = false;
        return result;
    }

    /* Forgets which tiles are new. */
    public final synchronized void flush() {
        this.items.removeAllElements();
    }

    public final Vector[] getLayers() {
        return this.layers;
    }

    public final Vector getItems() {
        return this.items;
    }

    public final int getLayerId(int layer) {
        return this.layerIds[layer];
    }

    /* The copyright notice of the map data, shown at the bottom of the map. */
    public final String formatLabel(Bounds bounds, int color, int width) {
        if (this.group == null) {
            return "";
        }
        return this.group.copyright;
    }

    /* Tile labels are drawn while the map is shown and stands still. */
    public final boolean shouldDraw(boolean moved, boolean panning) {
        return this.visible && !moved && !panning;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /* Drops all tiles; the tile cache forgets them too, so they are requested again as the map needs them. */
    public final synchronized void reset() {
        this.view.drawer.requestAllPages();
        this.tiles.clear();
        this.items.removeAllElements();
        for (int i = 0; i < this.layers.length; i++) {
            this.layers[i].removeAllElements();
        }
        this.changed = true;
    }

    public final synchronized void release() {
        this.reset();
        this.group = null;
        this.layers = new Vector[0];
        this.layerIds = new int[0];
    }
}
