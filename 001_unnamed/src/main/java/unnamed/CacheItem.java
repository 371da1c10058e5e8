/*
 * Tree node with a parent link, child insertion, size and name.
 */
package unnamed;

public interface CacheItem {

    public CacheItem getParent();

    public void addChild(CacheItem child);

    public int getWidth();

    public int getHeight();

    public String getName();
}
