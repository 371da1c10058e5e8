package unnamed;

/**
 * Sends a text message that a service page asked for, off the UI thread: the pair is the
 * recipient's number and the message text.
 */
final class StringPairTask implements Runnable {
    private final String address;
    private final String text;

    StringPairTask(ActionHandler handler, String address, String text) {
        this.address = address;
        this.text = text;
    }

    public final void run() {
        SmsManager.sendText(address, text);
    }
}
