package unnamed;

import java.io.IOException;
import java.util.Stack;

/**
 * What HtmlPageLoader needs while it turns a page's markup into widgets: the markup reader, the
 * page (current), the element new widgets go into (top) with the elements above it (stack), the
 * form that collects the fields (writer), and whether the reader is inside the title (complete).
 */
final class ParseState {

    final HtmlReader parser;

    final FlowPanel current;

    BaseItem top;

    final Stack stack = new Stack();

    QueryItem writer;

    boolean complete;

    ParseState(CountingReader event, FlowPanel page) throws IOException {
        this.parser = new HtmlReader(event);
        this.current = page;
        this.top = page;
    }

    /**
     * Puts the widget into the element being filled. Inside a select field, the text of an
     * option becomes the option's label and nothing else is kept.
     */
    final void addElement(Object element) {
        if (top instanceof ComboBox) {
            if (element instanceof TextBlockItem) {
                ((ComboBox) top).setLabel(((TextBlockItem) element).text);
            }
            return;
        }
        top.addChild(element);
    }

    /**
     * Adds an option with this value to the select field being filled.
     */
    final void append(String value) {
        if (top instanceof ComboBox) {
            ((ComboBox) top).addOption(value);
        }
    }
}
