package unnamed;

/**
 * Static access to the UI text table: the strings read from the JAR resource
 * "/strings_" + language code (resource 6 of ResourceLoader), as loaded by the application's
 * LaneImageFactory. An id past the loaded strings gives "undefined".
 */
public class StringTable {

    public static String get(short id) {
        return NavigationController.getInstance().getDataSource().getText(id);
    }
}
