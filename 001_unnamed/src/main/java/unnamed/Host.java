/*
 * What the phone grants this suite, by feature number. A feature needs an API class that must be
 * present and, for most features, a permission that is looked up once with
 * MIDlet.checkPermission. Its value is Byte.MAX_VALUE when the feature may be used without asking,
 * 0 when the phone will ask the user, and Byte.MIN_VALUE when the API is missing or the
 * permission is denied. The numbers and their meanings are inferred from the callers:
 * 3 = built-in GPS (LocationTracker), 4 and 5 = reading and writing files (NavigationController
 * chooses its store), 8 = sending SMS (ActionHandler), 13 = playing sound (the SoundConductor).
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class Host {

    // Per feature number: the class that must be present, then the permission (null: none needed)
    private static final String[][] FEATURES = {
        null,
        null,
        null,
        {"javax.microedition.location.LocationProvider", "javax.microedition.location.Location"},
        {"javax.microedition.io.file.FileConnection", "javax.microedition.io.Connector.file.read"},
        {"javax.microedition.io.file.FileConnection", "javax.microedition.io.Connector.file.write"},
        null,
        null,
        {"javax.wireless.messaging.MessageConnection", "javax.wireless.messaging.sms.send"},
        null,
        null,
        null,
        null,
        {"javax.microedition.media.Manager", null}
    };

    private final byte[] values;

    public Host(MIDlet midlet) {
        values = new byte[FEATURES.length];
        for (int i = 0; i < FEATURES.length; i++) {
            values[i] = check(midlet, FEATURES[i]);
        }
    }

    private static byte check(MIDlet midlet, String[] feature) {
        if (feature == null) {
            return Byte.MIN_VALUE;
        }
        try {
            Class.forName(feature[0]);
        } catch (ClassNotFoundException e) {
            return Byte.MIN_VALUE;
        }
        if (feature[1] == null) {
            return Byte.MAX_VALUE;
        }
        switch (midlet.checkPermission(feature[1])) {
            case 1:
                return Byte.MAX_VALUE;
            case 0:
                return Byte.MIN_VALUE;
            default:
                return 0;
        }
    }

    /**
     * @return Byte.MAX_VALUE (allowed), 0 (the user is asked) or Byte.MIN_VALUE (not available)
     */
    public final byte getByte(short feature) {
        return values[feature];
    }

    /**
     * @return true unless the feature is not available
     */
    public final boolean has(short feature) {
        return values[feature] != Byte.MIN_VALUE;
    }
}
