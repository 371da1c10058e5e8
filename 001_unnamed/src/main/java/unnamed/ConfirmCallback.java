package unnamed;

final class ConfirmCallback extends ResourceTask {
    private final BaseScreen2 owner;

    ConfirmCallback(BaseScreen2 baseScreen2, ListenerRegistry registry) {
        super(registry);
        owner = baseScreen2;
    }

    public final void execute() {
        super.execute();
        owner.showIntroOnce();
    }
}
