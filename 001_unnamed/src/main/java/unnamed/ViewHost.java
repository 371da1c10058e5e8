/*
 * Exposes a CommandMenu2 model, a WidgetModel view and an update2 call.
 */
package unnamed;

public interface ViewHost {
    public CommandMenu2 getModel();
	public WidgetModel getView();

	public void update2();
}
