package unnamed;

public abstract class AbstractTool extends BaseTool {

	private EntryResolver resolver = EntryResolver.getInstance();

	public AbstractTool(String paramString, int paramInt,
			ToolHost paramHost, ToolCallback paramCallback) {
		super(paramString, paramInt, true, false, 2, paramHost, paramCallback);
	}

	protected final synchronized Marker findEntry(
			String paramString1, String paramString2) {
		return EntryResolver.resolve(paramString1, paramString2);
	}

}
