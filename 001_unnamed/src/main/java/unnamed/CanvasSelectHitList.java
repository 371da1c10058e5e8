/*
 * Builds a selectable list of locations and plain entries in a SeparatorRenderer, optionally led
 * by a header row showing the context's focus item title. headerCount2 records whether that header
 * is present, so getActionCode and setSelection can convert between list rows and caller indices.
 * Each location entry gets its default and extra commands from its detail state, the context's
 * selection mode and its flag bits.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class CanvasSelectHitList extends CommandScreen
{
    
    private CommandMenu2  hitList;
    /**
     * Number of header rows before the first entry: 0 or 1, reset and set again in onEnter.
     */
    private int headerCount2 = 0;

    public CanvasSelectHitList()
    {
        System.out.println("CanvasSelectHitList.CanvasSelectHitList()");
        hitList = new SeparatorRenderer(new FormTitle(StringTable.get((short)54)), Styles.selectList);
        hitList.addCommand(settingsCommand, false);
        hitList.addCommand(mapCommand, false);
        hitList.addCommand(backCommand, false);
    }

    public final void onDisplay(Display display)
    {
        hitList.setDisplay(display);
    }

    protected final int getActionCode()
    {
        // Subtracts the header rows, so with a header present list row 3 is reported as index 2.
        return hitList.getCurrentIndex() - headerCount2;
    }

    protected final void setSelection(int i)
    {
        // Inverse of getActionCode: caller index 2 selects list row 3 when a header is present.
        hitList.selectIndex(i + headerCount2);
    }

    protected final void appendEntry(LocationInfo location)
    {
        System.out.println("CanvasSelectHitList.addSearchHit()");
        LabelItem item;

        Picture   pic = ImageCache.loadImage(location.getDescription());
        Image    image = (pic != null) ? (Image)pic.getPixels() : null;
        item = new LabelItem(null, image, location.getName(), location.getName(), Styles.listItemStyle);

        System.out.println("CanvasSelectHitList.addSearchHit() " + location.getName());
        
        int addShortcutMode = context.getSelectionMode();
        // Detailed locations default to listCommand in selection mode 0 and to cancelCommand
        // otherwise. Undetailed ones get only addCommand, because both flag checks below also
        // require isDetailed.
        if (location.isDetailed())
        {
            if (addShortcutMode == 0)
                item.setDefaultCommand(listCommand);
            else
                item.setDefaultCommand(cancelCommand);

            item.addCommand(helpCommand);
            item.addCommand(searchCommand);
            item.addCommand(sendCommand);
        }
        else
            item.setDefaultCommand(addCommand);

        // Flag bit 4 adds exitCommand and bit 2 adds selectCommand, so flags 6 on a detailed
        // location add both.
        if ((location.getFlags() & 4) == 4  && location.isDetailed() )
        {
            item.addCommand(exitCommand);
        }

        if ((location.getFlags() & 2) == 2  && location.isDetailed() )
        {
            item.addCommand(selectCommand);
        }

        hitList.appendItem(item);
    }

    protected final void appendItem(String name, String label, String imageCode)
    {
        Picture   image = ImageCache.loadImage(imageCode);
        Image   icon = null;

        if ( image != null)
            icon = (Image)image.getPixels();
        
        LabelItem  item = new LabelItem(cancelCommand, icon , name , label, Styles.listItemStyle);
        hitList.appendItem(item);
    }

    protected final void appendLabel(String text)
    {
        System.out.println("CanvasSelectHitList.addHeaderText() " + text);
        LabelItem header = new LabelItem(null, null, null, text, Styles.headerItem);
        // Made unfocusable so selection skips it, like the focus item header.
        header.focusable = false;
        hitList.appendItem(header);
    }

    public final void onEnter()
    {
        // Clearing and resetting the count before super.onEnter puts the header first, so entries
        // appended afterwards follow it.
        hitList.clear();
        headerCount2 = 0;

        if (context.getFocusItem() != null)
        {
            LabelItem header = new LabelItem(null, null, StringTable.get((short)666), context.getFocusItem().getTitle(), Styles.routeItem);
            header.focusable = false;
            hitList.appendItem(header);
            headerCount2 = 1;
        }

        super.onEnter();
    }
}
