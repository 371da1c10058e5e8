package unnamed;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsConnection extends BaseItem implements StateListener, Runnable {

    /** The connection. */
    private MessageConnection connection = null;
    /** The stopped. */
    public boolean stopped = false;
    /** The busy. */
    private boolean busy = false;
    /** The buffer used for constructing the SMS messages. */
    private StringBuffer messageBuffer = new StringBuffer();
    /** The item to be sent. */
    public AbstractPlace recipient = null;
    /** The sender. */
    public String sender = null;
    /** The offset of the last parsed token. */
    private int parsePos;
    /** The end of the last parsed token. */
    private int parseEnd;

    /**
     * Constructs SmsConnection.
     */
    public SmsConnection(int id, AppController controller) {
        // The id parameter is ignored. The base item is always created with id 700.
        super(700, controller);
    }

    /**
     * Send a SMS message.
     *
     * @param phoneRaw The phone number.
     * @param smsRaw The message.
     */
    public final void sendMessage(String phoneRaw, String smsRaw) {
        if (!busy) {
            String phone = null;
            if (!(phoneRaw == null || phoneRaw.length() <= 0)) {
                // The trim result is discarded, so only the digit filter below cleans the number.
                phoneRaw.trim();
                char[] ckar = phoneRaw.toCharArray();
                int length = ckar.length;
                if (length == 0) {
                    phone = new String(ckar);
                } else {
                    int index = 0;
                    for (int loop = 0; loop < length; loop++) {
                        char ch = ckar[loop];
                        if (ch >= '0' && ch <= '9') {
                            ckar[index++] = ch;
                        } else if (ch == '+') {
                            // A '+' is kept only as the first kept character. All other non-digits
                            // are dropped.
                            if (index == 0) {
                                ckar[index++] = ch;
                            }
                        }
                    }
                    phone = new String(ckar, 0, index);
                }

                // Newlines are replaced because the body is split on '\n' by parseIncoming on the
                // receiving side.
                String sms = (smsRaw == null) ? "" : smsRaw.replace('\n', ' ');

                busy = false;
                super.owner.hasFlag(1);
                super.owner.fetch(this, StringTable.getString(139));
                ((PlacePicker) ((GameController) super.owner).getGameScreen(601)).onItemChanged(recipient);

                messageBuffer.setLength(0);
                // The layout is: header, text, blank title, phone and spare lines, then
                // "type;[count;]rank;value;2". The trailing 2 is the type byte that parseIncoming
                // reads from after the last ';'.
                messageBuffer.append("TLM");
                messageBuffer.append(' ');
                messageBuffer.append('\n');
                messageBuffer.append(sms);
                messageBuffer.append('\n');
                messageBuffer.append('\n');
                messageBuffer.append('\n');
                messageBuffer.append('\n');
                messageBuffer.append(recipient.itemType);
                messageBuffer.append(';');
                // Type 13 carries an extra count field. parseIncoming reads it at the same
                // position.
                if (recipient.itemType == 13) {
                    messageBuffer.append(((AccountRecord) recipient).count);
                    messageBuffer.append(';');
                }
                messageBuffer.append(recipient.itemRank);
                messageBuffer.append(';');
                messageBuffer.append(((AbstractPlace) recipient).itemValue);
                messageBuffer.append(';');
                messageBuffer.append(2);
                // sendAsync returns without sending if the filtered phone is empty, for example
                // when the input had no digits.
                sendAsync(phone, messageBuffer.toString(), false);
                return;
            }
            super.owner.addEntryAt(null, StringTable.getString(93), 4, -1);
            return;
        }
        super.owner.addEntry(null, StringTable.getStringReplacedWith(95, "<app_name>", ServerConfig.appName), 0);
    }

    /**
     * Transmit a SMS message in a background thread.
     *
     * @param event Event on completion.
     * @param recipient Phone number of the recipient.
     * @param message SMS body.
     */
    public final void sendAsync(String recipient, String message, boolean event) {
        if (recipient == null || recipient.length() < 1) {
            return;
        }
        SmsSender task = new SmsSender(this, event, recipient, message);
        task.start();
    }

    /**
     * Build a location item from a received SMS.
     *
     * @param phoneNumber Phone number of the sender.
     * @param smsMessage SMS body.
     * @return Place object.
     */
    private SegmentData parseIncoming(String phoneNumber, String smsMessage) {
        SegmentData item = null;
        String sender = "???";
        String title;
        AbstractPlace place;
        byte type;

        try {
            int end;
            // The first 6 characters of the address are skipped, and anything from ':' on is
            // dropped, to get the sender shown to the user.
            sender = phoneNumber.substring(6);
            if ((end = sender.indexOf(':')) > -1) {
                sender = sender.substring(0, end);
            }

            // Only messages whose last field is at most 2 are parsed. Others return null and
            // trigger the failure notice.
            type = Byte.parseByte(smsMessage.substring(smsMessage.lastIndexOf(';') + 1));
            if (type <= 2) {
                item = new SegmentData();
                item.flags = 0;
                item.label = sender;

                // The header line is skipped. Fields are then read in the same order sendMessage
                // writes them, sharing parsePos between calls.
                parsePos = smsMessage.indexOf('\n') + 1;
                item.description = nextField(smsMessage, '\n');
                title = nextField(smsMessage, '\n');
                item.title = nextField(smsMessage, '\n');
                nextField(smsMessage, '\n');

                type = Byte.parseByte(nextField(smsMessage, ';'));
                if (13 == type) {
                    place = new AccountRecord();
                    ((AccountRecord) place).count = Integer.parseInt(nextField(smsMessage, ';'));
                } else if (15 == type) {
                    place = new Place();
                } else {
                    place = new MapPlace(type);
                }
                ((AbstractPlace) place).itemRank = Integer.parseInt(nextField(smsMessage, ';'));
                ((AbstractPlace) place).itemValue = Integer.parseInt(nextField(smsMessage, ';'));

                if (13 == type) {
                    ((AccountRecord) place).phone = item.title;
                } else if (15 == type) {
                    ((Place) place).phoneNumber = item.title;
                }
                ((AbstractPlace) place).itemUri = title;
                ((AbstractPlace) place).itemText = item.description;
                item.payload = place;
            }
        } catch (Exception e) {
            // Any parse error, such as a missing field or a bad number, turns into the same
            // failure notice as an unknown type.
            item = null;
        }

        if (item == null) {
            String fmt = StringTable.getStringReplacedWith(96, "<sender>", sender);
            super.owner.addEntryAt(null, fmt, 4, -1);
        }
        return item;
    }

    /**
     * Tokenise the next field from a string.
     *
     * @param line Line.
     * @param delim Delimiting character;
     * @return Token.
     */
    private String nextField(String line, char delim) {
        String token = "";
        // parsePos is advanced past the delimiter. A missing delimiter takes the rest of the line,
        // and later calls then return "".
        parseEnd = line.indexOf(delim, parsePos);
        if (parseEnd == -1) {
            parseEnd = line.length();
        }
        if (parseEnd > parsePos) {
            token = line.substring(parsePos, parseEnd);
        }
        parsePos = parseEnd + 1;
        return token;
    }

    /**
     * Close the connection. No-op if already closed.
     */
    public final void closeConnection() {
        if (connection != null) {
            try {
                connection.close();
            } catch (Throwable err) {
            }
            connection = null;
        }
    }

    /**
     * State notification: marks this connection busy and refreshes the owner.
     *
     * @param active
     */
    public final void onStateChanged(boolean active) {
        busy = true;
        super.owner.hasItem(1);
        super.owner.refresh();
    }

    /**
     * Event handler threadlet.
     */
    public final void run() {
        try {
            // This blocks on a fixed SMS port until stopped is set or receive throws. All errors
            // end the loop and close the connection.
            connection = (MessageConnection) Connector.open("sms://:16792");

            while (!stopped) {
                Message message;

                // Non-text messages are ignored.
                if ((message = connection.receive()) instanceof TextMessage) {
                    SmsConnection smsConnection = this;
                    String phoneNumber = message.getAddress();
                    String smsMessage = ((TextMessage) message).getPayloadText();
                    SegmentData item;
                    if (Settings.autoRoute) {
                        if ((item = smsConnection.parseIncoming(phoneNumber, smsMessage)) != null) {
                            SegmentData[] items = new SegmentData[1];
                            items[0] = item;
                            ((SmsInbox) ((GameController) smsConnection.owner).getGameScreen(702)).addItems(items);
                        }
                    }
                }
            }
        } catch (Exception err) {
        } finally {
            closeConnection();
        }
    }

    /**
     * Handles completion of a SMS send.
     *
     * @param connection SMS connection.
     * @param err Possible error.
     */
    static void finishSend(SmsConnection connection, Exception err, boolean event) {
        // User feedback is shown only when not busy. busy is cleared afterwards in every case.
        if (!(connection.busy)) {
            String message;

            if (!event) {
                connection.owner.toggleSound(false);
            }

            if (err != null && ServerConfig.hasServerParam((short) 16)) {
                AppSettings.experimentalUi = false;
            }
            if (event) {
                if (err != null && Settings.trafficAlerts) {
                    message = StringTable.getString(73);
                } else {
                    message = null;
                }

            } else {
                if (err == null) {
                    message = StringTable.getString(90);
                } else {
                    if (err instanceof SecurityException) {
                        message = StringTable.getStringReplacedWith(91, "<app_name>", ServerConfig.appName);
                    } else {
                        message = StringTable.getString(92);
                    }
                }
            }

            if (message != null) {
                connection.owner.addEntryAt(null, message, 0, -1);
            }
            if (((GameController) connection.owner).audit != null) {
                ((GameController) connection.owner).audit.record(101);
            }
        }
        connection.busy = false;
    }
}
