package unnamed;

/**
 * The map's view of its canvas (MapCanvas): the drawing surface, the screen size as level
 * (width) and mode (height), pointer support, and the active, enabled and visible states.
 */
public interface PreferenceStore {
    DrawingSurface getModel();

    int getLevel();

    int getMode();

    boolean isActive();

    void setActive(boolean active);

    boolean isVisible();

    void setEnabled(boolean enabled);

    void reset();

    /** Whether a popup is shown over the canvas (AppCanvas.hasKeyboard). */
    boolean hasKeyboard();

    /** Whether the soft-key menu is open over the canvas (AppCanvas.isPaused). */
    boolean isPaused();
}
