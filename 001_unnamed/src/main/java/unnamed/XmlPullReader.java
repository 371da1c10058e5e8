package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Walks the elements of an XML document one at a time on top of the XmlTextReader tokenizer.
 * The reader stands on one element (at first the document itself): isStartElement steps down to
 * its first child element, next steps on to the next sibling or, when there is none, back up to
 * the parent. Names are interned, so callers compare them with ==. Attributes and text belong to
 * the element the reader stands on.
 */
public final class XmlPullReader
{
    private final XmlTextReader lexer = new XmlTextReader();

    private final boolean processNamespaces;

    private final String defaultEncoding;

    // names of the elements from the root down to the current one
    private String[] names = new String[16];

    // depth of the current element: 0 is the document, 1 the root element
    private int depth;

    // true while the content of the current element has not been read up to its end tag
    private boolean open;

    // true if the current element was written as <name/>
    private boolean emptyTag;

    private String[] attributeNames = new String[8];

    private CharBuffer[] attributeValues = new CharBuffer[8];

    private int attributeCount;

    private CharBuffer text;


    public XmlPullReader(boolean processNamespaces, String defaultEncoding)
    {
        this.processNamespaces = processNamespaces;
        this.defaultEncoding = defaultEncoding;
    }


    public final void setInput(InputStream input, String encoding) throws IOException
    {
        lexer.setInput(new InputStreamReader(input, encoding != null ? encoding : defaultEncoding));
        depth = 0;
        names[0] = null;
        open = true;
        emptyTag = false;
        attributeCount = 0;
        text = null;
        lexer.advance();
    }


    /**
     * Steps down to the first child element of the current element.
     *
     * @return false if the element has no child element; the reader then stays on it
     */
    public final boolean isStartElement() throws XmlParseException
    {
        if (! open)
        {
            return false;
        }
        try
        {
            while (true)
            {
                switch (lexer.nextToken())
                {
                    case 1:
                        enter(depth + 1);
                        return true;
                    case 2:
                        endElement();
                        return false;
                    case 5:
                        skipCData();
                        break;
                    case 6:
                        lexer.skipUntil('>');
                        break;
                    default:
                        lexer.skipUntil('<');
                        break;
                }
            }
        }
        catch (XmlParseException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new XmlParseException();
        }
    }


    /**
     * Steps on to the next sibling of the current element, skipping what is left of it.
     *
     * @return false if the parent ends first; the reader then stands on the parent
     */
    public final boolean next() throws XmlParseException
    {
        if (depth <= 1 && ! open)
        {
            // the document has no more elements
            return false;
        }
        try
        {
            if (open)
            {
                lexer.skipElement();
                lexer.skipUntil('>');
                open = false;
            }
            while (true)
            {
                switch (lexer.nextToken())
                {
                    case 1:
                        enter(depth);
                        return true;
                    case 2:
                        depth--;
                        attributeCount = 0;
                        text = null;
                        emptyTag = false;
                        endElement();
                        return false;
                    case 5:
                        skipCData();
                        break;
                    default:
                        lexer.skipUntil('<');
                        break;
                }
            }
        }
        catch (XmlParseException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new XmlParseException();
        }
    }


    /**
     * The name of the current element, interned.
     */
    public final String getName()
    {
        return names[depth];
    }


    public final boolean isEmptyElement()
    {
        return emptyTag;
    }


    public final String getAttribute(String name)
    {
        CharBuffer value = getAttributeChars(name);
        return value != null ? value.toString() : null;
    }


    /**
     * The value of an attribute of the current element, or null if it has none of that name.
     * Each call hands out its own view of the characters.
     */
    public final CharBuffer getAttributeChars(String name)
    {
        for (int i = 0; i < attributeCount; i++)
        {
            if (name.equals(attributeNames[i]))
            {
                CharBuffer source = attributeValues[i];
                CharBuffer value = new CharBuffer(0);
                value.chars = source.chars;
                value.setRange(source.start, source.end);
                return value;
            }
        }
        return null;
    }


    /**
     * The text of the current element, read up to its end tag; "" if it has none.
     */
    public final String getText() throws XmlParseException
    {
        CharBuffer buffer = getTextBuffer();
        return buffer != null ? buffer.toString() : "";
    }


