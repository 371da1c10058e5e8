/*
 * Browser screen for the start page that reads pages from local resources through LaneImageFactory
 * instead of the network. Opening a page first makes the settings store handle action 34; requests
 * are queued as service messages of type 15 with value 50, and posted runnables run through the
 * voice data store at priority 1073741823.
 */
package unnamed;

import java.io.InputStream;

public final class StartPageScreen extends BrowserAppBase {
    private WorkScheduler platform;
    private NavigationController settings = NavigationController.getInstance();

    public StartPageScreen(Screen2 screen) {
        super(screen, "http://startpage/", ServiceScreen.baseUrl);
        platform = settings.getVoiceDataStore();
        // the page browser exists before its screen (34), whose commands are read from it
        getActivity();
    }

    protected final InputStream openStream(String url) {
        return LaneImageFactory.getResourceStream(url);
    }

    /**
     * Action 34 is handled before the parent's open, so the screen is ready when the page loads.
     */
    public final void open(String url, boolean status, boolean flag) {
        ScreenManager manager;
        (manager = settings.getSettingsStore()).handleAction(34, true);
        super.open(url, status, flag);
    }

    public final void handleEvent(HttpRequest event) {
        ServiceMessage request = new ServiceMessage(15, event, 50);
        settings.getMessages().enqueue(request);
    }

    public final void post(Runnable runnable) {
        platform.submitWithPriority(runnable, 1073741823);
    }
}
