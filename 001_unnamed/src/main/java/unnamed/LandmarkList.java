/*
 * Container of landmarks read from a device landmark store. On construction it copies each
 * landmark with valid coordinates into its item list and registers it with the engine wrapper.
 * render then searches these items for the current query. It matches the catalog's title and name
 * and the key of the selected region against each landmark's name and description. Matches are
 * flagged and stored back into the catalog.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.location.Landmark;
import javax.microedition.location.LandmarkStore;

public final class LandmarkList extends Container {
    private NavigationController app;
    private AppState landmarkDb;

    /**
     * Each wrapped landmark points back to this list through its attachment. Entries with invalid
     * coordinates are dropped and are not registered with the engine. A null enumeration gives an
     * empty list.
     */
    LandmarkList(String name, LandmarkStore store) throws IOException {
        super(new Vector(), name, true);
        Enumeration src = store.getLandmarks();
        app = NavigationController.getInstance();
        landmarkDb = app.getEngineWrapper();
        if (src != null) {
            while (src.hasMoreElements()) {
                Landmark landmark = (Landmark) src.nextElement();
                LandmarkEntry landmarkObj = new LandmarkEntry(landmark);
                landmarkObj.attachment = this;
                if (landmarkObj.isValidCoordinates()) {
                    items.addElement(landmarkObj);
                    landmarkDb.addLandmark(landmarkObj);
                }
            }
        }
        System.out.println("LocationStore '" + name + "' read with " + items.size() + " landmarks");
    }

    /**
     * The match is a case-insensitive substring test. Each of the three search terms is tried
     * against both the name and the description. Empty or null terms and fields are skipped,
     * because otherwise indexOf("") would match every entry. Example: title "Park" and entry name
     * "City Parking" become "park" and "city parking". indexOf returns 5, so the entry matches.
     */
    public final void render(Catalog catalog) {
        String s = catalog.title;
        String s1 = catalog.name;
        if (s != null) {
            s = s.toLowerCase();
        } else {
            s = "";
        }
        boolean flag = !"".equals(s);
        if (s1 != null) {
            s1 = s1.toLowerCase();
        } else {
            s1 = "";
        }
        boolean flag1 = !"".equals(s1);
        ImageCache region = NavigationController.getInstance().getSelectedRegion();
        String key;
        if (region != null) {
            key = region.getKey();
        } else {
            key = "";
        }
        if (key != null) {
            key = key.toLowerCase();
        } else {
            key = "";
        }
        boolean flag2 = !"".equals(key);
        Vector results = new Vector();
        for (Enumeration key1 = items.elements(); key1.hasMoreElements(); ) {
            LandmarkEntry entry = (LandmarkEntry) key1.nextElement();
            String name = entry.getName();
            if (name != null) {
                name = name.toLowerCase();
            } else {
                name = "";
            }
            boolean flag4 = !"".equals(name);
            String description = entry.getDescription();
            if (description != null) {
                description = description.toLowerCase();
            } else {
                description = "";
            }
            boolean flag5 = !"".equals(description);
            if (flag4 && flag && name.indexOf(s) >= 0 || flag4 && flag1 && name.indexOf(s1) >= 0 || flag4 && flag2 && name.indexOf(key) >= 0 || flag5 && flag && description.indexOf(s) >= 0 || flag5 && flag1 && description.indexOf(s1) >= 0 || flag5 && flag2 && description.indexOf(key) >= 0) {
                // Flag bit 2 is set on each matching entry. The entry object itself is shared
                // between the list and the results.
                entry.addFlags(2);
                results.addElement(entry);
            }
        }

        // The catalog is only written when at least one entry matched. It goes into the layout
        // slot with id 100, and the result count is given for both size arguments.
        if (results.size() > 0) {
            catalog.store(catalog.layout.indexOfId(100), results.size(), results.size(), 0, results, null, null);
        }
    }
}
