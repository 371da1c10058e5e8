/*
 * Holds a titled list of items and, statically, the registry of all containers. initRegistry
 * builds that registry once from a Collector fed by FavoriteList and, when available, by landmark
 * stores. Subclasses supply render.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public abstract class Container {
	protected final Vector items;
	public final String title;
	public final boolean editable;

    /**
     * The list in use while none is chosen: it holds no items, so it adds no hits either.
     */
    public static final Container EMPTY = new Container(new Vector(), "", false) {
        public void render(final Catalog catalog) {
        }
    };

    public static Container[] registry;
    public static Container current;
    public static boolean changed;


    protected Container(Vector items, String title, boolean collapsible) {
        this.items       = items;
        this.title       = title;
        this.editable = collapsible;
    }


    public final Enumeration elements() {
        return items.elements();
    }

    public final Locatable getItem(int i) {
        return (Locatable) items.elementAt(i);
    }


	public final boolean isAvailable() {
		return !items.isEmpty();
	}

    public final int size() {
    	return items.size();
	}

    /**
     * Compares the trimmed title case-insensitively with each item's title. Every item must be a
     * FavoriteEntry or the cast throws.
     */
    public boolean containsItem(String title) {
    	title = title.trim();
        for (Enumeration e = items.elements(); e.hasMoreElements(); ) {
        	FavoriteEntry item = (FavoriteEntry) e.nextElement();
            if (title.equalsIgnoreCase(item.title)) {
            	return true;
            }
        }
        return false;
    }


    public static void initRegistry() {
    	// The registry is built only once; later calls keep the existing array.
    	if(registry != null) return;
    	
    	final Collector collector = new Collector();

	    collector.add(FavoriteList.getInstance());    	

    	// Catching NoClassDefFoundError lets the registry still be built from what the collector
    	// already holds when the landmark classes are absent.
    	try {
	    	LandmarkRepository.collectStores(collector);
    	} catch (NoClassDefFoundError err) {
    		// landmark support is optional
    	}

	    registry = new Container[collector.size];
	    collector.toArray(registry);
    }

    public abstract void render(final Catalog catalog);
}
