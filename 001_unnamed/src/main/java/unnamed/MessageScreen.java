/*
 * Screen over the user's saved messages, loaded once at construction, that moves by state between
 * a list, a detail view and an action menu. showDetail fixes which message is chosen and showMenu
 * sets up three labels. handleSelection then turns the chosen message into a route end point, a
 * map marker or the home location. deleteSelected removes a message from the record store.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public abstract class MessageScreen extends BaseScreen4
{

    public MessageScreen()
    {
        items = settings.loadUserMessages();
    }

    protected final void handleSelection()
    {
        // In state 0 selection only goes back, while other states act on the message stored by
        // showDetail.
        if(state == 0)
        {
            goBackAction();
            return;
        }
        SavedEntry item = items[selectedIndex];
        RecordEntry entry = new RecordEntry(item.title, item.description, item.rank, item.width, (short)0);
        // Here getSelectedAction gives the menu choice, whereas in showDetail it gave the message
        // index.
        switch(getSelectedAction())
        {
        case 0: // '\0'
            context.getRouteTimer().setEndPoint(entry);
            break;

        case 1: // '\001'
            context.getEngineWrapper().notifyPoint(new GeoPoint(items[selectedIndex].rank, items[selectedIndex].width), context.getDataSource().getImage(2), true, 2);
            navigator.handleAction(43, true);
            break;

        case 2: // '\002'
            NavigationController.getInstance().setHome(entry, true);
            navigator.handleAction(6, true);
            break;
        }
    }

    protected final void showMenu()
    {
        state = 2;
        menuLabels = new String[3];
        menuLabels[0] = resources.get((short)121);
        menuLabels[1] = resources.get((short)135);
        menuLabels[2] = resources.get((short)119);
    }

    protected final void showDetail()
    {
        selectedIndex = getSelectedAction();
        state = 1;
        // With no items or a negative index, state still becomes 1 but detailText keeps its old
        // value.
        if(items == null || selectedIndex < 0)
            return;
        if(items.length > 0)
            detailText = (new StringBuffer()).append(items[selectedIndex].description).append("\n ").append(resources.get((short)1)).append(": ").append(items[selectedIndex].summary).toString();
        else
            detailText = null;
    }

    protected final void deleteSelected()
    {
        // The message's count field serves as its record id. Store errors are ignored, and the
        // store is closed in finally before action 25 runs.
        SavedEntry item = items[getSelectedAction()];
        RecordStore messageStore = null;
        try
        {
            messageStore = RecordStore.openRecordStore("usermessages", false);
            messageStore.deleteRecord(item.count);
        }
        catch(RecordStoreException e) { }
        finally
        {
            if(messageStore != null)
                try
                {
                    messageStore.closeRecordStore();
                }
                catch(RecordStoreException e) { }
        }
        navigator.handleAction(25, false);
    }

    protected abstract int getSelectedAction();

    protected int state;
    protected SavedEntry items[];
    private int selectedIndex;
    protected String detailText;
    protected String menuLabels[];
}
