package unnamed;

/**
 * Handler of the items of a CommandMenu2, kept by its list model.
 */
public interface ItemHandler {
}
