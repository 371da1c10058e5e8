/*
 * What the MIDlet keeps between start and destroy: the application model and whether the start-up
 * went through, so that destroyApp saves state only for a started application.
 */
package unnamed;

public final class StateHolder {

    public NavigationController handler;

    public boolean active;
}
