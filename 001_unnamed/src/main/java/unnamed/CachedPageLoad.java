package unnamed;

import java.io.DataInputStream;

import javax.microedition.io.HttpConnection;

/**
 * Loads a page that the browser still holds from an earlier visit: nothing is fetched, the page
 * is shown again as it is.
 */
final class CachedPageLoad extends StreamTask {

    CachedPageLoad(PageLoad load) {
        super(load, load.page.url);
    }

    final void process(PageLoad load, HttpConnection connection, DataInputStream input) {
        load.complete();
    }

    final void onFailure(PageLoad load) {
        load.complete();
    }

    final void onConnected(PageLoad load, HttpConnection connection) {
        load.complete();
    }
}
