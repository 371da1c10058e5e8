/*
 * Keeps the contact picker's state in static fields, so every subclass instance reads and writes
 * the same contact list, contacts, current name, note and field settings. loadFieldConfig derives
 * the field type, field index and contact flag from the navigator's previous entry for 24.
 * saveContact then copies the current note and name onto the shared list control and hands that
 * control to the context before dispatching navigator action 13.
 */
package unnamed;

import javax.microedition.pim.Contact;

/**
 * Base screen for contact picker operations.
 */
public abstract class ContactPickerBase extends BaseScreen4 {

    /**
     * Static and shared by all subclasses; saveContact dereferences it, so it must be assigned
     * before saveContact runs.
     */
    protected static FormControl contactList;
    protected FormControl[] contactFields;

    protected static int contactFlag;
    private static int fieldType;
    private static int fieldIndex;
    private static int fieldCount;
    protected static Contact[] contacts;
    private static Contact currentContact;
    private static String currentName;
    /**
     * Starts as an empty string rather than null, so setHint gets a string even if no note was
     * ever set.
     */
    private static String currentNote = "";

    protected boolean loaded = true;

    protected static int getFieldType() {
        return fieldType;
    }

    protected static void setFieldIndex(int v) { fieldIndex = v; }
    protected static int getFieldIndex() { return fieldIndex; }

    protected static void setContactFlag(int v) { contactFlag = v; }

    protected static void setFieldCount(int v) { fieldCount = v; }
    protected static int getFieldCount() { return fieldCount; }

    protected static void setCurrentName(String v) { currentName = v; }
    protected static String getCurrentName() { return currentName; }

    protected static void setCurrentContact(Contact c) { currentContact = c; }
    protected static Contact getCurrentContact() { return currentContact; }

    protected static void setCurrentNote(String v) { currentNote = v; }
    protected static String getCurrentNote() { return currentNote; }

    public boolean isPagedLayout() {
        return true;
    }

    /**
     * Sets the field configuration from setting 24.
     */
    protected static void loadFieldConfig() {
        // Each mapped value sets the index and flag; for example, 3 gives type 0x08, index 4 and
        // flag 2. Cases 12, 14, 16 and 27 leave fieldType at its previous value. Any unlisted
        // value changes none of the three fields.
        switch (navigator.getPreviousEntry(24)) {
            case 0:
            case 20:
                fieldType = 0x01;
                fieldIndex = 1;
                contactFlag = 1;
                return;

            case 1:
            case 5:
            case 30:
                fieldType = 0x10;
                fieldIndex = 5;
                contactFlag = 1;
                return;

            case 2:
            case 26:
            case 40:
            case 41:
            case 42:
            case 43:
                fieldType = 0x02;
                fieldIndex = 2;
                contactFlag = 1;
                return;

            case 3:
                fieldType = 0x08;
                fieldIndex = 4;
                contactFlag = 2;
                return;

            case 12:
            case 14:
            case 16:
            case 27:
                fieldIndex = 6;
                contactFlag = 1;
                break;

            case 18:
                fieldType = 0x01;
                fieldIndex = 1;
                contactFlag = 1;
                return;

            default:
                break;
        }
    }

    /**
     * Applies the current note and name to the contact list and shows it.
     */
    protected final boolean saveContact() {
        // The hint is written only to an editable list, but the label is always replaced.
        if (contactList.editable) {
            ContactPickerBase.contactList.setHint(currentNote);
        }
        ContactPickerBase.contactList.setLabel(currentName);

        // The mode and the form control are set on the context before action 13 is dispatched. The
        // method returns true on every path.
        context.setMode(26);
        context.setFormControl(ContactPickerBase.contactList);
        navigator.handleAction(13, true);
        return true;
    }
}
