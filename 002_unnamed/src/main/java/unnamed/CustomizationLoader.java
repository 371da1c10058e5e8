/*
 * Reads the bundled resource as a flat stream of records into static Settings fields. loadData
 * opens it and reads one int tag at a time, then hands the same stream to reasdata, which reads
 * exactly the value that tag implies and either stores or discards it. Reading stops when the tag
 * read hits end of stream. Records are applied in file order, so a tag that appears twice leaves
 * its later value in Settings. Failures inside a record are swallowed by reasdata; loadData
 * reports false only when an IOException other than end of stream escapes the tag read or the
 * close.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

// Loads the bundled customization data from /customization.bin into Settings.
// The file is a sequence of records, each an int tag followed by its value.
public class CustomizationLoader extends DataLoader {
    /**
     * Emptied at the start of each loadData call.
     */
    private StringBuffer textBuffer = new StringBuffer();

    public CustomizationLoader() {
        super(null);
    }

    public final InputStream openStream(final String name) {
        return null;
    }

    public final InputStream openIndexStream(int index) {
        return null;
    }

    protected final void readData(DataInputStream dataInputStream) {
    }

    /**
     * Returns true once the tag loop ends at end of stream and the stream closes, even if no
     * record was read or recognised; false when an IOException other than EOFException comes from
     * a tag read or from close.
     */
    public final boolean loadData() {
        // Clearing only when non-empty skips the delete call on the first load.
        if (textBuffer.length() != 0) {
            textBuffer.delete(0, textBuffer.length());
        }
        try {
            // The resource is looked up through this class, so the leading slash
            // makes the path absolute from the classpath root.
            InputStream inputStream = CustomizationLoader.class.getResourceAsStream("/customization.bin");
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            // Acts as a flag: it turns to 1 only when EOFException comes from the tag read, which
            // is the loop's only normal exit.
            short finished = 0;
            while (finished == 0) {
                try {
                    // The tag is read first and then reasdata reads its value from the same
                    // stream, so reasdata must consume exactly the value's bytes for the next
                    // readInt to land on the next tag. An EOFException while reading a value is
                    // caught inside reasdata, so the loop goes on and ends on the following tag
                    // read.
                    reasdata(dataInputStream, dataInputStream.readInt());
                } catch (EOFException ex) {
                    finished = 1;
                }
            }
            // Reached only after end of stream; an IOException from close makes loadData return
            // false.
            inputStream.close();
        } catch (IOException ex2) {
            return false;
        }
        return true;
    }

    // Reads the value of one tagged record and stores it in Settings; some tags are read and discarded.
    private static void reasdata(DataInputStream in, int key) {
        // The try covers the whole switch, so an unknown tag or an exception while reading a value
        // ends this record quietly and control goes back to loadData's loop.
        try {
            // Value types by tag: booleans for 1 to 19, 65, 78 and 80 to 85; UTF strings for 20 to
            // 23, 28, 29, 33, 34, 63 and 64; single bytes for 25, 26 and 30; ints for 24, 27, 32,
            // 35 to 62 and 79; a counted string list for 31. Tags 66 to 77 are read and discarded.
            switch (key) {
                case 1: {
                    // readBoolean takes one byte and yields true for any nonzero byte.
                    Settings.autoRoute = in.readBoolean();
                    return;
                }
                case 2: {
                    Settings.avoidTolls = in.readBoolean();
                    return;
                }
                case 3: {
                    Settings.avoidMotorways = in.readBoolean();
                    return;
                }
                case 4: {
                    Settings.dayMode = in.readBoolean();
                    return;
                }
                case 5: {
                    Settings.nightMode = in.readBoolean();
                    return;
                }
                case 6: {
                    Settings.satellite = in.readBoolean();
                    return;
                }
                case 7: {
                    Settings.highContrast = in.readBoolean();
                    return;
                }
                case 8: {
                    Settings.voiceGuidance = in.readBoolean();
                    return;
                }
                case 9: {
                    Settings.compass = in.readBoolean();
                    return;
                }
                case 10: {
                    Settings.speedLimit = in.readBoolean();
                    return;
                }
                case 11: {
                    Settings.trafficAlerts = in.readBoolean();
                    return;
                }
                case 12: {
                    Settings.routeLines = in.readBoolean();
                    return;
                }
                case 13: {
                    Settings.bookmarks = in.readBoolean();
                    return;
                }
                case 14: {
                    Settings.poiIcons = in.readBoolean();
                    return;
                }
                case 15: {
                    Settings.landmarks = in.readBoolean();
                    return;
                }
                case 16: {
                    Settings.scaleBar = in.readBoolean();
                    return;
                }
                case 17: {
                    Settings.zoomButtons = in.readBoolean();
                    return;
                }
                case 18: {
                    Settings.tripLog = in.readBoolean();
                    return;
                }
                case 19: {
                    Settings.fullscreen = in.readBoolean();
                    return;
                }
                case 20: {
                    // readUTF reads a two-byte big-endian length and then that many bytes of
                    // modified UTF-8.
                    Settings.baseDir = in.readUTF();
                    return;
                }
                case 21: {
                    Settings.regionCode = in.readUTF();
                    return;
                }
                case 22: {
                    Settings.languageCode = in.readUTF();
                    return;
                }
                case 23: {
                    Settings.lastQuery = in.readUTF();
                    return;
                }
                case 24: {
                    // readInt reads four bytes, big-endian.
                    Settings.units = in.readInt();
                    return;
                }
                case 25: {
                    // readByte is signed, so stored values range from -128 to 127.
                    Settings.speedUnit = in.readByte();
                    return;
                }
                case 26: {
                    Settings.distanceUnit = in.readByte();
                    return;
                }
                case 27: {
                    Settings.mapZoom = in.readInt();
                    return;
                }
                case 28: {
                    Settings.mapName = in.readUTF();
                    return;
                }
                case 29: {
                    Settings.voiceName = in.readUTF();
                    return;
                }
                case 30: {
                    Settings.timeFormat = in.readByte();
                    return;
                }
                case 31: {
                    // The record is an int count followed by that many UTF strings. A count of 0
                    // gives an empty array. A negative count throws before the array exists; the
                    // catch below then leaves languages as it was, with only the count consumed.
                    final int count = in.readInt();
                    Settings.languages = new String[count];
                    for (int index = 0; index < count; ++index) Settings.languages[index] = in.readUTF();
                    return;
                }
                case 32: {
                    Settings.volume = in.readInt();
                    return;
                }
                case 33: {
                    Settings.themeName = in.readUTF();
                    return;
                }
                case 34: {
                    Settings.skinName = in.readUTF();
                    return;
                }
                case 35: {
                    Settings.colorRoute = in.readInt();
                    return;
                }
                case 36: {
                    Settings.colorText = in.readInt();
                    return;
                }
                case 37: {
                    // When both bit 4 and bit 2 of the stored value are set, it is replaced by 1.
                    // For example 6 or 7 become 1, while 4 or 2 stay as read.
                    if (((Settings.lineWidth = in.readInt()) & 0x4) != 0x0 && (Settings.lineWidth & 0x2) != 0x0) {
                        Settings.lineWidth = 1;
                    }
                    return;
                }
                case 38: {
                    Settings.colorBackground = in.readInt();
                    return;
                }
                case 39: {
                    Settings.colorBorder = in.readInt();
                    return;
                }
                case 40: {
                    Settings.colorWater = in.readInt();
                    return;
                }
                case 41: {
                    Settings.colorMotorway = in.readInt();
                    return;
                }
                case 42: {
                    Settings.colorMainRoad = in.readInt();
                    return;
                }
                case 43: {
                    Settings.colorMinorRoad = in.readInt();
                    return;
                }
                case 44: {
                    Settings.colorHighlight = in.readInt();
                    return;
                }
                case 45: {
                    Settings.colorPark = in.readInt();
                    return;
                }
                case 46: {
                    Settings.colorBuilding = in.readInt();
                    return;
                }
                case 47: {
                    Settings.colorRail = in.readInt();
                    return;
                }
                case 48: {
                    Settings.colorArrow = in.readInt();
                    return;
                }
                case 49: {
                    Settings.colorAccent = in.readInt();
                    return;
                }
                case 50: {
                    Settings.colorShadow = in.readInt();
                    return;
                }
                case 51: {
                    Settings.colorLink = in.readInt();
                    return;
                }
                case 52: {
                    Settings.colorLight = in.readInt();
                    return;
                }
                case 53: {
                    Settings.colorWarning = in.readInt();
                    return;
                }
                case 54: {
                    Settings.colorSelect = in.readInt();
                    return;
                }
                case 55: {
                    Settings.colorDim = in.readInt();
                    return;
                }
                case 56: {
                    Settings.colorPanel = in.readInt();
                    return;
                }
                case 57: {
                    Settings.colorIcon = in.readInt();
                    return;
                }
                case 58: {
                    Settings.scaleFactor = in.readInt();
                    return;
                }
                case 59: {
                    Settings.colorOverlay = in.readInt();
                    return;
                }
                case 60: {
                    Settings.colorGrid = in.readInt();
                    return;
                }
                case 61: {
                    Settings.colorTrack = in.readInt();
                    return;
                }
                case 62: {
                    Settings.colorMarker = in.readInt();
                    return;
                }
                case 63: {
                    Settings.languageLabel = in.readUTF();
                    return;
                }
                case 64: {
                    Settings.searchText = in.readUTF();
                    return;
                }
                case 65: {
                    Settings.showLabels = in.readBoolean();
                    return;
                }
                case 66: {
                    // From here through tag 77 each value is read only to move the stream past it,
                    // so the next tag is read from the right position.
                    in.readBoolean();
                    return;
                }
                case 67: {
                    in.readUTF();
                    return;
                }
                case 68: {
                    in.readUTF();
                    return;
                }
                case 69: {
                    in.readUTF();
                    return;
                }
                case 70: {
                    in.readUTF();
                    return;
                }
                case 71: {
                    in.readUTF();
                    return;
                }
                case 72: {
                    in.readUTF();
                    return;
                }
                case 73: {
                    in.readBoolean();
                    return;
                }
                case 74: {
                    int count = in.readInt();
                    // Same layout as tag 31, but the strings are read and dropped.
                    for (int index = 0; index < count; ++index) in.readUTF();
                    return;
                }
                case 75: {
                    String message;
                    // The six further fields (string, boolean, string, int, string, string) follow
                    // only when the first string is non-empty. An empty first string makes the
                    // record just its two-byte length.
                    if ((message = in.readUTF()).length() != 0) {
                        in.readUTF();
                        in.readBoolean();
                        in.readUTF();
                        in.readInt();
                        in.readUTF();
                        in.readUTF();
                    }
                    return;
                }
                case 76: {
                    in.readBoolean();
                    return;
                }
                case 77: {
                    in.readInt();
                    return;
                }
                case 78: {
                    // Values are stored again from this tag on.
                    Settings.showIcons = in.readBoolean();
                    return;
                }
                case 79: {
                    Settings.colorNote = in.readInt();
                    return;
                }
                case 80: {
                    Settings.tilt = in.readBoolean();
                    return;
                }
                case 81: {
                    Settings.gpsLog = in.readBoolean();
                    return;
                }
                case 82: {
                    Settings.showScale = in.readBoolean();
                    return;
                }
                case 83: {
                    Settings.hints = in.readBoolean();
                    return;
                }
                case 84: {
                    Settings.showCompass = in.readBoolean();
                    return;
                }
                case 85: {
                    Settings.showTraffic = in.readBoolean();
                    return;
                }
                default: {
                    // An unknown tag reads no value bytes, so loadData's next readInt starts right
                    // after the tag.
                    throw new Exception();
                }
            }
        } catch (Exception ex) {
            // Unknown tags and read errors are ignored.
        }
    }
}
