/*
 * Adds itself to a StaticListsLoader's listener vector on construction and removes itself in
 * execute, locking the vector each time. refresh completes the view.
 */
package unnamed;

public class Subscription extends ViewController implements ListsLoadedListener
{
    private StaticListsLoader  network;

    public Subscription(StaticListsLoader manager)
    {
        network = manager;
        synchronized (network.listeners)
        {
            network.listeners.addElement(this);
        }
    }

    public void execute()
    {
        synchronized (network.listeners)
        {
            network.listeners.removeElement(this);
        }
    }

    public final void refresh()
    {
        getView().complete();
    }
}
