package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Stack;

/**
 * Reads the XML of content pages and hands its events to a stack of handlers: the handler on top
 * gets each start tag with its attributes (onResult), the text inside a tag (onEvent) and each end
 * tag (onMessage); the first handler gets onDone at the end. A handler that takes over a nested
 * part pushes itself with record(handler) and pops itself with record() when its tag ends.
 */
public final class XmlParser
{
    private static Stack handlers = new Stack();

    private XmlParser()
    {
    }

    // ── Handler stack ──

    public static void record( XmlHandler handler )
    {
        handlers.push( handler );
    }

    public static void record()
    {
        if ( handlers.size() > 1 )
        {
            handlers.pop();
        }
    }

    public static void log( XmlHandler handler )
    {
        record( handler );
    }

    public static void mark()
    {
        record();
    }

    public static void addListener( XmlHandler handler )
    {
        record( handler );
    }

    public static void clearListener()
    {
        record();
    }

    private static XmlHandler current()
    {
        return (XmlHandler) handlers.peek();
    }

    // ── Parser ──

    /**
     * Parses the UTF-8 XML of the stream with root as the first handler.
     */
    public static void load( XmlHandler root, DataInputStream in ) throws IOException
    {
        Stack saved = handlers;
        handlers = new Stack();
        handlers.push( root );
        try
        {
            parse( new InputStreamReader( in, "UTF-8" ) );
            root.onDone();
        }
        finally
        {
            handlers = saved;
        }
    }

    private static void parse( Reader reader ) throws IOException
    {
        Stack open = new Stack();
        StringBuffer text = new StringBuffer();
        int c = reader.read();
        while ( c != -1 )
        {
            if ( c != '<' )
            {
                text.append( (char) c );
                c = reader.read();
                continue;
            }
            flushText( open, text );
            c = reader.read();
            if ( c == '?' || c == '!' )
            {
                skipDeclaration( reader, c );
            }
            else if ( c == '/' )
            {
                String name = readName( reader, reader.read() );
                if ( !open.empty() )
                {
                    open.pop();
                }
                current().onMessage( name );
            }
            else
            {
                StringBuffer tag = new StringBuffer();
                int quote = 0;
                while ( c != -1 && ( quote != 0 || c != '>' ) )
                {
                    if ( quote == 0 && ( c == '"' || c == '\'' ) )
                    {
                        quote = c;
                    }
                    else if ( c == quote )
                    {
                        quote = 0;
                    }
                    tag.append( (char) c );
                    c = reader.read();
                }
                boolean empty = tag.length() > 0 && tag.charAt( tag.length() - 1 ) == '/';
                if ( empty )
                {
                    tag.setLength( tag.length() - 1 );
                }
                Hashtable attributes = new Hashtable();
                String name = parseTag( tag.toString(), attributes );
                current().onResult( name, attributes );
                if ( empty )
                {
                    current().onMessage( name );
                }
                else
                {
                    open.push( name );
                }
            }
            c = reader.read();
        }
        flushText( open, text );
    }

    private static void flushText( Stack open, StringBuffer text )
    {
        if ( text.length() > 0 )
        {
            String value = decode( text.toString().trim() );
            if ( value.length() > 0 && !open.empty() )
            {
                current().onEvent( (String) open.peek(), value );
            }
            text.setLength( 0 );
        }
    }

    private static void skipDeclaration( Reader reader, int c ) throws IOException
    {
        if ( c == '!' )
        {
            int a = reader.read();
            int b = reader.read();
            if ( a == '-' && b == '-' )
            {
                // Comment: ends at "-->".
                int p1 = 0;
                int p2 = 0;
                int d = reader.read();
                while ( d != -1 && !( p1 == '-' && p2 == '-' && d == '>' ) )
                {
                    p1 = p2;
                    p2 = d;
                    d = reader.read();
                }
                return;
            }
            if ( a == '>' || b == '>' )
            {
                return;
            }
        }
        skipTo( reader, '>' );
    }

    private static void skipTo( Reader reader, int end ) throws IOException
    {
        int c = reader.read();
        while ( c != -1 && c != end )
        {
            c = reader.read();
        }
    }

    private static String readName( Reader reader, int c ) throws IOException
    {
        StringBuffer name = new StringBuffer();
        while ( c != -1 && c != '>' && c > ' ' )
        {
            name.append( (char) c );
            c = reader.read();
        }
        // A name that ends before the '>' (as in "</item >") leaves the rest of the tag to skip.
        if ( c != '>' )
        {
            skipTo( reader, '>' );
        }
        return name.toString();
    }

    /**
     * Splits "name key='value' key2="value2"" into the name and its attributes.
     */
    private static String parseTag( String tag, Hashtable attributes )
    {
        int length = tag.length();
        int i = 0;
        while ( i < length && tag.charAt( i ) > ' ' )
        {
            i++;
        }
        String name = tag.substring( 0, i );
        while ( i < length )
        {
            while ( i < length && tag.charAt( i ) <= ' ' )
            {
                i++;
            }
            int keyStart = i;
            while ( i < length && tag.charAt( i ) != '=' && tag.charAt( i ) > ' ' )
            {
                i++;
            }
            String key = tag.substring( keyStart, i );
            while ( i < length && tag.charAt( i ) != '=' )
            {
                i++;
            }
            i++;
            while ( i < length && tag.charAt( i ) <= ' ' )
            {
                i++;
            }
            if ( i >= length )
            {
                break;
            }
            char quote = tag.charAt( i );
            int valueStart = i + 1;
            int valueEnd = tag.indexOf( quote, valueStart );
            if ( quote != '"' && quote != '\'' || valueEnd < 0 )
            {
                break;
            }
            if ( key.length() > 0 )
            {
                attributes.put( key, decode( tag.substring( valueStart, valueEnd ) ) );
            }
            i = valueEnd + 1;
        }
        return name;
    }

    /**
     * Replaces the character references &amp; &lt; &gt; &quot; &apos; and &#n; / &#xn;.
     */
    private static String decode( String s )
    {
        int amp = s.indexOf( '&' );
        if ( amp < 0 )
        {
            return s;
        }
        StringBuffer out = new StringBuffer();
        int i = 0;
        while ( amp >= 0 )
        {
            out.append( s.substring( i, amp ) );
            int semi = s.indexOf( ';', amp );
            if ( semi < 0 )
            {
                i = amp;
                break;
            }
            String ref = s.substring( amp + 1, semi );
            if ( ref.equals( "amp" ) )
            {
                out.append( '&' );
            }
            else if ( ref.equals( "lt" ) )
            {
                out.append( '<' );
            }
            else if ( ref.equals( "gt" ) )
            {
                out.append( '>' );
            }
            else if ( ref.equals( "quot" ) )
            {
                out.append( '"' );
            }
            else if ( ref.equals( "apos" ) )
            {
                out.append( '\'' );
            }
            else if ( ref.startsWith( "#x" ) )
            {
                out.append( (char) Integer.parseInt( ref.substring( 2 ), 16 ) );
            }
            else if ( ref.startsWith( "#" ) )
            {
                out.append( (char) Integer.parseInt( ref.substring( 1 ) ) );
            }
            else
            {
                out.append( s.substring( amp, semi + 1 ) );
            }
            i = semi + 1;
            amp = s.indexOf( '&', i );
        }
        out.append( s.substring( i ) );
        return out.toString();
    }
}
