package unnamed;

final class ResetAction implements Action {
    private final GameConfig config;

    ResetAction(GameConfig session) {
        this.config = session;
    }

    public final void execute() {
        config.timeout = Integer.MAX_VALUE;
        WebBrowser.context.getStorage().flush();

        int index = WebBrowser.context.getSavedIndex();
        if (index != -1) {
            WebBrowser.context.setSavedIndex(-1);
            WebBrowser.navigator.navigate(index, false);
        } else {
            WebBrowser.navigator.navigate(0, false);
        }
    }
}
