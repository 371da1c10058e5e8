/*
 * Contract for a tile source that can be started and paused, given a HashCache listener and a
 * LayerTable screen, and asked to fetch data, place tiles into a grid and apply requests.
 */
package unnamed;

import java.util.Hashtable;

public interface TileStore {

  void start();

  void setListener(HashCache callback);

  boolean isReady();

  void setTile(LayerHeader tile);

  byte[] fetchData(Request req, String key, String value);

  boolean placeTile(byte[][] buffer, LayerHeader[] grid, LayerHeader tile, int x, int y, short z);

  boolean applyRequest(Request req, Hashtable params);

  void setScreen(LayerTable screen);

  void setPaused(boolean paused);
}
