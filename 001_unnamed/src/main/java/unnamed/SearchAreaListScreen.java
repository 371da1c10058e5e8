/*
 * Screen that lists icon items and text messages in a list view and reads back the selected row.
 * The list view's constructor receives this screen and writes its model into listener. onDisplay
 * later hands that model back to the view before showing it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * An image list displays a list of icons and their corresponding text labels.
 */
public final class SearchAreaListScreen extends ImageListScreen {

    /**
     * Initialized before the constructor body runs. Its constructor sets listener, which has no
     * initializer of its own and so keeps that value.
     */
    private ListView list = new ListView(this, new TitleBar(
            resources.get((short) 131)), Styles.pressedButtonStyle);
    // Model handed over by the list view.
    WidgetModel listener;

    public SearchAreaListScreen() {
        list.addCommand(refreshCommand, false);
        list.addCommand(backCommand, false);
    }

    public final void onDisplay(Display display) {
        list.setListener(listener);
        list.show(display);
    }

    protected final void addImageItem(final String name, final Image image) {
        list.addStyledItem(new IconItem(name, image), Styles.smallStyle);
    }
    
    protected final int getCount() {
        int count = list.computeColumns();
        // A result of -1 is mapped to 0, so getLabel then reads the first item.
        if (count == -1) {
            return 0;
        }
        return count;
    }
    
    protected final String getLabel() {
        UiComponent c = list.getItem(getCount());
        return c instanceof WrappedTextLabel ? ((WrappedTextLabel) c).getText() : "";
    }

    protected final void refresh() {
        list.clearItems();
    }

    protected final void showMessage(String message) {
        WrappedTextLabel label = new WrappedTextLabel(null, message, Styles.smallStyle);
        label.tag = 3;
        list.appendItem(label);
    }

    protected final void showWarning(String errorText) {
        list.showWarning(errorText);
    }

    static Command getCloseCommand(SearchAreaListScreen screen) {
        return screen.backCommand;
    }
}
