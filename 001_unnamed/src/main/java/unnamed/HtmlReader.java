package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * Reads a page's markup (lenient HTML) into a tree of elements and text, then walks it the way
 * HtmlPageLoader asks: hasNext steps down to the first child of the node the reader stands on,
 * advance steps on to the next sibling or, when there is none, back up to the parent. nextTag
 * tells what the node is (an element id of TAG_NAMES, TEXT for text, -1 for an element the
 * browser does not show, whose content is then skipped). Elements that cannot have content
 * (br, img, input, ...) never get any; an end tag closes the elements opened after its start tag;
 * script and style are left out.
 */
final class HtmlReader {

    /** The id of a text node. */
    static final int TEXT = 28;

    /** Element names with their ids. Ids without a case in HtmlPageLoader are only walked through. */
    private static final String[] TAG_NAMES = {
        "br", "img", "input", "a", "h1", "h2", "h3", "blockquote", "dd", "ul",
        "ol", "p", "li", "div", "form", "table", "tr", "td", "th", "title",
        "html", "head", "body", "font", "i", "em", "b", "strong", "select", "option",
        "hr", "span", "tbody", "thead", "label", "meta", "center", "small", "u"
    };

    private static final int[] TAG_IDS = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
        9, 10, 10, 13, 11, 12, 14, 15, 15, 16,
        17, 18, 19, 20, 21, 21, 22, 22, 23, 24,
        25, 26, 26, 26, 26, 27, 26, 26, 26
    };

    private static final String[] VOID_ELEMENTS = {
        "br", "img", "input", "hr", "meta", "link", "area", "base", "col", "param"
    };

    private static final class Node {
        final Node parent;
        final String name;
        final Vector names = new Vector();
        final Vector values = new Vector();
        final Vector children = new Vector();
        String text;

        Node(Node parent, String name) {
            this.parent = parent;
            this.name = name;
        }
    }

    private final Node document = new Node(null, null);

    private Node node = document;

    private int depth;

    private int index;

    HtmlReader(Reader in) throws IOException {
        StringBuffer sb = new StringBuffer(4096);
        char[] chunk = new char[1024];
        int n;
        while ((n = in.read(chunk, 0, chunk.length)) != -1) {
            sb.append(chunk, 0, n);
        }
        build(sb.toString());
    }

    /** Steps down to the first child of the current node. */
    final boolean hasNext() {
        if (node.children.isEmpty()) {
            return false;
        }
        node = (Node) node.children.elementAt(0);
        depth++;
        return true;
    }

    /** Steps on to the next sibling, or back up to the parent when there is none. */
    final boolean advance() {
        Node parent = node.parent;
        if (parent == null) {
            return false;
        }
        int i = parent.children.indexOf(node) + 1;
        if (i < parent.children.size()) {
            node = (Node) parent.children.elementAt(i);
            return true;
        }
        node = parent;
        depth--;
        return false;
    }

    /** How far the current node is below the document (0: the document itself). */
    final int depth() {
        return depth;
    }

    /** What the current node is: an element id, TEXT, or -1 for an element not shown. */
    final int nextTag() {
        if (node == document) {
            return -1;
        }
        if (node.name == null) {
            return TEXT;
        }
        for (int i = 0; i < TAG_NAMES.length; i++) {
            if (TAG_NAMES[i].equals(node.name)) {
                return TAG_IDS[i];
            }
        }
        return -1;
    }

    final String getAttribute(String name) {
        int i = node.names.indexOf(name);
        return i >= 0 ? (String) node.values.elementAt(i) : null;
    }

    final CharBuffer getAttributeBuffer(String name) {
        String value = getAttribute(name);
        return value != null ? toBuffer(value) : null;
    }

    /** The text of a text node (empty for an element). */
    final CharBuffer getText() {
        return toBuffer(node.text != null ? node.text : "");
    }

    private static CharBuffer toBuffer(String s) {
        CharBuffer buffer = new CharBuffer(s.length() + 1);
        s.getChars(0, s.length(), buffer.chars, 0);
        buffer.setRange(0, s.length());
        return buffer;
    }

    private void build(String html) {
        Node open = document;
        int len = html.length();
        int pos = 0;
        // the page in lower case, made at the first script or style element
        String lower = null;
        while (pos < len) {
            int lt = html.indexOf('<', pos);
            if (lt == -1) {
                lt = len;
            }
            if (lt > pos) {
                addText(open, html.substring(pos, lt));
            }
            if (lt >= len) {
                break;
            }
            if (html.startsWith("<!--", lt)) {
                int end = html.indexOf("-->", lt + 4);
                pos = end == -1 ? len : end + 3;
                continue;
            }
            int gt = html.indexOf('>', lt);
            if (gt == -1) {
                break;
            }
            String tag = html.substring(lt + 1, gt);
            pos = gt + 1;
            if (tag.length() == 0 || tag.charAt(0) == '!' || tag.charAt(0) == '?') {
                continue;
            }
            if (tag.charAt(0) == '/') {
                String name = tag.substring(1).trim().toLowerCase();
                for (Node n = open; n != document; n = n.parent) {
                    if (name.equals(n.name)) {
                        open = n.parent;
                        break;
                    }
                }
                continue;
            }
            boolean selfClosing = tag.endsWith("/");
            if (selfClosing) {
                tag = tag.substring(0, tag.length() - 1);
            }
            index = 0;
            String name = readName(tag).toLowerCase();
            if (name.equals("script") || name.equals("style")) {
                if (lower == null) {
                    lower = html.toLowerCase();
                }
                int end = lower.indexOf("</" + name, pos);
                pos = end == -1 ? len : html.indexOf('>', end) + 1;
                if (pos == 0) {
                    pos = len;
                }
                continue;
            }
            open = closeImplied(open, name);
            Node element = new Node(open, name);
            readAttributes(tag, element);
            open.children.addElement(element);
            if (!selfClosing && !isVoid(name)) {
                open = element;
            }
        }
    }

    /** An element that cannot hold itself closes the one of its kind still open (li, p, option, tr, td). */
    private Node closeImplied(Node open, String name) {
        String[] closes;
        if (name.equals("li")) {
            closes = new String[] {"li"};
        } else if (name.equals("p")) {
            closes = new String[] {"p"};
        } else if (name.equals("option")) {
            closes = new String[] {"option"};
        } else if (name.equals("tr")) {
            closes = new String[] {"td", "th", "tr"};
        } else if (name.equals("td") || name.equals("th")) {
            closes = new String[] {"td", "th"};
        } else {
            return open;
        }
        for (Node n = open; n != document; n = n.parent) {
            for (int i = 0; i < closes.length; i++) {
                if (closes[i].equals(n.name)) {
                    open = n.parent;
                }
            }
            if (n.name.equals("table") || n.name.equals("ul") || n.name.equals("ol") || n.name.equals("select")) {
                break;
            }
        }
        return open;
    }

    private static boolean isVoid(String name) {
        for (int i = 0; i < VOID_ELEMENTS.length; i++) {
            if (VOID_ELEMENTS[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    private String readName(String tag) {
        int start = index;
        while (index < tag.length() && !isSpace(tag.charAt(index)) && tag.charAt(index) != '=') {
            index++;
        }
        return tag.substring(start, index);
    }

    private void readAttributes(String tag, Node element) {
        while (true) {
            while (index < tag.length() && isSpace(tag.charAt(index))) {
                index++;
            }
            if (index >= tag.length()) {
                return;
            }
            String name = readName(tag).toLowerCase();
            if (name.length() == 0) {
                index++;
                continue;
            }
            String value = "";
            while (index < tag.length() && isSpace(tag.charAt(index))) {
                index++;
            }
            if (index < tag.length() && tag.charAt(index) == '=') {
                index++;
                while (index < tag.length() && isSpace(tag.charAt(index))) {
                    index++;
                }
                if (index < tag.length() && (tag.charAt(index) == '"' || tag.charAt(index) == '\'')) {
                    char quote = tag.charAt(index);
                    int end = tag.indexOf(quote, index + 1);
                    if (end == -1) {
                        end = tag.length();
                    }
                    value = tag.substring(index + 1, end);
                    index = end + 1;
                } else {
                    int start = index;
                    while (index < tag.length() && !isSpace(tag.charAt(index))) {
                        index++;
                    }
                    value = tag.substring(start, index);
                }
            }
            element.names.addElement(name);
            element.values.addElement(decode(value));
        }
    }

    private void addText(Node open, String raw) {
        StringBuffer sb = new StringBuffer(raw.length());
        boolean space = false;
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (isSpace(c)) {
                space = true;
            } else {
                if (space && sb.length() > 0) {
                    sb.append(' ');
                }
                space = false;
                sb.append(c);
            }
        }
        if (sb.length() == 0) {
            return;
        }
        Node text = new Node(open, null);
        text.text = decode(sb.toString());
        open.children.addElement(text);
    }

    private static boolean isSpace(char c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r';
    }

    /** Replaces the character references (&amp; &lt; &gt; &quot; &apos; &nbsp; &#n; &#xh;). */
    private static String decode(String s) {
        int amp = s.indexOf('&');
        if (amp == -1) {
            return s;
        }
        StringBuffer sb = new StringBuffer(s.length());
        int pos = 0;
        while (amp != -1) {
            sb.append(s.substring(pos, amp));
            int semi = s.indexOf(';', amp);
            if (semi == -1 || semi - amp > 8) {
                sb.append('&');
                pos = amp + 1;
            } else {
                String ref = s.substring(amp + 1, semi);
                char c = 0;
                if (ref.equals("amp")) {
                    c = '&';
                } else if (ref.equals("lt")) {
                    c = '<';
                } else if (ref.equals("gt")) {
                    c = '>';
                } else if (ref.equals("quot")) {
                    c = '"';
                } else if (ref.equals("apos")) {
                    c = '\'';
                } else if (ref.equals("nbsp")) {
                    c = ' ';
                } else if (ref.startsWith("#")) {
                    try {
                        c = (char) (ref.startsWith("#x") || ref.startsWith("#X")
                                ? Integer.parseInt(ref.substring(2), 16) : Integer.parseInt(ref.substring(1)));
                    } catch (NumberFormatException e) {
                        c = 0;
                    }
                }
                if (c != 0) {
                    sb.append(c);
                    pos = semi + 1;
                } else {
                    sb.append('&');
                    pos = amp + 1;
                }
            }
            amp = s.indexOf('&', pos);
        }
        sb.append(s.substring(pos));
        return sb.toString();
    }
}
