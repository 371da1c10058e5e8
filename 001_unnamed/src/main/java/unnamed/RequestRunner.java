/*
 * Background worker that performs one request chosen by the navigation controller's current
 * request type and reports the outcome to an ActivationController. run waits 200 ms, then
 * dispatches to the phone profile client captured at construction, and passes the result to
 * handleEvent or any exception to handleError. Setting cancelled from another thread suppresses
 * both callbacks, but a request that has already started still runs to completion.
 */
package unnamed;

public final class RequestRunner implements Runnable {

    private ServiceClient cache;
    private NavigationController settings;
    private ActivationController callback;
    /**
     * Checked after the initial delay and again before each callback; it never stops a request in
     * progress.
     */
    public volatile boolean cancelled;

    public RequestRunner(ActivationController callback) {
        this.settings = NavigationController.getInstance();
        this.cancelled = false;
        this.callback = callback;
        this.cache = this.settings.getServiceClient();
    }

    public final void run() {
        try {
            // The delay leaves the caller time to cancel before any request starts; an
            // interruption here lands in the Exception handler.
            Thread.sleep(200L);
            if (this.cancelled) {
                return;
            }

            // Request types not listed in the switch keep this default, which is still delivered
            // to handleEvent.
            Marker result = Marker.BIT16;
            Catalog columns = this.settings.getRouteQuery();

            SearchDescriptor layout;
            switch (this.settings.getMode()) {
                case 25:
                case 0:
                    layout = columns.layout;
                    // For types 0 and 25, every registered container renders into the query first,
                    // but only when static lists are loaded, the layout contains id 100 and the
                    // registry exists.
                    if (this.settings.getStaticLists().isLoaded()
                            && layout.indexOfId(100) >= 0
                            && Container.registry != null) {
                        for (int i = 0; i < Container.registry.length; i++) {
                            Container.registry[i].render(columns);
                        }
                    }

                    result = this.cache.execute(columns);
                    break;
                case 26:
                    result = this.settings.getVoiceStyle().createNode();
                    break;
                case 1:
                    result = this.cache.executeForTile(columns);
                    break;
                case 2:
                    result = this.cache.fetchRange(columns, this.settings.getSearchLimit());
                    break;
                case 3:
                    result = this.cache.fetchNavigatorRoute(this.settings.getCurrentRoute());
                    break;
                case 8:
                    result = this.cache.sendWithHandler(FavoriteList.getInstance());
                    break;
                case 9:
                case 19:
                    result = this.cache.sendPoiInfo((LocalizedRecord) this.settings.getLocationListener());
                    break;
                case 20:
                    result = this.cache.loadImage((Locatable) this.settings.getCurrentItem());
                    break;
                case 21:
                    result = this.cache.fetchWithFallbackFlag();
                    break;
            }

            if (!this.cancelled) {
                this.callback.handleEvent(result);
            }
        } catch (RuntimeException e) {
            if (!this.cancelled) {
                this.callback.handleError(e);
            }
        } catch (Exception e) {
            if (!this.cancelled) {
                this.callback.handleError(e);
            }
        }
    }
}
