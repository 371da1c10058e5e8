/*
 * Holds the values of one named resource: three display strings, a summary and a raw byte payload.
 * The constructor fills every field except icon, which stays null until something assigns it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ResourceEntry
{
    public String name;
    public String label;
    public String detail;
    public byte[] data;
    public String summary;
    public Image icon;
    
    public ResourceEntry(final CountryDatabase db, final String name, final String label, final String detail, final String summary, final byte[] data) {
        this.name = name;
        this.label = label;
        this.detail = detail;
        this.summary = summary;
        this.data = data;
    }
}
