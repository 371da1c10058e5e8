/*
 * NetworkOpener using data-source entry 59 as its URL. parseBody ignores the buffer and opens a
 * connection from the place's score, distance and label, with either the query or the place value.
 */
package unnamed;

import java.io.IOException;

public final class RouteLayer extends NetworkOpener {
	public RouteLayer(final PlaceRecord placeRecord, final int trackingmode) {
        super(
			NavigationController.getInstance().getDataSource().lookup((short) 59),
			trackingmode, 
			false, 
			placeRecord, 
			new NullTextSource());
	}

	protected final Marker parseBody(final StringBuffer buffer) throws IOException {
		return openConnection(place.bestScore, place.bestDistance, place.label,url, (useQuery ? query : place.value));
	}
}
