/*
 * Builds a scrolling screen from a SyncController: init makes one CommandItem per label, and
 * onShow offers them only while the controller is ready, otherwise a standard command. paint
 * stacks an icon, the laid-out display name and a second icon from top to bottom, then hands the
 * final height to paintScroll. A chosen command is matched by index and its kind is passed to
 * selectKind. clearLayout drops the commands and the cached name layout so the next onShow
 * rebuilds them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScreen3 extends ScrollBar
{
    private SyncController controller;

    public MapScreen3( int id, BaseItem v )
    {
        super( id, ((SyncController)v ).sessionTitle );
        controller = (SyncController)v;
        // init fills only the first controller.count slots; any later slots stay null, which
        // onShow skips.
        commandItems = new CommandItem[controller.labels.size()];
    }

    public final void init()
    {
        super.init();
        for ( int i = 0; i < controller.count; i++ )
        {
            // Kind 4 items get -1 in place of 9 as their second CommandItem argument.
            if ( controller.kinds[i] == 4 )
            {
                commandItems[i] = new CommandItem( (String)controller.labels.elementAt( i ), -1 );
            }
            else
            {
                commandItems[i] = new CommandItem( (String)controller.labels.elementAt( i ), 9 );
            }
        }
    }

    public final void onShow()
    {
        removeAllCommands();
        if ( controller.isReady() )
        {
            for ( int i = 0; i < controller.labels.size(); i++ )
            {
                if ( commandItems[i] != null )
                {
                    addCommand( commandItems[i] );
                }
            }
        }
        else
        {
            // While the controller is not ready, only standard command 6 is offered and no items are added.
            addStandardCommand( 6 );
        }
        // The name layout is built once and kept until clearLayout sets it back to null.
        if ( mapIcon == null )
        {
            MapScreen3 self = this;
            // The width available for the title is the width minus 18 and minus 12 more.
            int i = this.width - 18 - 12;
            mapIcon = UiUtils.layoutString( controller.getDisplayName(), ServerConfig.mediumBoldFont, 300, i );
        }
    }

    private TextLayout mapIcon = null;

    private CommandItem commandItems[];

    protected final void paint( Graphics graphics )
    {
        // i is the y for the next part; if beginPaint fails it stays 0 for paintScroll.
        int i = 0;
        if ( super.beginPaint( graphics ) )
        {
            int i1 = ServerConfig.mediumBoldFont.spacing - 1;
            graphics.setColor( textColor );
            Image image;
            if ( (image = ImageCache.loadImage( "/i/telmap_icon.png" )) != null )
            {
                MapScreen3 self = this;
                // Centred in the width minus 18; width 176 with a 40-pixel image gives x = 59.
                graphics.drawImage( image, ( this.width - 18 - image.getWidth() ) / 2, 0, 0 );
                i = image.getHeight() + 3;
            }
            if ( mapIcon != null )
            {
                // layoutText returns the y below the text, which becomes the top for the second
                // icon.
                i = super.layoutText( mapIcon, ServerConfig.mediumBoldFont, 6, i, i1 );
            }
            Image image1;
            if ( (image1 = ImageCache.loadImage( "/i/polaris_icon.png" )) != null )
            {
                MapScreen3 self = this;
                int i2 = ( this.width - 18 - image1.getWidth() ) / 2;
                // A 4-pixel gap goes above the second icon and 2 pixels below it.
                i += 4;
                graphics.drawImage( image1, i2, i, 0 );
                i += image1.getHeight() + 2;
            }
        }
        super.paintScroll( graphics, i );
    }

    public final void clearLayout()
    {
        removeAllCommands();
        mapIcon = null;
    }

    public final void onCommand( CommandItem item )
    {
        int i = -1;
        for ( int i1 = 0; i1 < controller.labels.size(); i1++ )
        {
            if ( item == commandItems[i1] )
            {
                i = i1;
                break;
            }
        }
        // The matched index serves both arrays, because init built commandItems[i] from label i
        // alongside kinds[i].
        controller.selectKind( controller.kinds[i] );
    }
}
