/*
 * A setting that is switched by the actions StateOnAction (2), StateOffAction (0) and
 * ResetAction (Integer.MAX_VALUE, then back to the screen saved last): the actions set timeout and
 * the holder applies it.
 */
package unnamed;

public abstract class GameConfig {

    /**
     * The value the next apply uses.
     */
    public int timeout;

    /**
     * The browser menu (services pages) the setting is shown in; BackCommandHandler closes it.
     */
    public Navigator menu;

    /**
     * Puts the current timeout into effect.
     */
    public abstract void apply();
}
