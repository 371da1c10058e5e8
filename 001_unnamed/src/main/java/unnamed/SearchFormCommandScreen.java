package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Commands of the search form (screen 8, NoteEditorForm) over the search logic of SearchFormBase:
 * the form's button and its first command start the search (verifyAccess: wait screen 13, mode 0,
 * compact_search_request), the others go back, clear the form, open the category list (11) and,
 * while no place to search around is set, the list of the last searches (37).
 */
public abstract class SearchFormCommandScreen extends SearchFormBase implements CommandListener {

    /**
     * The application's controller, which holds what the form searches for.
     */
    protected static NavigationController navigation = context;

    /** The command of the form's search button. */
    protected final Command maxValue = new ListenerCommand(Labels.startCommand, this);

    /** Starts the search. */
    protected final Command acceptCommand = new ListenerCommand(Labels.startCommand, this);

    /** Leaves the form. */
    protected final Command discardCommand = new ListenerCommand(Labels.backCommand, this);

    /** Clears the form. */
    protected final Command deleteCommand = new ListenerCommand(Labels.clearCommand, this);

    /** Opens the category list (11). */
    protected final Command editCommand = new ListenerCommand(StringTable.get((short) 15), 1, 3, this);

    /** Opens the last searches (37), or tells that there are none yet. */
    protected final Command helpCommand = new ListenerCommand(Labels.viewCommand, this);

    public void commandAction(Command command, Displayable displayable) {
        if (command == maxValue || command == acceptCommand) {
            verifyAccess();
        } else if (command == discardCommand) {
            goBackAction();
        } else if (command == deleteCommand) {
            reset();
        } else if (command == editCommand) {
            navigateBack();
        } else if (command == helpCommand) {
            if (context.isCategoryListEmpty()) {
                showError();
            } else {
                openSettings();
            }
        }
    }
}
