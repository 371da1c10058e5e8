package unnamed;

public final class RequestScreen extends AbstractTool
{
	public RequestScreen(PlaceRecord category, int regionId)
	{
		super(AppContext.getInstance().getDataSource().get((short)709),
			  regionId, category, new WfsMessageEncoder());
	}

	protected final Marker buildRequest(StringBuffer baseUrl)
	{
		Marker request = findEntry(host + ":" + 16235, 
								   baseUrl.toString());
		return request;
	}
}
