package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.location.AddressInfo;
import javax.microedition.location.Landmark;
import javax.microedition.location.LandmarkException;
import javax.microedition.location.LandmarkStore;

/**
 * Access to the phone's JSR-179 landmark stores: reads every store into a LandmarkList for the
 * Container registry, turns an AddressInfo into the attribute rows of a place, and finds and
 * deletes landmarks of a store (LandmarkSaver adds the writing side).
 */
abstract class LandmarkRepository {

    /** AddressInfo fields in display order, with their row label and row type. */
    private static final int[] FIELDS = {
        AddressInfo.BUILDING_NAME, AddressInfo.STREET, AddressInfo.EXTENSION, AddressInfo.POSTAL_CODE,
        AddressInfo.CITY, AddressInfo.DISTRICT, AddressInfo.COUNTY, AddressInfo.STATE,
        AddressInfo.COUNTRY, AddressInfo.PHONE_NUMBER, AddressInfo.URL
    };
    private static final String[] LABELS = {
        "Building", "Street", "Number", "Postal code",
        "City", "District", "County", "State",
        "Country", "Phone", "URL"
    };
    private static final String[] TYPES = {
        "building_name", "street", "extension", "postal_code",
        "city", "district", "county", "state",
        "country", "phone_number", "url"
    };

    /**
     * Adds one LandmarkList per landmark store of the phone to the collector: the default store
     * first, then the named stores. A store that cannot be read is left out.
     */
    static void collectStores(Collector collector) {
        addStore(collector, StringTable.get((short) 430), LandmarkStore.getInstance(null));
        String[] names = null;
        try {
            names = LandmarkStore.listLandmarkStores();
        } catch (IOException e) {
        } catch (SecurityException e) {
        }
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                addStore(collector, names[i], LandmarkStore.getInstance(names[i]));
            }
        }
    }

    private static void addStore(Collector collector, String name, LandmarkStore store) {
        if (store == null) {
            return;
        }
        try {
            collector.add(new LandmarkList(name, store));
        } catch (IOException e) {
        } catch (SecurityException e) {
        }
    }

    /**
     * The non-empty address fields as attribute rows {label, value, type}, or null when there
     * are none.
     */
    static String[][] fromAddressInfo(AddressInfo info) {
        int n = 0;
        String[][] rows = new String[FIELDS.length][];
        for (int i = 0; i < FIELDS.length; i++) {
            String value = info.getField(FIELDS[i]);
            if (value != null && value.length() != 0) {
                rows[n++] = new String[] {LABELS[i], value, TYPES[i]};
            }
        }
        if (n == 0) {
            return null;
        }
        String[][] result = new String[n][];
        System.arraycopy(rows, 0, result, 0, n);
        return result;
    }

    /** The landmarks of the store in the category (null: any) with the name (null: any), or null. */
    protected Enumeration findLandmarks(LandmarkStore store, String category, String name) throws IOException {
        return store.getLandmarks(category, name);
    }

    /** Removes the landmark from the store; one that is not (or no longer) there is ignored. */
    protected void deleteLandmark(LandmarkStore store, Landmark landmark) {
        try {
            store.deleteLandmark(landmark);
        } catch (IOException e) {
        } catch (LandmarkException e) {
        }
    }
}
