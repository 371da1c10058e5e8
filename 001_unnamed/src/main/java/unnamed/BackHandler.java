package unnamed;

final class BackHandler implements Action {
    private final SessionScreen2 owner;
    
    BackHandler(SessionScreen2 owner) {
        this.owner = owner;
    }

    public final void execute() {
        this.owner.onBackPressed();
    }
}
