package unnamed;

/**
 * Run when a MenuCommand is chosen: opens the soft-key sub menu built for it.
 */
final class SubMenuHandler implements Action {
    private final SoftKeyBar bar;
    private final SoftKeyItem item;

    SubMenuHandler(SoftKeyBar bar, SoftKeyItem item) {
        this.bar = bar;
        this.item = item;
    }

    public final void execute() {
        item.fire(SoftKeyBar.listenerOf(bar), SoftKeyBar.canvasOf(bar));
        SoftKeyBar.cancelAutoCloseOf(bar);
    }
}