    /**
     * The text of the current element, read up to its end tag; null for an element written as
     * <name/>.
     */
    public final CharBuffer getTextBuffer() throws XmlParseException
    {
        if (open)
        {
            try
            {
                CharBuffer collected = new CharBuffer(32);
                boolean more = true;
                while (more)
                {
                    switch (lexer.nextToken())
                    {
                        case 7:
                            lexer.readTextDecodingEntities('<');
                            CharBuffer token = lexer.token;
                            for (int i = token.start; i < token.end; i++)
                            {
                                collected.append(token.chars[i]);
                            }
                            break;
                        case 5:
                            int brackets = 0;
                            while (true)
                            {
                                lexer.advance();
                                if (lexer.current == '>' && brackets >= 2)
                                {
                                    collected.end -= 2;
                                    break;
                                }
                                brackets = lexer.current == ']' ? brackets + 1 : 0;
                                collected.append(lexer.current);
                            }
                            break;
                        case 1:
                            // a child element inside the text is left out
                            if (! skipStartTag())
                            {
                                lexer.skipElement();
                                lexer.skipUntil('>');
                            }
                            break;
                        default:
                            more = false;
                            break;
                    }
                }
                text = collected;
                lexer.skipUntil('>');
                open = false;
            }
            catch (Exception e)
            {
                throw new XmlParseException();
            }
        }
        if (text == null)
        {
            return null;
        }
        CharBuffer value = new CharBuffer(0);
        value.chars = text.chars;
        value.setRange(text.start, text.end);
        return value;
    }


    // reads the start tag whose name begins at the current character
    private void enter(int level) throws XmlParseException
    {
        lexer.readTagName();
        String name = localName(lexer.token.toString());
        if (level >= names.length)
        {
            String[] grown = new String[names.length * 2];
            System.arraycopy(names, 0, grown, 0, names.length);
            names = grown;
        }
        depth = level;
        names[level] = name;
        attributeCount = 0;
        text = null;
        while (true)
        {
            switch (lexer.nextAttrToken())
            {
                case 10:
                    open = true;
                    emptyTag = false;
                    return;
                case 11:
                    open = false;
                    emptyTag = true;
                    return;
                case 13:
                    lexer.readTagName();
                    String attributeName = localName(lexer.token.toString());
                    lexer.token.clear();
                    lexer.readQuotedValue(false);
                    if (attributeCount == attributeNames.length)
                    {
                        String[] moreNames = new String[attributeCount * 2];
                        CharBuffer[] moreValues = new CharBuffer[attributeCount * 2];
                        System.arraycopy(attributeNames, 0, moreNames, 0, attributeCount);
                        System.arraycopy(attributeValues, 0, moreValues, 0, attributeCount);
                        attributeNames = moreNames;
                        attributeValues = moreValues;
                    }
                    attributeNames[attributeCount] = attributeName;
                    attributeValues[attributeCount] = copy(lexer.token);
                    attributeCount++;
                    break;
                default:
                    throw new XmlParseException();
            }
        }
    }


    // the end tag of the current element has begun: read past it
    private void endElement()
    {
        lexer.skipUntil('>');
        open = false;
    }


    // reads past a start tag; true if it was written as <name/>
    private boolean skipStartTag()
    {
        char previous = 0;
        while (lexer.current != '>')
        {
            previous = lexer.current;
            lexer.advance();
        }
        return previous == '/';
    }


    private void skipCData()
    {
        int brackets = 0;
        while (true)
        {
            lexer.advance();
            if (lexer.current == '>' && brackets >= 2)
            {
                return;
            }
            brackets = lexer.current == ']' ? brackets + 1 : 0;
        }
    }


    private String localName(String name)
    {
        if (processNamespaces)
        {
            int colon = name.indexOf(':');
            if (colon != -1)
            {
                name = name.substring(colon + 1);
            }
        }
        return name.intern();
    }


    private static CharBuffer copy(CharBuffer source)
    {
        int length = source.end - source.start;
        CharBuffer result = new CharBuffer(length + 1);
        System.arraycopy(source.chars, source.start, result.chars, 0, length);
        result.setRange(0, length);
        return result;
    }
}
