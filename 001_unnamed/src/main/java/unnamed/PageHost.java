package unnamed;

/**
 * What a PageLoad needs from the browser that started it (PageNavigator): showing the loaded
 * page, redrawing it when an image arrives, handing on a URL it must not load itself, and the
 * application that runs the load's background work.
 */
public interface PageHost {

    /**
     * Shows the page and, if record is set, puts its URL into the history.
     */
    void openPage(FlowPanel page, boolean record);

    /**
     * Redraws the page shown.
     */
    void refresh(boolean forward);

    /**
     * Goes to the URL; forceReload hands it to the application instead of loading it.
     */
    void navigate(String url, boolean record, boolean forceReload);

    /**
     * The application the browser runs in, which runs background work; null if none.
     */
    ActivityBase getApp();
}
