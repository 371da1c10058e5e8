/*
 * Startup screen base that always needs data. showMessage clears the start image, shows a new one
 * for non-empty text and plays a sound.
 */
package unnamed;

public abstract class StartupScreen2 extends BaseScreen4 {

    public final boolean needsData () {
        return true;
    }
    protected static void showMessage(String text) {
        AppContext.setStartImage((ImageCache) null);

        if (text != null && !text.equals("")) {
            ImageCache info = new ImageCache(-1, text, null);
            AppContext.setStartImage(info);
            AppContext.showStartImage(info);
        }
        soundPlayer.play(8, false);
    }

}
