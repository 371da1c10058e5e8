package unnamed;

public abstract class ListItem2 {

    protected int priority;
    protected PositionTracker handler;

    /**
     * Returns the priority.
     */
    public abstract int getPriority();

    protected ListItem2(final int priority,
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
