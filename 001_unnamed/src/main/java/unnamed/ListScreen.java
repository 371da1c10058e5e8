/*
 * Screen that shows the visible entries of the context's current container. Once the static lists
 * are loaded, it follows them with one summary row per registry container. onEnter rebuilds the
 * rows, and subclasses supply the widgets through addItem, addLine, setTitle and updateIcon and
 * report the selected row and the enabled state. Selection handlers pass the chosen entry to the
 * shared context and then ask the navigator for the next action. onReset and openSelectedList open
 * dialogs built by DialogFactory.
 */
package unnamed;

import java.util.Enumeration;

public abstract class ListScreen extends BaseScreen4
{

    protected Container currentList;
    private Action connectAction;
    Action clearStateAction;
    private StaticListsLoader settings2;
    private Subscription listener;
    private Container itemArray[];
    private Locatable selectedItem;
    /**
     * Dialog state set by onReset: 3 while the confirm dialog for an active favorite list is up, 2
     * while the connect dialog is up, and 0 at first.
     */
    int state;

    public ListScreen()
    {
        connectAction = new ConnectAction(this);
        clearStateAction = new ClearStateAction(this);
        listener = null;
        state = 0;
        settings2 = context.getStaticLists();
        // With no running context, the favorite list becomes the container before the mode is
        // chosen.
        if(!context.isRunning())
        {
            context.setContainer(FavoriteList.getInstance());
        }
        // Mode is 1 when running, 3 when a previous state is pending, and 0 otherwise.
        if(context.isRunning())
        {
            screenMode = 1;
        } else
        if(context.getPreviousState() != 0)
        {
            screenMode = 3;
        } else
        {
            screenMode = 0;
        }
    }

    protected abstract void updateIcon(boolean flag);

    protected abstract void setTitle(String s);

    protected final void onSelect()
    {
        if(isEnabled())
        {
            Locatable locatable = selectedEntry();
            int i = context.getPreviousState();
            // Previous states 1 and 2 feed the route timer's start or end point and do not
            // navigate. Any other value stores the entry as the current position and requests
            // action 5.
            if(i == 1)
            {
                context.getRouteTimer().setStartPoint(locatable);
            } else
            if(i == 2)
            {
                context.getRouteTimer().setEndPoint(locatable);
            } else
            {
                context.setCurrentPosition(locatable);
                navigator.handleAction(5, true);
            }
        }
    }

    protected final void onOpen()
    {
        Locatable locatable = selectedEntry();
        context.getRouteTimer().setEndPoint(locatable);
    }

    protected final void onPlay()
    {
        if(isEnabled())
        {
            Locatable locatable = selectedEntry();
            context.getEngineWrapper().setLocation(locatable.getHeight(), locatable.getWidth());
            navigator.handleAction(43, true);
        }
    }

    protected final void onDelete()
    {
        if(isEnabled())
        {
            context.setCurrentPosition(selectedEntry());
            navigator.handleAction(5, true);
        }
    }

    protected final void onSave()
    {
        if(isEnabled())
        {
            context.setCurrentPosition(selectedEntry());
            navigator.handleAction(24, true);
        }
    }

    protected static void showCategory()
    {
        context.setMode(8);
        navigator.handleAction(13, true);
    }

    protected final Locatable selectedEntry()
    {
        // This is valid only for rows that come from currentList; openSelectedList handles the
        // summary rows after them.
        return currentList.getItem(selectedIndex());
    }

    protected final void onReset()
    {
        // Only a FavoriteList triggers a dialog; for any other container nothing happens.
        if(currentList instanceof FavoriteList)
        {
            FavoriteList favoritelist = (FavoriteList)currentList;
            if(favoritelist.isActive())
            {
                state = 3;
                String s = StringTable.get((short)69);
                String s1 = StringTable.get((short)306);
                showDialog(DialogFactory.getInstance().createDialog(s, s1, clearStateAction, false));
            } else
            {
                state = 2;
                String s2 = StringTable.get((short)26);
                String s3 = StringTable.get((short)27);
                showDialog(DialogFactory.getInstance().createDialog(s2, s3, connectAction, new NoopAction(null), false));
            }
        }
    }

    protected final void onConfirm()
    {
        selectedItem = selectedEntry();
        context.setHome(selectedItem, false);
        navigator.handleAction(6, true);
    }

    protected abstract int selectedIndex();

    protected abstract boolean isEnabled();

    protected abstract void addLine(String s);

    protected abstract void addItem(String s, String s1);

    protected void onAfterLoad()
    {
    }

    protected void onBackPressed()
    {
    }

    protected void onExit()
    {
    }

    public final void onEnter()
    {
        // The onExit hook runs before any rows are added. onAfterLoad and onBackPressed run after
        // the rows or the loading dialog.
        onExit();
        currentList = context.getActivationStatus();
        String s = StringTable.get((short)430);
        if(context.isRunning())
        {
            s = currentList.title;
        }
        setTitle(s);
        updateIcon(!currentList.editable);
        Enumeration enumeration = currentList.elements();
        while(enumeration.hasMoreElements()) 
        {
            Locatable locatable = (Locatable)enumeration.nextElement();
            if(locatable.isVisible())
            {
                addItem(locatable.getTitle(), locatable.getSubtitle());
            }
        }
        if(settings2.isLoaded())
        {
            // A changed flag forces the shared registry to be rebuilt once; the flag is then
            // cleared so later entries reuse the registry.
            if(Container.changed)
            {
                Container.registry = null;
                Container.initRegistry();
                Container.changed = false;
            }
            itemArray = Container.registry;
            if(!context.isRunning())
            {
                // entry 0 is skipped
                for(int i = 1; i < itemArray.length; i++)
                {
                    Container container = itemArray[i];
                    int count = container.size();
                    addLine((new StringBuffer()).append(count).append(" ").append(container.title).toString());
                }

            }
        } else
        {
            String s1 = StringTable.get((short)69);
            String s2 = StringTable.get((short)800);
            ProgressAccessory connectionCanceller = ProgressAccessories.getInstance().getConnectionContext();
            DialogFactory dialogfactory = DialogFactory.getInstance();
            Subscription s2Cancel;
            // The load subscription is created on the first unloaded entry and reused on later
            // ones, so repeated visits share one listener.
            if(listener != null)
            {
                s2Cancel = listener;
            } else
            {
                s2Cancel = listener = new ShowAndResetAction(this, settings2);
            }
            ListBackAction refreshHandler = new ListBackAction(this);
            showDialog(dialogfactory.createDialog(s1, s2, connectionCanceller, s2Cancel, refreshHandler, false));
            settings2.load(10);
        }
        onAfterLoad();
        onBackPressed();
    }

    protected final void openSelectedList()
    {
        int count = currentList.size();
        // Summary rows follow the list rows and begin at registry entry 1. With a list of size 3,
        // selected row 3 opens entry 1 and row 4 opens entry 2.
        Container container = itemArray[selectedIndex() - count + 1];
        // An unavailable container shows an information dialog with a no-op action instead of
        // navigating.
        if(container.isAvailable())
        {
            context.setContainer(container);
            navigator.handleAction(30, true);
        } else
        {
            String s = StringTable.get((short)430);
            String s1 = StringTable.get((short)494);
            showDialog(DialogFactory.getInstance().createDialog(s, s1, new NoopAction(null), false));
        }
    }

}
