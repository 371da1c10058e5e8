/*
 * The application side of the in-app service pages: it wraps the page browser (a Navigator) and
 * answers what the browser asks of its host. Its labels serve the browser's texts and mark the
 * application's own addresses; such an address, and the browser's back command, return to the
 * application (handleSelect), while https and forced addresses go to the phone's browser
 * (openUrl). The start page gets the application's info (getPanel) as its query. A page that
 * takes too long is stopped, and reset closes the browser once the activation it served is done.
 */
package unnamed;

public abstract class Screen2 {

    private Navigator navigator;

    public final void setWrapped(Navigator navigator) {
        this.navigator = navigator;
    }

    /**
     * @return the labels from index 0 up to the first empty one
     */
    public final String[] getLabels() {
        int n = 0;
        while (getLabel(n) != null && getLabel(n).length() > 0) {
            n++;
        }
        String[] labels = new String[n];
        for (int i = 0; i < n; i++) {
            labels[i] = getLabel(i);
        }
        return labels;
    }

    /**
     * The query the start page is opened with: language, user, client and version, named as in
     * the extension request of the screen manager.
     */
    public final String getMainPageParams() {
        AppInfo info = getPanel();
        StringBuffer params = new StringBuffer("?l=");
        EncodingUtil.appendUrlEncoded(info.getRegion(), params);
        params.append("&u=");
        EncodingUtil.appendUrlEncoded(info.getStoredUser(), params);
        params.append("&c=");
        EncodingUtil.appendUrlEncoded(info.getAppName(), params);
        params.append("&v=");
        EncodingUtil.appendUrlEncoded(info.getVersion(), params);
        return params.toString();
    }

    public final void goBack() {
        handleSelect();
    }

    /**
     * An address of the application itself: the browser is left for the application.
     *
     * @return true, so the browser closes its navigation
     */
    public final boolean handleInput(String target) {
        handleSelect();
        return true;
    }

    /**
     * An address the browser hands on (https, forced): the phone's browser opens it.
     */
    public final void showText(String url) {
        openUrl(url);
    }

    public final void onTimeout() {
        navigator.stop();
    }

    public final void reset() {
        navigator.close();
    }

    /**
     * A server status came with a page address (status_uri): the browser shows that page.
     */
    public final void record(String url) {
        navigator.open(url, true, false);
    }

    /**
     * The server turned the account down without naming a page: the browser is shown again at
     * its start page, where the account is dealt with.
     */
    public final void clear() {
        NavigationController.getInstance().getSettingsStore().handleAction(34, true);
        navigator.start();
    }

    protected abstract AppInfo getPanel();

    protected abstract void handleSelect();

    public abstract void openUrl(String url);

    public abstract String getLabel(int index);

    /**
     * @return the page browser this host wraps
     */
    public final Navigator getWrapped() {
        return navigator;
    }

    /**
     * Whether no page browser is wrapped yet.
     */
    public final boolean isFavoriteListEmpty() {
        return navigator == null;
    }

    /**
     * A map point without a place on it (MC2 coordinates): the browser shows the services page
     * about that point, asked with the start page's query (inferred parameter names lat, lon).
     */
    public final void addFavorite(int lat, int lon) {
        record(ServiceScreen.baseUrl + getMainPageParams() + "&lat=" + lat + "&lon=" + lon);
    }

    /**
     * A map label under the cursor, given as the map's code "C:lat:lon:offset:text": the browser
     * shows the services page about it (inferred parameter name item).
     */
    public final void clearName(String name) {
        StringBuffer url = new StringBuffer(ServiceScreen.baseUrl);
        url.append(getMainPageParams()).append("&item=");
        EncodingUtil.appendUrlEncoded(name, url);
        record(url.toString());
    }
}
