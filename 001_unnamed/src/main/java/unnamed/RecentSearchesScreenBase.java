/*
 * Base of screen 37 (title 831): the searches made last, which NavigationController.addFavorite
 * keeps (up to 20, the newest last, stored as settings field 64). Each row shows the text searched
 * for, the second query text and the image of the region searched in; the newest comes first.
 * The row command puts the chosen search back into the search form (8); the other commands start
 * a new search, go back, and, while there are searches, show the help text and the settings.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class RecentSearchesScreenBase extends BaseScreen4 implements CommandListener {

    protected final StringTable strings = resources;

    protected final NavigationController application = context;

    /** Starts a new search. */
    protected final Command confirmCommand = new ListenerCommand(Labels.startCommand, this);

    /** Goes back. */
    protected final Command menuCommand = new ListenerCommand(Labels.backCommand, this);

    /** The command of each row: the search of the row is made again. */
    protected final Command cancelCommand = new ListenerCommand(Labels.selectCommand, this);

    /** Shows the help text of the screen (action 29). */
    protected final Command helpCommand = new ListenerCommand(Labels.aboutCommand, this);

    /** Opens the settings (4). */
    protected final Command settingsCommand = new ListenerCommand(Labels.settingsCommand, this);

    protected abstract void showEntry(String title, String description, Picture button);

    protected abstract int getRowCount();

    protected abstract int getSelectedIndex();

    /**
     * Fills the list; the screen is made anew on each visit (needsData).
     */
    public void onEnter() {
        Collector searches = application.getFavoriteList();
        if (searches == null || getRowCount() > 0) {
            return;
        }
        for (int i = searches.size - 1; i >= 0; i--) {
            RecentSearch search = (RecentSearch) searches.get(i);
            ImageCache region = search.label != null
                    ? application.findRegion(search.sortOrder, search.label) : null;
            Picture image = region != null ? region.getImage() : ImageCache.getDefaultImage();
            showEntry(search.name != null ? search.name : "", search.alias, image);
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == cancelCommand) {
            Collector searches = application.getFavoriteList();
            int row = getSelectedIndex();
            if (searches != null && row >= 0 && row < searches.size) {
                repeat((RecentSearch) searches.get(searches.size - 1 - row));
            }
        } else if (command == confirmCommand) {
            application.resetSelection();
        } else if (command == menuCommand) {
            goBackAction();
        } else if (command == helpCommand) {
            navigator.handleAction(29, false);
        } else if (command == settingsCommand) {
            navigator.handleAction(4, true);
        }
    }

    /**
     * Puts a search back into the search form, as addFavorite took it from there.
     */
    private void repeat(RecentSearch search) {
        application.setRegionText(search.name);
        application.setQueryExtra(search.alias);
        application.setIncludeRoute(search.hidden);
        application.setSelectedRegion(search.label != null
                ? application.findRegion(search.sortOrder, search.label) : null);
        NamedKey key = application.findKey(search.dataId);
        if (key != null) {
            application.setSelectedKey(key);
        }
        navigator.handleAction(8, true);
    }
}
