package unnamed;

/**
 * MessageEncoder for channels that build their request from the place itself (RouteLayer): it
 * gives an empty text.
 */
final class NullTextSource implements MessageEncoder
{
    public final StringBuffer encode(final PlaceRecord placeRecord, final int format) {
        return new StringBuffer();
    }
}
