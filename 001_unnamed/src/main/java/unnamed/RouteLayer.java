/*
 * NetworkOpener using data-source entry 59 as its name. parseResponse ignores the buffer and opens a
 * connection from the place's position and label, with either the hint or the place value.
 */
package unnamed;

import java.io.IOException;

public final class RouteLayer extends NetworkOpener {
	public RouteLayer(final PlaceRecord placeRecord, final int trackingmode) {
        super(
			NavigationController.getInstance().getDataSource().getText((short) 59),
			trackingmode, 
			false, 
			placeRecord, 
			new NullTextSource());
	}

	protected final Marker parseResponse(final StringBuffer buffer) throws IOException {
		return openConnection(context.primaryId, context.secondaryId, context.label,label, (editable ? hint : context.name));
	}
}
