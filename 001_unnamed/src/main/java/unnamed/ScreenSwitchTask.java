/*
 * Runnable that shows the my-position screen and then closes the shared navigator.
 */
package unnamed;

final class ScreenSwitchTask implements Runnable {
    private final RandomMath owner;

    ScreenSwitchTask(RandomMath owner) {
        this.owner = owner;
    }

    public final void run() {
        HomeScreenBase.showMyPositionScreen();
        BaseScreen4.navigator.close();
    }
}
