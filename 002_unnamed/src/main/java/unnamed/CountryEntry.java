package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One country of /countries.bin: its group, display name, map name, key and flag icon bytes.
 */
public final class CountryEntry {
    public CountryDatabase database;
    public String group;
    public String name;
    public String mapName;
    public String key;
    public byte[] iconData;
    public Image icon;

    public CountryEntry(CountryDatabase database, String group, String name, String mapName, String key, byte[] iconData) {
        this.database = database;
        this.group = group;
        this.name = name;
        this.mapName = mapName;
        this.key = key;
        this.iconData = iconData;
    }
}
