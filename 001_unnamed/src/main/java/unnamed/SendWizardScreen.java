package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.pim.Contact;

/**
 * Steps of the "send to someone" wizard (screen 24); the subclass builds the entries of each step
 * and reports the chosen entry (getLastIndex) and the typed texts (getItemText). The steps, as
 * inferred from the entries SendWizard builds for each state:
 * 0 what to send, 1 the share channel (createLayers), 2 who receives it, 3 a contact or a typed
 * recipient, 4 the contact list, 5 the typed number or e-mail address, 6 one of the contact's
 * numbers or addresses, 7 the message, 8 the summary, whose ok sends through saveContact,
 * 9 the sender's own number or address. A channel whose maxLength is 1 sends e-mail.
 */
public abstract class SendWizardScreen extends ContactPickerBase implements CommandListener {

    protected static int state;

    /** The text table and the application, as the wizard screens name them. */
    protected StringTable texts = resources;

    protected NavigationController controller = context;

    protected Command okCommand = new ListenerCommand(Labels.confirmCommand, this);

    protected Command selectCommand = new ListenerCommand(Labels.selectCommand, this);

    protected Command cancelCommand = new ListenerCommand(Labels.homeCommand, this);

    protected abstract void buildItems();

    /** @return the index of the chosen entry, counted from the first entry below the header */
    protected abstract int getLastIndex();

    protected abstract int getItemKind(int index);

    protected abstract String getItemText(int index);

    /** @return the entered number checked as a phone number, or null after an error dialog */
    protected abstract String getTitle();

    /** @return the entered address checked as an e-mail address, or null after an error dialog */
    protected abstract String getHelpText();

    protected abstract void commitChanges();

    public void onEnter() {
        if (state == 0) {
            loadFieldConfig();
            // a search hit (12, 14) comes with what is sent (6) set and no entry to choose: the channel is next
            if (getFieldIndex() == 6) {
                state = 1;
            }
        }
        buildItems();
    }

    protected final void setState(int newState) {
        state = newState;
        buildItems();
    }

    /**
     * Drops the wizard back to its first step.
     */
    public final void resetWizard() {
        state = 0;
    }

    /**
     * @return the PIM field the channel sends to: EMAIL (103) or TEL (115)
     */
    protected final int getKey() {
        return contactList.maxLength == 1 ? 103 : 115;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == cancelCommand) {
            state = 0;
            goBackAction();
            return;
        }
        if (command != okCommand && command != selectCommand) {
            return;
        }
        int index = getLastIndex();
        switch (state) {
            case 0:
                setFieldIndex(getItemKind(index));
                setState(1);
                break;
            case 1:
                for (int i = 0; i < contactFields.length; i++) {
                    if (contactFields[i] != null && index-- == 0) {
                        contactList = contactFields[i];
                        setState(2);
                        return;
                    }
                }
                break;
            case 2:
                setState(index == 0 ? 3 : 9);
                break;
            case 3:
                setState(index == 0 && controller.getContactNameFormat() != 3 ? 4 : 5);
                break;
            case 4:
                if (contacts == null || index < 0 || index >= contacts.length) {
                    setState(5);
                    break;
                }
                Contact contact = contacts[index];
                setCurrentContact(contact);
                int count = contact.countValues(getKey());
                if (count == 1) {
                    setCurrentName(contact.getString(getKey(), 0));
                    setState(7);
                } else {
                    setState(count == 0 ? 5 : 6);
                }
                break;
            case 5: {
                String recipient = contactList.maxLength == 1 ? getHelpText() : getTitle();
                if (recipient != null) {
                    setCurrentName(recipient);
                    setState(7);
                }
                break;
            }
            case 6:
                setCurrentName(getCurrentContact().getString(getKey(), index));
                setState(7);
                break;
            case 7:
                setCurrentNote(getItemText(0));
                setState(8);
                break;
            case 8:
                state = 0;
                saveContact();
                break;
            case 9:
                commitChanges();
                setState(2);
                break;
        }
    }
}
