/*
 * Adapts a location API Landmark to the app's place interfaces. Name, description and phone come
 * straight from the landmark, coordinates become scaled integers, and address lines are built once
 * on demand and cached. Coordinates count as present only when both are finite and non-zero, and
 * that check also decides hasLocation and isDetailed.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.location.AddressInfo;
import javax.microedition.location.Landmark;
import javax.microedition.location.QualifiedCoordinates;

// Wraps a JSR-179 Landmark as a locatable list item
final class LandmarkEntry extends MapPlace implements Locatable {
    
    private Landmark landmark;
    private String[][] addressLines;
    private int flags = 0;
    Container attachment;

    LandmarkEntry(Landmark lm) {
        super("favorite_lms");
        this.landmark = lm;
    }

    public boolean hasLocation() { return isValidCoordinates(); }
    public String getName() { return landmark.getName(); }
    public String getTitle() { return landmark.getName(); }
    public String getSubtitle() { return null; }
    public String getDescription() { return landmark.getDescription(); }
    public String getAddress() { return landmark.getDescription(); }

    // degrees scaled by 2^32 / 360
    public int getLongitudeE7() {
        QualifiedCoordinates qc = landmark.getQualifiedCoordinates();
        // A missing coordinate object yields 0. For example, 90 degrees times 11930464.71 gives
        // 1073741824, which is 2^30.
        return qc != null ? (int) (qc.getLongitude() * 1.19304647111E07) : 0;
    }

    // degrees scaled by 2^32 / 360
    public int getLatitudeE7() {
        QualifiedCoordinates qc = landmark.getQualifiedCoordinates();
        return qc != null ? (int) (qc.getLatitude() * 1.19304647111E07) : 0;
    }

    public String getPhoneNumber() {
        AddressInfo info = landmark.getAddressInfo();
        return info != null ? info.getField(17) : null;
    }

    public String[][] getAttributes() {
        // Built only once. If the landmark has no address info the field stays null, so null is
        // returned and the lookup runs again on the next call.
        if (addressLines == null) {
            AddressInfo info = landmark.getAddressInfo();
            if (info != null) {
                addressLines = LandmarkRepository.fromAddressInfo(info);
            }
        }
        return addressLines;
    }

    public Image getImage() { return null; }
    public void setImage(Image img) {}
    public String getNote() { return null; }

    boolean isValidCoordinates() {
        QualifiedCoordinates qc = landmark.getQualifiedCoordinates();
        if (qc == null) return false;
        double lat = qc.getLatitude();
        double lon = qc.getLongitude();
        // A latitude or longitude of exactly 0.0 counts as missing, the same as NaN or infinity.
        return isFiniteNonZero(lon) && isFiniteNonZero(lat);
    }

    private static boolean isFiniteNonZero(double v) {
        return !Double.isInfinite(v) && !Double.isNaN(v) && v != 0.0;
    }

    /**
     * Bits are only ever added here, and the updated set is returned.
     */
    public int addFlags(int mask) { flags |= mask; return flags; }
    public int getFlags() { return flags; }
    public String getImageUrl() { return null; }
    public boolean isDetailed() { return isValidCoordinates(); }
    // a landmark has no special_flag field, so it is always shown
    public boolean isVisible() { return true; }
    public Container getContainer() { return attachment; }

    public PlaceRecord toRecord() {
        PlaceRecord rec = new PlaceRecord();
        rec.name = landmark.getName();
        rec.label = landmark.getDescription();
        // primaryId carries the scaled latitude and secondaryId the scaled longitude, the same
        // values getX and getY return.
        rec.primaryId = getLatitudeE7();
        rec.secondaryId = getLongitudeE7();
        return rec;
    }

    public String getCategory() { return category; }
    public int getX() { return getLatitudeE7(); }
    public int getY() { return getLongitudeE7(); }
    public String getLabel() { return landmark.getName(); }
}
