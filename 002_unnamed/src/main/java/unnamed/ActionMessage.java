package unnamed;

import java.util.Hashtable;

/**
 * What a content-page element or command does when chosen: the action type (0 open a page, 2 back,
 * 3 exit, 4/23 fetch, 7/8 navigate, 12 call, 13 SMS, 15 URL, ...), its parameter (page name,
 * number or URL) and an optional message, read from the attributes of an "action" tag.
 */
public final class ActionMessage
{
    public byte type = -1;

    public String parameter;

    public String message;

    /**
     * Takes "type", "param" and "message" from the tag's attributes; absent ones keep their value.
     */
    public final void loadAttributes( String tag, Hashtable attributes )
    {
        String value = (String) attributes.get( "type" );
        if ( value != null )
        {
            type = Byte.parseByte( value.trim() );
        }
        value = (String) attributes.get( "param" );
        if ( value != null )
        {
            parameter = value;
        }
        value = (String) attributes.get( "message" );
        if ( value != null )
        {
            message = value;
        }
    }
}
