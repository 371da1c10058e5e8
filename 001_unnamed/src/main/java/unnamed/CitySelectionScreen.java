/*
 * Startup screen base that always needs data. showMessage clears the selected region; for non-empty
 * text it selects a new region of that name, puts it first among the recent ones, and goes to
 * screen 8.
 */
package unnamed;

public abstract class CitySelectionScreen extends BaseScreen4 {

    public final boolean needsData () {
        return true;
    }
    protected static void showMessage(String text) {
        context.setSelectedRegion((ImageCache) null);

        if (text != null && !text.equals("")) {
            ImageCache info = new ImageCache(-1, text, null);
            context.setSelectedRegion(info);
            context.removeContactCategory(info);
        }
        navigator.handleAction(8, false);
    }

}
