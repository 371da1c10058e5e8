package unnamed;

final class ReleaseThenRetryHandler implements Action {
    private final SessionScreen2 owner;
    
    ReleaseThenRetryHandler(SessionScreen2 owner) {
        this.owner = owner;
    }
    
    public final void execute() {
        SessionScreen2.releaseSession(this.owner);
        this.owner.onOpened();
    }
}
