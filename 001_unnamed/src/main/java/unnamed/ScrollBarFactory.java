package unnamed;

// Creates the default scroll bar.
public class ScrollBarFactory {
    public ScrollBar createScrollBar(final SizeListener parent,
            final WidgetModel listener) {
        return new DefaultScrollBar(parent, listener);
    }
}
