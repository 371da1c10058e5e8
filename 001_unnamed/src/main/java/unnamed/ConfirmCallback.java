package unnamed;

final class ConfirmCallback extends ResourceTask {
    private final MapScreenBase owner;

    ConfirmCallback(MapScreenBase baseScreen2, ListenerRegistry registry) {
        super(registry);
        owner = baseScreen2;
    }

    public final void execute() {
        super.execute();
        owner.showIntroOnce();
    }
}
