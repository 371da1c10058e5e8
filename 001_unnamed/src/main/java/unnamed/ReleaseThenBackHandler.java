package unnamed;

final class ReleaseThenBackHandler implements Action {
    private final SessionScreen2 owner;
    
    ReleaseThenBackHandler(SessionScreen2 owner) {
        this.owner = owner;
    }

    public final void execute() {
        SessionScreen2.releaseSession(this.owner);
        this.owner.onBackPressed();
    }
}
