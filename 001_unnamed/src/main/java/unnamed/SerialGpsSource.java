/*
 * A position source that passes 3 to its base, reports priority 3, and reads through a
 * ParserConnector on the serial port comm:AT5.
 */
package unnamed;

public final class SerialGpsSource extends PositionSource {
    public final int getPriority() {
        return 3;
    }

    protected SerialGpsSource(int n, PositionTracker locationProvider) {
        super(3, locationProvider);
    }

    protected final PositionProvider createView() {
        return new ParserConnector(handler, "comm:AT5", 2, 1000, 5000, 2147483647);
    }
}
