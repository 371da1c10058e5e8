/*
 * ViewController whose execute passes its screen to SaveScreen.flush.
 */
package unnamed;

final class FlushSessionTask extends ViewController 
{
    private final SaveScreen session;

    FlushSessionTask(SaveScreen session) {
        this.session = session;
    }

    public final void execute() {
        SaveScreen.flush(this.session);
    }
}
