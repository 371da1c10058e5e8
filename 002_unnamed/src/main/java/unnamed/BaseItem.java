package unnamed;

/**
 * Base for items with a level and an owning controller.
 */
public abstract class BaseItem {
    public int level;
    public AppController owner;

    public BaseItem(int level, AppController owner) {
        this.level = level;
        this.owner = owner;
    }

    /**
     * Does nothing by default; subclasses override it for per-tick work.
     */
    public void onTick() {}
}
