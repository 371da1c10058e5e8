package unnamed;

/**
 * A form field of a page that the user switches on or off (a check box): a ScreenHandle whose
 * value is sent only while it is on.
 */
public interface SelectableItem extends ScreenHandle {
}
