package unnamed;

/**
 * The stack of popup forms shown over the current screen of the MasterCanvas.
 */
public interface PopupStack {
    /**
     * @return the topmost popup, or null when none is shown; with remove true it is also taken off
     */
    FormBase peek(boolean remove);

    /**
     * @return the popups from the topmost down, or null when none is shown
     */
    FormBase[] getItems();
}
