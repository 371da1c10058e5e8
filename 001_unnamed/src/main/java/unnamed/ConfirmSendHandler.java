package unnamed;

final class ConfirmSendHandler implements Action {
    private final SessionScreen2 owner;
    
    ConfirmSendHandler(SessionScreen2 owner) {
        this.owner = owner;
    }

    public final void execute() {
        this.owner.onRetry();
        this.owner.host.handleAction(35, true);
    }
}
