package unnamed;

public abstract class PositionSource {

    protected int priority;
    protected PositionTracker handler;

    /**
     * Returns the priority.
     */
    public abstract int getPriority();

    protected PositionSource(final int priority,
            final PositionTracker handler) {
        this.priority = priority;
        this.handler = handler;
    }

    /**
     * Subclasses may override this to keep the item from being dispatched.
     */
    protected boolean canRun() {
        return true;
    }

    /**
     * Hands this item to the handler if it may run.
     */
    public final void dispatch() {
        if (canRun()) {
            handler.activate(this);
        }
    }
    
    /**
     * Creates the view.
     */
    protected abstract PositionProvider createView();
}
