/*
 * A tool screen with a looked-up title and a WfsMessageEncoder. parseResponse looks up the entry
 * keyed by the label plus a fixed suffix against the URL text.
 */
package unnamed;

public final class RequestScreen extends AbstractTool
{
	public RequestScreen(PlaceRecord category, int regionId)
	{
		super(NavigationController.getInstance().getDataSource().getText((short)709),
			  regionId, category, new WfsMessageEncoder());
	}

	protected final Marker parseResponse(StringBuffer baseUrl)
	{
		Marker request = findEntry(label + ":" + 16235, 
								   baseUrl.toString());
		return request;
	}
}
