package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/** box menu item where information should be entered in. */
public final class ActionItem extends LocationPickerItem {
    /** text currently entered in this item */
    public String value;
    
    /** input type */
    public int inputType;
    
    /** flags copied along with this item */
    private short flags;
    
    /** size of this item */
    public short size;
    
    /** input sub-widget */
    TextEditor subWidget;
    
    /** whether the sub-widget is painted instead of the options */
    boolean useSubWidget;
    
    //------------------------------------------------------------------------------------------
    
    /**
     * Creates a new instance of box menu item.
     * @param newParent parent menu which holds this item.
     * @param newId unique id of this item.
     * @param newSize size of this item.
     */
    public ActionItem(ChoiceList newParent, int newId, int newSize) {
        super(newParent, newId);
        kind = 3;
        // The counters are increased on top of the values Element sets.
        ++ textOffset;
        ++ spaceBefore;
        // Clears style bit 2 and sets bit 4.
        super.flags &= ~4;
        super.flags |= 1 << 4;
        size = (short) newSize;
        inputType = 1;
        useSubWidget = false;
        rowCount = 1;
        backgroundColor = 0xfefeda;
    } // ActionItem(ChoiceList,int,int)
    
    /**
     * Performs a copy transfer of this ActionItem, returns it.
     */
    public final Element copy() {
        // The copy gets id -1 and shares the parent; copyTo then carries over the fields.
        Element o = new ActionItem(owner, -1, size);
        copyTo(o);
        return o;
    } // copy()
    
    public final void copyTo(Element o2) {
        ActionItem target = (ActionItem) o2;
        super.copyTo(target);
        
        target.inputType = inputType;
        // The value is copied by reference; a String is immutable, so this shares it.
        target.value = value;
        target.flags = flags;
        target.size = size;
    } // void copyTo(Element)
    
    public final void setValue(String theValue) {
        value = theValue;
        super.setText(theValue);
    } // setValue
    
    /**
     * Draws this item.
     * @param offsetY height of the item.
     * @param clearBg true to draw the border highlighted when no sub-widget is used.
     */
    protected final void paint(Graphics out, int offsetY, boolean clearBg) {
        int offsetX = scrollOffset;
        out.setColor(backgroundColor);
        out.fillRect(offsetX + 1, 1, width - 3, offsetY - 3);
        
        int rightX = offsetX + width - 1;
        int rightY = offsetY - 1;
        // The highlighted border style 2 is used only when clearBg is set and the options are
        // painted.
        int myFlags = (clearBg && useSubWidget == false) ? 2 : 0;
        UiUtils.drawBorderColors(out, offsetX, 0, rightX, rightY, 3, myFlags, borderColor, shadowColor);
        
        if (useSubWidget) {
            // When useSubWidget is set, subWidget must not be null.
            subWidget.paint(out);
        } else {
            int itemLeft = offsetX + spaceBefore;
            int clipRight = offsetX + width - spaceBefore - 1;
            out.setColor(0x2b3b41);
            super.paintOptions(out, 0, offsetY, itemLeft, clipRight);
        }
        super.paintLabel(out);
    } // paint(Graphics,int,boolean)
    
    //--------------------------------------------------------------------------------------
    
    /**
     * Sets this action item using its properties.
     * @param name passed on with each other property
     * @param props name-value tuple with properties of this action item. Following keys are supported:
     * isnumeric ("true"): switches this item to numeric input
     */
    public final void startElement(String name, Hashtable props) {
        layoutItem(1, 2, 1, 0);
        
        Enumeration e = props.keys();
        String key = null, value = null;
        while (e.hasMoreElements()) {
            key = (String) e.nextElement();
            value = (String) props.get(key);
            // isnumeric is consumed here; any value other than "true" leaves the input type
            // unchanged, and the key is never forwarded.
            if (key.equals("isnumeric")) {
                if (value.equalsIgnoreCase("true")) inputType = 11;
                continue;
            }
            // Every other key goes to the parent together with the element name.
            super.setAttribute(name, key, value);
        }
    } // startElement(String,Hashtable)
} // ActionItem
