/*
 * Empty action plus a helper that appends a query separator to a URL buffer.
 */
package unnamed;

public class UrlQueryBuilder
    implements Action
{

    public final void execute()
    {
    }

    public static void appendQuerySeparator(StringBuffer stringbuffer)
    {
        int i = EncodingUtil.indexOfChar(stringbuffer, '#', 0);
        int j = EncodingUtil.indexOfChar(stringbuffer, '?', 0);
        // Appends '&' only when a '?' comes before any '#': "a?b=1" gets '&', while "a#x?y" gets
        // '?'.
        if(j != -1 && (i == -1 || j <= i))
        {
            stringbuffer.append('&');
        } else
        {
            stringbuffer.append('?');
        }
    }

}
