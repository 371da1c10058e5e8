/*
 * A TextInputScreen whose handleKey only adds locking on the instance before delegating to the
 * base class.
 */
package unnamed;

public final class NamedMenu extends TextInputScreen {
    public NamedMenu(String id, String name, int items, int maxLength,
            WidgetModel model) {
        super(id, name, items, maxLength, model);
    }

    public final synchronized boolean handleKey(int keyCode, int actionCode) {
        return super.handleKey(keyCode, actionCode);
    }
}
