/*
 * Process-wide holder of the factory that builds scroll bars. setCreator must run before any
 * createScrollBar call, or the call throws IllegalArgumentException.
 */
package unnamed;

/**
 * A means of sharing the ScrollBarCreator with the UI module.
 */
public final class ScrollBarProvider {

    private static final ScrollBarProvider instance = new ScrollBarProvider();
    private ScrollBarFactory creator;

    public static ScrollBarProvider getInstance() {
        return instance;
    }

    public final void setCreator(final ScrollBarFactory creator) {
        this.creator = creator;
    }

    public final ScrollBar createScrollBar3(final
            SizeListener eventsCallback) {
        // Same as createScrollBar2 with no model.
        return createScrollBar2(eventsCallback, null);
    }

    public final ScrollBar createScrollBar2(
            final SizeListener eventsCallback,
            final WidgetModel listener) {

        // Fails fast instead of returning null, so callers never receive a missing scroll bar.
        if (creator == null) {
            throw new IllegalArgumentException(
                    "ScrollBarCreator must be set before createScrollBar() is called");
        }

        return creator.createScrollBar(eventsCallback, listener);
    }

}
