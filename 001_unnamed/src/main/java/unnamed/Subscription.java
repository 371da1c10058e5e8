package unnamed;

public class Subscription extends ViewController implements ListsLoadedListener
{
    private Network  network;

    public Subscription(Network manager)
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
