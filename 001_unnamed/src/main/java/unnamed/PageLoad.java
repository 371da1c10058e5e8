package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One page load of the in-app browser. Each request of the load (the page itself, a redirect,
 * the page's images) is connected on a thread of its own and then processed on another; the
 * loader counts the requests still running, so the browser knows the page is busy. When the page
 * is parsed, complete shows it through the PageHost and loads the images the page waits for. A
 * cancelled load starts nothing more and shows nothing.
 */
final class PageLoad {

    /** The page being loaded. */
    final FlowPanel page;

    /** Counts the requests of this load that are still running. */
    final BusyCounter loader = new BusyCounter();

    private final PageHost host;

    private final boolean record;

    private boolean cancelled;

    PageLoad(PageHost host, FlowPanel page, boolean record) {
        this.host = host;
        this.page = page;
        this.record = record;
    }

    /**
     * Starts the load with its first request.
     */
    final void start(HttpRequest request) {
        submit(request);
    }

    /**
     * Opens the request's connection in the background: the start page from the application's JAR,
     * an http URL through the application's tunnel (without an application over HTTP, with its body
     * as a POST), any other URL as a resource of the application.
     */
    final void submit(final HttpRequest request) {
        if (isCancelled()) {
            return;
        }
        loader.acquire(1);
        new Thread(new Runnable() {
            public void run() {
                connect(request);
            }
        }).start();
    }

    private void connect(HttpRequest request) {
        boolean handedOn = false;
        try {
            ActivityBase app = host.getApp();
            if (request instanceof CachedPageLoad) {
                request.handleConnection(null);
            } else if (app instanceof BrowserAppBase && request.url.startsWith(PageNavigator.getMainPage())) {
                // the start page is the application's own: read from its JAR
                InputStream input = ((BrowserAppBase) app).openStream(startPageResource(request.url));
                if (input == null) {
                    throw new IOException(request.url);
                }
                request.handleStream(input);
            } else if (app != null && request.isHttp()) {
                // the application's pages travel inside its XML service (tunnel_request)
                app.handleEvent(request);
            } else if (request.isHttp()) {
                HttpConnection connection = (HttpConnection) Connector.open(request.url);
                HttpHelper.setHeaders(connection);
                if (request.body != null) {
                    connection.setRequestMethod(HttpConnection.POST);
                    connection.setRequestProperty("Content-Length", String.valueOf(request.body.length));
                    OutputStream out = connection.openOutputStream();
                    out.write(request.body);
                    out.close();
                }
                request.handleConnection(connection);
            } else {
                String path = request.url;
                if (path.startsWith("file://")) {
                    path = path.substring("file://".length() - 1);
                }
                InputStream input = getClass().getResourceAsStream(path);
                if (input == null) {
                    throw new IOException(path);
                }
                request.handleStream(input);
            }
            handedOn = true;
        } catch (Exception e) {
            // the failure ends the request as a task of the load
            request.onFailure(e);
            handedOn = true;
        } finally {
            if (!handedOn) {
                loader.release(1);
            }
        }
    }

    /**
     * The resource name of a start page address: "http://startpage/?l=.." is "/startpage", its
     * query (the application's info) dropped, as a JAR holds no query.
     */
    private static String startPageResource(String url) {
        int end = url.indexOf('?');
        String path = url.substring("http:/".length(), end < 0 ? url.length() : end);
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /**
     * Runs a request whose connection is open, in the background (on the application's workers
     * when there is an application); it ends one request of the load.
     */
    final void post(final Runnable task) {
        Runnable work = new Runnable() {
            public void run() {
                try {
                    if (!isCancelled()) {
                        task.run();
                    }
                } finally {
                    loader.release(1);
                    // the soft keys follow the load's end (a page completes while it still counts)
                    host.refresh(false);
                }
            }
        };
        ActivityBase app = host.getApp();
        if (app != null) {
            app.post(work);
        } else {
            new Thread(work).start();
        }
    }

    /**
     * A redirect to a URL that is not loaded here (https): the browser hands it on.
     */
    final void openUrl(String url) {
        if (!isCancelled()) {
            host.navigate(url, record, true);
        }
    }

    /**
     * The page is parsed: shows it and loads the images it waits for.
     */
    final void complete() {
        if (isCancelled()) {
            return;
        }
        host.openPage(page, record);
        page.cached = true;
        execute();
    }

    /**
     * Loads each image the page waits for.
     */
    final void execute() {
        Vector pending = page.listeners;
        ImageElement[] images;
        synchronized (pending) {
            images = new ImageElement[pending.size()];
            pending.copyInto(images);
            pending.removeAllElements();
        }
        for (int i = 0; i < images.length; i++) {
            submit(new ImageLoadTask(this, images[i]));
        }
    }

    /**
     * An image of the page has arrived (or failed): the page is drawn again.
     */
    final void addElement(ImageElement image) {
        if (isCancelled()) {
            return;
        }
        image.dirty = true;
        page.dirty = true;
        host.refresh(false);
    }

    /**
     * Images fetched together have arrived.
     */
    final void deliver(ImageElement[] images) {
        for (int i = 0; i < images.length; i++) {
            addElement(images[i]);
        }
    }

    final synchronized void cancel() {
        cancelled = true;
    }

    private synchronized boolean isCancelled() {
        return cancelled;
    }
}
