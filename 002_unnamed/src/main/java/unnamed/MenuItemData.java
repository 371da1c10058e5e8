/*
 * Holds a short code together with its display label.
 */
package unnamed;

public final class MenuItemData {    
    public short code;
    public String label;
}
