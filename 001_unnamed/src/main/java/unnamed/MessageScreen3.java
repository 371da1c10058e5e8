package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

public final class MessageScreen3 extends SubMenuScreen {
    private CommandMenu2 messageList;
    private boolean       hasHeader;

    public MessageScreen3() {
        messageList = new CommandMenu2(new FormTitle(StringTable.get((short) 676)),
                Styles.pressedButtonStyle);

        backCommand = new ListenerCommand(Labels.stopCommand, this);
        LabelItem statusItem = new LabelItem(null, null, null, StringTable.get((short) 200));
        statusItem.highlighted = true;
        messageList.appendItem(statusItem);
        hasHeader = true;
        messageList.addCommand(selectCommand, false);
        messageList.addCommand(backCommand, true);
    }

    public final void show(Display display) {
        messageList.setDisplay(display);
    }

    protected final void addMessage(String message) {
        messageList.appendItem(new LabelItem(null, null, null, message));
    }

    protected final void insertMessage(String message, int index) {
        // the status header, while shown, occupies the first row
        if (messageList.model.getItemCount() > index) messageList.insertItem(new LabelItem(null, null, null,
                message), index + ((hasHeader) ? 1 : 0));
        else addMessage(message);
    }

    protected final void setStatus(boolean clear) {
        String title;
        if (clear) {
            title = StringTable.get((short) 68);
        }
        else {
            title = StringTable.get((short) 676);
            messageList.removeItem(messageList.getItem(0));
            hasHeader = false;
        }
        messageList.setAlertText(title);
    }

    protected final int getMessageCount() {
        return messageList.getCurrentIndex() - ((hasHeader) ? 1 : 0);
    }
}
