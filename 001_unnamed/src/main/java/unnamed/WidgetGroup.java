/*
 * Pairs a public name with a list of items in insertion order.
 */
package unnamed;

import java.util.Vector;

/**
 * A named group of items.
 */
public final class WidgetGroup {

    public String name;
    public Vector widgets;

    public WidgetGroup(final String name) {
        this.name = name;
    }

    public final void addWidget(final Item item) {
        // Created on the first add, so an empty group keeps null.
        if (widgets == null) {
            widgets = new Vector();
        }
        widgets.addElement(item);
    }

}
