package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

/**
 * Processes an HTTP connection and its response stream in the background,
 * following redirects. Subclasses handle the data in <code>process</code>.
 */
abstract class StreamTask extends HttpRequest implements Runnable {
    private final PageLoad owner;
    private HttpConnection connection;
    private InputStream stream;

    /**
     * Creates a new StreamTask instance.
     * 
     * @param url the url to connect to
     */
    StreamTask(final PageLoad owner, String url) {
        this(owner, url, false);
    }

    /**
     * Creates a new StreamTask instance.
     * 
     * @param url the url to connect to
     * @param secure passed on to the base request
     */
    StreamTask(PageLoad owner, String url, boolean secure) {
        super(url, secure);
        this.owner = owner;
    }

    /**
     * The request failed before it had a connection (here or in the application's tunnel): the
     * failure is handled as a task of the load, which ends the request there.
     */
    public final void onFailure(Exception e) {
        this.owner.post(new Runnable() {
            public void run() {
                onFailure(owner);
            }
        });
    }

    /**
     * Gives the task the HTTP connection and an input stream associated with
     * it, then schedules the task.
     * 
     * @param connection the HTTP connection
     * @param input the input stream
     */
    protected final void process(HttpConnection connection, InputStream input) {
        this.connection = connection;
        this.stream = input;
        this.owner.post(this);
    }

    /**
     * Reads the response. Data is passed to <code>process</code>; without a
     * stream, {@link #onConnected(PageLoad, HttpConnection)} is called.
     */
    public final void run() {
        boolean forward = false;
        DataInputStream dataInput = null;

        try {
            if (this.connection != null) {

                // check the response code, following redirects
                int code = this.connection.getResponseCode();
                if (code == HttpConnection.HTTP_OK) {
                    this.stream = this.connection.openDataInputStream();
                } else if (code >= HttpConnection.HTTP_MULT_CHOICE && code < HttpConnection.HTTP_BAD_REQUEST) {
                    String location = this.connection.getHeaderField("location");
                    if (location != null) {
                        if (location.toLowerCase().startsWith("https")) {
                            this.owner.openUrl(location);
                            return;
                        }

                        forward = true;
                        super.url = location;
                        return;
                    }
                }
            }

            if (this.stream != null) {
                if (this.stream instanceof DataInputStream) {
                    dataInput = (DataInputStream) this.stream;
                } else {
                    dataInput = new DataInputStream(this.stream);
                }

                // (the connection and stream will be closed below)
                this.process(this.owner, this.connection, dataInput);
            } else {
                this.onConnected(this.owner, this.connection);
            }
        } catch (Exception e) {
            this.onFailure(this.owner);
            return;
        } finally {
            // close the data resources, if applicable
            if (dataInput != null) {
                try {
                    dataInput.close();
                } catch (IOException e) {
                }
            }

            if (this.stream != null) {
                try {
                    this.stream.close();
                } catch (IOException e) {
                }
                this.stream = null;
            }

            if (this.connection != null) {
                try {
                    this.connection.close();
                } catch (IOException e) {
                }
                this.connection = null;
            }

            // relaunch the request if we are forwarding
            if (forward) {
                this.owner.submit(this);
            }
        }
    }

    /**
     * Processes the data downloaded for the corresponding URL. The stream is
     * closed by the caller.
     * 
     * @param owner the owner
     * @param connection the HTTP connection
     * @param input the input stream connected to the resource
     */
    abstract void process(final PageLoad owner, final HttpConnection connection, final DataInputStream input);
    
    /**
     * Called when the request failed.
     * 
     * @param owner the owner
     */
    abstract void onFailure(final PageLoad owner);
    
    /**
     * Called when there is no input stream to process.
     * 
     * @param owner the owner
     * @param connection the HTTP connection, may be <code>null</code>
     */
    abstract void onConnected(final PageLoad owner, final HttpConnection connection);
}
