/*
 * A CommandMenu2 for an OptionsScreen that closes that screen's menu on key code -8 and passes
 * every other key to the base class.
 */
package unnamed;

final class ContentController extends CommandMenu2 {
    private final OptionsScreen screen;

    ContentController(OptionsScreen screen, TitleBar w) {
        super(w);
        this.screen = screen;
    }

    protected final void keyPressed(int key) {
        if (key == -8) {
            OptionsScreen.closeMenu(screen);
        } else {
            super.keyPressed(key);
        }
    }
}
