package unnamed;

/**
 * A screen change that ends the running guidance first; GameController.switchTo runs it at once
 * or, while a route or search is active, after the user confirms. 100 makes the main menu the
 * base screen, 300 puts the route screen on it, any other id goes back that many screens.
 */
final class DeferredAction implements Runnable {
    private final GameController controller;
    private final int target;

    DeferredAction(GameController controller, int target) {
        this.controller = controller;
        this.target = target;
    }

    public final void run() {
        if (controller.screenId == 2 && controller.routeController != null) {
            controller.routeController.onCancel(false);
        }
        if (target == 100) {
            controller.setDirty(false, false);
        } else if (target == 300) {
            controller.setDirty(true, false);
        } else {
            controller.hasItem(target);
        }
    }
}
