/*
 * Integer listener that builds a message through ActionRunner.execute with action code 6 and the
 * received value, then adds it to the output queue.
 */
package unnamed;

public final class MessageSender extends ActionRunner implements
IntListener {

    public MessageSender(Context context) {
        super(context);
    }

    public final void accept(int i) {
        Selectable data = execute(6, null, 0, null, 0, i);
        output.enqueue(data);
    }
}
