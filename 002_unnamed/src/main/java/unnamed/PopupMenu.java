/*
 * Draws a two-line popup over a MainCanvas with a movable selection. Calls go in order: init sizes
 * the item array and box height, setItem stores each item and widens the box to the widest text,
 * the caller sets topLimit and bottomLimit, show places the box around a point, and paintMenu
 * draws it. moveSelection shifts the highlighted line and getSelectedItem returns it for one key.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Small popup drawn over the canvas, with a keyboard-moved selection.
 */
public final class PopupMenu
{
    private int selectedIndex;

    private CommandItem items[];

    private MainCanvas screen;

    private int left;

    private int right;

    private int top;

    private int bottom;

    private int maxWidth;

    private int lineHeight;

    private static int padding = 0;

    private int boxHeight;

    public PopupMenu( MainCanvas screen )
    {
        this.screen = screen;
        selectedIndex = 0;
    }

    public final void init( int itemCount )
    {
        // The array always has two slots, whatever itemCount is.
        items = new CommandItem[2];
        lineHeight = screen.labelFont.spacing + padding;
        // Two lines plus 12 pixels; a font spacing of 14 gives lineHeight 14 and boxHeight 40.
        boxHeight = ( lineHeight << 1 ) + 12;
        maxWidth = 0;
    }

    /**
     * Set by the caller before show, which keeps the box strictly between these two limits.
     */
    int topLimit;

    int bottomLimit;

    public final void setItem( CommandItem item, int index )
    {
        if ( index >= 0 && index < items.length )
        {
            items[index] = item;
            int i;
            // Each item needs its text width plus 30; maxWidth only grows.
            if ( ( i = screen.labelFont.stringWidth( item.text ) + 30 ) > maxWidth )
            {
                maxWidth = i;
            }
            // Characters are laid out once, at the width known when the item is set; a wider item
            // added later does not re-lay earlier ones.
            int i2 = maxWidth - 30;
            if ( item.chars == null )
            {
                item.chars = UiUtils.layoutStringToChars( item.text, screen.labelFont, i2 );
            }
        }
    }

    final void show( int cx, int cy, boolean rightAlign )
    {
        // With cy 100 and boxHeight 40 the box spans 80..119; a topLimit of 90 moves it to
        // 91..130.
        top = cy - ( boxHeight >> 1 );
        bottom = top + boxHeight - 1;
        if ( top <= topLimit )
        {
            top = topLimit + 1;
            bottom = top + boxHeight - 1;
        }
        else if ( bottom >= bottomLimit )
        {
            bottom = bottomLimit - 1;
            top = bottom - boxHeight + 1;
        }
        // rightAlign grows the box rightward from cx; otherwise the box ends at cx.
        if ( rightAlign )
        {
            left = cx;
            right = left + maxWidth;
        }
        else
        {
            right = cx;
            left = right - maxWidth;
        }
        // Each show starts with the first line highlighted.
        selectedIndex = 0;
        screen.addDirtyRect( left, top, maxWidth + 1, boxHeight );
    }

    final void paintMenu( Graphics graphics )
    {
        graphics.setColor( 0xFFFFFF );
        graphics.fillRect( left + 1, top + 1, maxWidth - 1, boxHeight - 1 );
        int i = left + 4;
        int i1 = right - 4;
        int j = top + 6;
        int k = left + right >> 1;
        // Every slot's chars is read, so both items must be set before painting.
        for ( int l = 0; l < items.length; l++ )
        {
            if ( l == selectedIndex )
            {
                int l1 = j + lineHeight;
                graphics.setColor( Settings.colorDim );
                graphics.fillRect( i + 1, j + 1, i1 - i - 1, lineHeight - 1 );
                graphics.setColor( Settings.colorWarning );
                // Anchor 17 is Graphics.HCENTER | TOP, centring the text on k.
                screen.labelFont.drawChars( items[l].chars, graphics, k, j + padding, 17 );
                UiUtils.drawBorder( graphics, i, j, i1, l1, 1, 1 );
            }
            else
            {
                graphics.setColor( Settings.colorSelect );
                screen.labelFont.drawChars( items[l].chars, graphics, k, j + padding, 17 );
            }
            j += lineHeight;
        }
        UiUtils.drawBorder( graphics, left, top, right, bottom, 0, 0 );
    }

    final CommandItem moveSelection( int direction )
    {
        int i = selectedIndex;
        // 196608 raises the index and 65536 lowers it, clamped to 0..items.length-1; other values
        // change nothing, and null is always returned.
        if ( direction == 196608 )
        {
            if ( i < items.length - 1 )
            {
                i++;
            }
        }
        else if ( direction == 65536 && i > 0 )
        {
            i--;
        }
        if ( i != selectedIndex )
        {
            selectedIndex = i;
            // The popup is marked for repaint only when the selection really moved.
            screen.addDirtyRect( left, top, right - left + 1, bottom - top + 1 );
        }
        return null;
    }

    final CommandItem getSelectedItem( int key )
    {
        CommandItem item = null;
        switch ( key )
        {
            // Only key 327680 returns the highlighted item; any other key returns null.
            case 327680:
                if ( selectedIndex >= 0 && selectedIndex < items.length )
                {
                    item = items[selectedIndex];
                }
                break;
            default:
                break;
        }
        return item;
    }
}
