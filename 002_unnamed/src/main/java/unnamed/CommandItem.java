package unnamed;

import java.util.Hashtable;

/**
 * A command shown as a soft key, a screen button or a row of the command menu: its label, the
 * soft-key slot it goes to, and the command code the canvas acts on (negative codes are the
 * canvas's own: -99 back, -97 exit, -13 menu and so on; others go to the screen's onCommand).
 */
public final class CommandItem implements XmlHandler
{
    // Label text, and the label laid out to the width it is drawn in (null until laid out).
    public String text;

    public char[] chars;

    // Soft-key slot: -1 for the side the bar keeps for menu commands, 9 for back keys.
    public int slot;

    // Place among the bar commands of menu modes 2 and 3; -1 leaves the command out there.
    public int position = -1;

    public short command;

    public boolean enabled = true;

    // Bit 1 draws a separator above the command in the menu, bit 2 one below it.
    public int flags;

    public boolean checked;

    // What a content page does when the command is chosen.
    public ActionMessage actionHandler;

    public CommandItem( short textId )
    {
        this( StringTable.getString( textId ), 0, 0 );
    }

    public CommandItem( short textId, int slot )
    {
        this( StringTable.getString( textId ), slot, 0 );
    }

    public CommandItem( short textId, int slot, int command )
    {
        this( StringTable.getString( textId ), slot, command );
    }

    public CommandItem( String text )
    {
        this( text, 0, 0 );
    }

    public CommandItem( String text, int slot )
    {
        this( text, slot, 0 );
    }

    public CommandItem( String text, int slot, int command )
    {
        this.text = text;
        this.slot = slot;
        this.command = (short) command;
    }

    // A content page's <command> tag: its nested <action> tag says what the command does; the
    // command hands the parser back when its tag ends.

    public final void onResult( String tag, Hashtable attributes )
    {
        if ( tag.equals( "action" ) )
        {
            if ( actionHandler == null )
            {
                actionHandler = new ActionMessage();
            }
            actionHandler.loadAttributes( tag, attributes );
        }
    }

    public final void onMessage( String tag )
    {
        if ( tag.equals( "command" ) )
        {
            XmlParser.record();
        }
    }

    // A command is never the document's first handler, so it has nothing to finish.
    public final void onDone()
    {
    }

    // Text inside the tag labels a command that has no label attribute.
    public final void onEvent( String tag, String value )
    {
        if ( text == null && tag.equals( "command" ) )
        {
            setLabel( value );
        }
    }

    /**
     * A new label is laid out again the next time the command is drawn.
     */
    public final void setLabel( String label )
    {
        this.text = label;
        this.chars = null;
    }
}
