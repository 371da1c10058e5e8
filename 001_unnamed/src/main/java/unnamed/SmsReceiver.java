/*
 * Waits for one incoming message and turns a text message with the //WAYF prefix into a saved
 * entry. After the prefix comes a command letter R, D or F, then space-terminated integers whose
 * last one is a checksum, then '}'-separated text fields. A valid message is stored through
 * RmsStorage, and the stripped sender address is passed to showErrorDialog. A receive failure,
 * unknown command, bad number or checksum mismatch shows the dialog built from strings 74 and 389,
 * while a non-text message is ignored.
 */
package unnamed;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsReceiver implements Runnable {
    private MessageConnection connection;
    private String command;
    private String address;
    private LaneImageFactory strings;

    public SmsReceiver(MessageConnection conn, LaneImageFactory str) {
        this.connection = conn;
        this.strings = str;
    }

    public final void run() {
        Message msg;
        try {
            // receive blocks until a message arrives, so each call to run handles exactly one
            // message.
            msg = this.connection.receive();
        } catch (IOException e) {
            ScreenManager settings = NavigationController.getInstance().getSettingsStore();
            String funcTitle = this.strings.getText((short) 74);
            String conversionMessage = this.strings.getText((short) 389);
            FormBase dialog = DialogFactory.getInstance().createDialog(funcTitle, conversionMessage, ViewController.DEFAULT_VIEW, true);
            settings.show(dialog);
            return;
        }

        if (msg instanceof TextMessage) {
            TextMessage tmsg = (TextMessage) msg;
            this.address = tmsg.getAddress();
            String payload = tmsg.getPayloadText();
            if (payload.startsWith("//WAYF")) {
                // command letter, space-separated numbers ending with a checksum, then '}'-separated text fields
                this.command = payload.substring("//WAYF".length());
                if (this.command.length() == 0) {
                    this.sendError();
                    return;
                }
                int offset = 0;
                // The letter is matched case-insensitively. The offsets below skip one character
                // for R and F, and two for D, before the first number.
                char command = this.command.toUpperCase().charAt(0);
                // Index of the checksum among the parsed numbers: R reads five numbers with the
                // checksum fifth, while D and F read three with the checksum third.
                int valuesEnd = 2;
                int fieldsCount = 0;

                switch (command) {
                    case 82: //UPPERCASE R
                        offset++;
                        fieldsCount = 3;
                        valuesEnd = 4;
                        break;
                    case 68: //UPPERCASE D
                        offset += 2;
                        fieldsCount = 2;
                        break;
                    case 70: // UPPERCASE F
                        offset++;
                        fieldsCount = 6;
                        break;
                    default:
                        this.sendError();
                        return;
                }

                int[] values = new int[5];

                // Every number, the checksum included, must end with a space, so a payload with no
                // space after the checksum is rejected.
                for (int v = 0; v <= valuesEnd; ++v) {
                    int space = this.command.indexOf(' ', offset);
                    if (space == -1) {
                        this.sendError();
                        return;
                    }

                    String valuestr = this.command.substring(offset, space);
                    try {
                        values[v] = Integer.parseInt(valuestr);
                    } catch (NumberFormatException e) {
                        this.sendError();
                        return;
                    }
                    offset = space + 1;
                }

                int checksum = 0;

                // XORs the low byte of each data number and then 0x57. Data values 10 and 300 give
                // 10 ^ 44 = 38, then 38 ^ 0x57 = 113, so the checksum must be 113.
                for (int v = 0; v < valuesEnd; ++v) {
                    checksum ^= values[v] & 0xFF;
                }

                checksum ^= 0x57;
                if (checksum != values[valuesEnd]) {
                    this.sendError();
                    return;
                }

                double m = 100000000.0D;

                // rescale the transmitted values
                for (int v = 0; v < valuesEnd; ++v) {
                    // Computed in double and truncated to int, so a received 100000000 becomes
                    // 683565275.
                    values[v] = (int) (((double) values[v] / m) * 6.835652755764316E08);
                }

                String[] fields = new String[fieldsCount];

                // Fields fill from the last index down, so the first '}'-terminated segment lands
                // in fields[fieldsCount - 1]. Once no '}' remains, the higher slots still left
                // become empty and fields[0] takes the rest of the text; for D, "a}b" gives
                // fields[1] = "a" and fields[0] = "b".
                for (int f = fieldsCount - 1; f >= 0; --f) {
                    int end = this.command.indexOf("}", offset);
                    if (end == -1) {
                        if (f != 0) {
                            fields[f] = "";
                            continue;
                        }

                        end = this.command.length();
                    }

                    fields[f] = this.command.substring(offset, end);
                    offset = end + 1;
                }

                SavedEntry savedEntry;
                this.address = UnitStrings.stripHostPrefix(this.address);
                // F builds a type-5 entry from all six fields, passed in the order they appeared
                // in the text. R and D both build a type-1 entry from the first two numbers and
                // two fields.
                switch (command) {
                    case 70: // If Command = UPPERCASE F
                        savedEntry = new SavedEntry(5, this.address, values[0], values[1], fields[5], fields[4], fields[3], fields[2], fields[1], fields[0]);
                        break;
                    default:
                        savedEntry = new SavedEntry(1, this.address, values[0], values[1], fields[1], fields[0]);
                }

                RmsStorage.getInstance().saveUserMessage(savedEntry);
                ScreenManager screens = NavigationController.getInstance().getSettingsStore();
                screens.showErrorDialog(this.address);
                return;
            }

            this.sendError();
        }
    }


    /**
     * Reports a rejected message with the dialog built from strings 74 and 389, through the screen
     * manager from the settings store.
     */
    private void sendError() {
        ScreenManager screens = NavigationController.getInstance().getSettingsStore();
        String title = this.strings.getText((short) 74);
        String message = this.strings.getText((short) 389);
        FormBase dialog = DialogFactory.getInstance().createDialog(title, message, ViewController.DEFAULT_VIEW, true);
        screens.show(dialog);
    }
}
