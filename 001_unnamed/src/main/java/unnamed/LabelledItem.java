/*
 * Worker task that, in modes 1 to 3, downloads bytes from the service client's current URL with
 * getText appended and keeps the result in cachedText. Other modes do nothing. Per canRunWith,
 * this task can run alongside any other LabelledItem.
 */
package unnamed;

public abstract class LabelledItem extends WorkerTask {
	protected int mode;
	protected Object cachedText;
	protected static final NavigationController application;
	private static ServiceClient stringCache = (application = NavigationController.getInstance()).getServiceClient();

	public LabelledItem(int mode, int priority) {
		super(priority);
		this.mode = mode;
	}

	public final void execute() {
		if(this.mode == 1 || this.mode == 2 || this.mode == 3) {
			StringBuffer buffer;
			(buffer = new StringBuffer(stringCache.getCurrentUrl())).append(this.getText());
			this.cachedText = stringCache.downloadBytes(buffer);
		}

	}

	public abstract String getText();

	public final boolean canRunWith(WorkerTask other) {
		return other instanceof LabelledItem;
	}

	public void finish() {
	}
}
