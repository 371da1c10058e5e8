/*
 * A dialog-style form base that holds an owner action, an optional follow-on action and a
 * completion listener. complete runs next and then notifies the listener, while finish runs owner
 * and notifies only on request. All input hooks accept by default.
 */
package unnamed;

public abstract class FormBase {

    /**
     * Set only at construction and run by finish.
     */
    private Action owner;

    public Action next;

    public CompletionListener completionListener;

    public int resultCode;

    public FormBase(Action owner) {
        this.owner = owner;
    }

    /**
     * Both steps check for null, so a form with neither set completes as a no-op.
     */
    public final void complete() {
        if(next != null) {
            next.execute();
        }

        if (completionListener != null) {
            completionListener.onComplete(this);
        }
    }

    /**
     * The listener is called without a null check when notify is true, so completionListener must
     * be set before calling with true.
     */
    public void finish(boolean notify) {
        if(owner != null) {
            owner.execute();
        }

        if(notify) {
            completionListener.onComplete(this);
        }
    }

    public abstract void deliver(Object action);

    /**
     * Input hooks accept every event unless a subclass overrides them.
     */
    public boolean acceptKeyPress(int value) {
        return true;
    }

    public boolean acceptKeyRelease(int value) {
        return true;
    }

    public boolean acceptPointerPress(int x, int y) {
        return true;
    }

    public boolean acceptPointerDrag(int x, int y) {
        return true;
    }

    public boolean acceptPointerRelease(int x, int y) {
        return true;
    }
}
