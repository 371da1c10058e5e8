/*
 * Page request base created with fixed flags (true, false, 2). findEntry delegates to the static
 * SmsManager.sendText, serialised on the instance lock.
 */
package unnamed;

public abstract class AbstractTool extends PageRequest {

	private SmsManager resolver = SmsManager.getInstance();

	public AbstractTool(String paramString, int paramInt,
			PlaceRecord paramHost, MessageEncoder paramCallback) {
		super(paramString, paramInt, true, false, 2, paramHost, paramCallback);
	}

	protected final synchronized Marker findEntry(
			String paramString1, String paramString2) {
		return SmsManager.sendText(paramString1, paramString2);
	}

}
