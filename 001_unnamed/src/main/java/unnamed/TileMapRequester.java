/*
 * Batches tile keys and fetches them from a server with HTTP POST on a worker thread. Callers
 * queue keys under the object lock. run waits until keys are queued and the retry delay since the
 * last request has passed, then moves the pending vector into inFlight and calls sendRequest
 * outside the lock. sendRequest encodes the keys, posts them, splits the response into key and
 * data records for the TileLoader, and finally hands every unanswered key back through
 * reloadEntries. A failed request doubles the retry delay, capped at one minute, and makes the
 * next cycle return the queued keys instead of sending them.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class TileMapRequester implements TileRequester, Runnable {

    /**
     * Always true, so a request buffer of 500 bytes or more takes the XSMap route in sendRequest.
     */
    private static final boolean DEBUG = true;
    private NavigationController host;
    private AppContext3 compressor;
    private RmsStorage session;
    /**
     * Server root with a trailing slash; volatile because the worker reads it outside the lock.
     */
    private volatile String baseUrl;
    /**
     * Receives loaded data and returned keys; each enqueue replaces it, so the latest caller's
     * loader gets all results.
     */
    private TileLoader callback;
    /**
     * Keys waiting for the next request; the whole vector is swapped out rather than emptied, so
     * the worker can use the old vector without holding the lock.
     */
    private Vector pendingRequests;
    /**
     * Keys sent in the current request; each answered key is removed as its data arrives, and
     * whatever is left is handed back afterwards.
     */
    private Vector inFlight;
    private boolean batching = true;
    /**
     * Time the last request finished; run waits until retryDelay has passed since then.
     */
    private volatile long lastRequestTime;
    /**
     * Minimum gap between requests in milliseconds: 500 at the start and after resetRetryDelay,
     * doubled on each failure up to 60000.
     */
    private long retryDelay = 500L;
    /**
     * Set after a failed request; the next cycle returns the queued keys instead of sending them.
     */
    private boolean backingOff;
    /**
     * Query string built once from the phone number store and reused for every request.
     */
    private String requestParams;
    private boolean running = true;

    private synchronized void setWaiting(boolean val) {
    }

    /**
     * Queues the key and, since batching is never turned off, wakes the worker; it always returns
     * true, and a duplicate key is queued again.
     */
    public final synchronized boolean enqueue(String key, TileLoader lc, boolean waiting) {
        setWaiting(waiting);
        callback = lc;
        pendingRequests.addElement(key);
        if (batching) {
            wakeUp();
        }
        return true;
    }

    /**
     * Notifies the worker only when something is queued, so an empty queue leaves it waiting.
     */
    public final synchronized void wakeUp() {
        int size;
        if ((size = pendingRequests.size()) > 0) {
	    this.notifyAll();
        }
    }

    public final synchronized void cancel(String key) {
        // Only keys not yet sent can be removed; a key already moved to inFlight is not affected.
        pendingRequests.removeElement(key);
    }

    public final synchronized void setBaseUrl(String s) {
        // A base of x becomes x/, to which the request path is appended.
        baseUrl = new StringBuffer().append(s).append('/').toString();
    }

    public final synchronized void resetRetryDelay() {
        retryDelay = 500L;
        // Wake up the waiting thread if there are queued messages.
        if (pendingRequests.size() > 0) {
            this.notifyAll();
        }
    }

    public final synchronized void stop() {
        // run checks running after every wake-up and returns once it is false.
        running = false;
	this.notifyAll();
    }

    private synchronized boolean isBackingOff() {
        return backingOff;
    }

    private synchronized void setBackingOff(boolean val) {
        backingOff = val;
    }

    public TileMapRequester(NavigationController facade, RmsStorage session, String serverBaseUrl) {
        host = facade;
        this.session = session;
        // The compression platform comes from the controller; the worker thread is not started
        // here, so run has to be given its own thread.
        compressor = host.getPlatform();
        pendingRequests = new Vector(100);
        inFlight = new Vector(100);
        setBaseUrl(serverBaseUrl);
    }

    public final void run() {
        while (running) {
            try {
                synchronized (this) {
                    while (true) {
                        int size = pendingRequests.size();
                        // With retryDelay 500 and a request that finished 200 ms ago, the wait
                        // lasts 300 ms and the checks then run again.
                        long delta = System.currentTimeMillis() - lastRequestTime;
                        if (!running) {
                            return;
                        }
                        if (size == 0) {
                            // No entries to process, wait.
                            this.wait();
                        } else if ((retryDelay - delta) > 0) {
                            // Wait out the retry delay since the previous request.
                            this.wait(retryDelay - delta);
                        } else if (isBackingOff()) {
                            // After a failed request, hand the queued entries back to the callback.
                            setBackingOff(false);
                            // Returning the keys lets the loader decide whether to queue them
                            // again; the delay has already been waited out.
                            Vector v = pendingRequests;
                            pendingRequests = new Vector(200);
                            dispatch(v);
                        } else {
                            // The swap happens under the lock, so sendRequest reads inFlight
                            // without it while new keys go to a fresh vector.
                            inFlight = pendingRequests;
                            pendingRequests = new Vector(200);
                            break;
                        }
                    }
                }
                // Runs outside the lock so that enqueue and cancel are not blocked during network
                // I/O; unexpected errors are printed and the loop goes on.
                sendRequest();
            } catch (InterruptedException ie) {
            } catch (Exception ctce) {
                ctce.printStackTrace();
            }
        }
    }

    /**
     * Posts the in-flight keys and delivers each returned block to the callback. Any failure sets
     * back-off and doubles retryDelay, capped at 60000 ms (500, 1000 and so on up to 32000, then
     * 60000); in every case the unanswered keys go back through dispatch and lastRequestTime is
     * updated.
     */
    private void sendRequest() {
        HttpConnection conn = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            // Request body: two 32-bit header values, then each key as 8-bit characters followed
            // by a zero byte.
            BitBuffer request = new BitBuffer(64 + 64 * inFlight.size());

            request.writeBits(0, 32);
            request.writeBits(10240, 32);
            for (Enumeration e = inFlight.elements(); e.hasMoreElements();) {
                String fileID = (String) e.nextElement();
                for (int i = 0; i < fileID.length(); i++) {
                    request.writeBits(fileID.charAt(i), 8);
                }
                request.writeBits(0, 8); // null terminator
            }
            byte[] reqBuffer = request.data;
            int reqBufferSize = request.bytePosition;
            // Do not send empty requests.
            if (reqBufferSize < 10) {
                return;
            }

            // Large requests go to XSMap, with the body passed through a DigestOutputStream and
            // the platform's output wrapper and sent as application/binary; smaller ones go to
            // TMap as application/wfmap.
            boolean useXSMap = false;
            if (DEBUG && reqBufferSize >= 500) {
                useXSMap = true;
            }

            // Each hardware key adds a URL-encoded hwd and hwdt pair, then a fixed client value
            // follows; deleteCharAt(0) drops the leading '&'.
            if (requestParams == null) {
                Session phoneNumberStore = host.getPhoneNumberStore();
                StringBuffer sb = new StringBuffer(100);
                for (Enumeration e = phoneNumberStore.getKeys(); e.hasMoreElements();) {
                    HardwareKey k = (HardwareKey) e.nextElement();
                    sb.append("&hwd=");
                    EncodingUtil.appendUrlEncoded(k.value, sb);
                    sb.append("&hwdt=");
                    EncodingUtil.appendUrlEncoded(k.name, sb);
                }
                sb.append("&c=");
                EncodingUtil.appendUrlEncoded("wf8-java-vf", sb);
                sb.deleteCharAt(0);

                requestParams = sb.toString();
            }

            StringBuffer durrl = new StringBuffer(baseUrl.length()
                    + requestParams.length() + 30);
            durrl.append(baseUrl);
            if (useXSMap) {
                durrl.append("XSMap?");
            } else {
                durrl.append("TMap?");
            }
            String uin = session.locator;
            // The uin parameter is added only when the session locator is not empty.
            if (uin != null && uin.length() > 0) {
                durrl.append("uin=").append(uin);
            }
            durrl.append("&").append(requestParams);
            String durlStr = durrl.toString();



            conn = (HttpConnection) Connector.open(durlStr);
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Content-Type", useXSMap ? "application/binary"
                    : "application/wfmap");
            conn.setRequestProperty("Pragma", "no-cache");
            conn.setRequestProperty("Cache-Control", "no-store");
            out = conn.openOutputStream();
            if (useXSMap) {
                DigestOutputStream dos = new DigestOutputStream(out);
                out = compressor.wrapOutput(dos);
            }
            out.write(reqBuffer, 0, reqBufferSize);
            // Closing the wrapper ends its output before the response is read; the plain stream
            // stays open until finally.
            if (useXSMap) {
                out.close();
            }
            int statusCode = HttpConnection.HTTP_OK;
            // A failure to read the status counts like a non-200 status and sends the request into
            // back-off.
            try {
                statusCode = conn.getResponseCode();
            } catch (Exception e) {
                System.out.println("PTRACE HttpConnTileMapRequester."
                        + "internalServerTalk()");
                e.printStackTrace();
                statusCode = -1;
            }
            if (statusCode != HttpConnection.HTTP_OK) {
                throw new IOException();
            }


            // The following block of code is somewhat involved.  Basically we have 
            // a jumble of variables which depend on the type of stuff coming over 
            // the wire.  If it's coming in a compressed form, then we do not 
            // know the length, and we cannot preallocate a buffer.
            InputStream rawIn = conn.openInputStream();
            in = new ReadAheadInputStream(rawIn, 1024);

            boolean isCompressedInput;
            // XSMap responses are checked for gzip by peeking at the body; TMap responses rely on
            // the Content-Encoding header.
            if (useXSMap) {
                GzipPeekInputStream gpis;
                in = gpis = new GzipPeekInputStream(new FilteredInputStream(in));
                isCompressedInput = gpis.isGzip();
            } else {
                String encoding = conn.getEncoding();
                isCompressedInput = encoding != null && encoding.equalsIgnoreCase("gzip");
            }

            // -1 means the size is unknown: compressed bodies, and bodies with a missing or
            // oversized Content-Length, are read until the end of the stream.
            int messageSize = -1;
            if (isCompressedInput) {
                in = compressor.wrapInput(in);
            } else {
                // Here we can assume the input is not compressed, and pre-allocate
                // a buffer.
                long declaredLength = conn.getLength();
                if (declaredLength >= 0 && declaredLength <= Integer.MAX_VALUE) {
                    messageSize = (int) declaredLength;
                }
            }

            byte[] contentsOfConn;
            if (messageSize == -1) {
                ByteBufferStream bbs = new ByteBufferStream(8192);
                byte[] tmpBuf = new byte[2048];
                int tmpRead = -1;
                while ((tmpRead = in.read(tmpBuf, 0, tmpBuf.length)) != -1) {
                    bbs.write(tmpBuf, 0, tmpRead);
                }
                int totalLen = bbs.size();
                contentsOfConn = bbs.toByteArray();
            } else {
                ByteBufferStream bbs = new ByteBufferStream(8192);
                byte[] tmpBuf = new byte[2048];
                int count = 0;
                int nread = -1;
                // With a known size exactly that many bytes are read, and an early end of stream
                // throws EOFException.
                while (count < messageSize) {
                    nread = in.read(tmpBuf, 0, Math.min(tmpBuf.length, messageSize - count));
                    if (nread == -1) {
                        throw new EOFException();
                    }
                    bbs.write(tmpBuf, 0, nread);
                    count += nread;
                }
                contentsOfConn = bbs.toByteArray();
            }

            BitBuffer readBuffer = new BitBuffer(contentsOfConn);
            int mapcontentCount = 0;
            // Response layout, repeated until the bytes run out: a zero-terminated key, a 32-bit
            // length, then that many data bytes. Each record adds length + key length + 5 to the
            // counter, e.g. key "ab" with 100 data bytes adds 107: 3 for the key and its
            // terminator, 4 for the length and 100 for the data.
            while (mapcontentCount < readBuffer.data.length) {
                String responseMapContentIndex = readBuffer.readCString();
                long declaredDataLength = readBuffer.readUInt32();
                // A length larger than the bytes left stops parsing with an IOException; blocks
                // already delivered stay delivered.
                if (declaredDataLength < 0
                        || declaredDataLength > readBuffer.data.length - readBuffer.bytePosition) {
                    throw new IOException("Invalid map content length " + declaredDataLength);
                }
                int mapContentDataLength = (int) declaredDataLength;
                byte[] mapContentData = readBuffer.readBytes(mapContentDataLength);
                mapcontentCount += mapContentDataLength + responseMapContentIndex.length() + 5;
                callback.onLoaded(responseMapContentIndex, mapContentData, false);
                // Answered keys leave inFlight so the final dispatch returns only the keys the
                // server skipped.
                inFlight.removeElement(responseMapContentIndex);
            }
        } catch (Exception e) {
            setBackingOff(true);
            synchronized (this) {
                retryDelay <<= 1;
                if (retryDelay > 60000L) {
                    retryDelay = 60000L;
                }
            }
        } finally {

            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (IOException e) {
            }
            // Runs after success and failure alike, so every sent key is either loaded or handed
            // back.
            dispatch(inFlight);
            lastRequestTime = System.currentTimeMillis();
        }
    }

    /**
     * Copies the vector into an array and passes it to reloadEntries; an empty vector makes no
     * call.
     */
    private void dispatch(Vector v) {
        int size;
        // Hand any remaining entries back to the callback.
        if ((size = v.size()) > 0) {
            String[] array = new String[size];
            v.copyInto(array);
            callback.reloadEntries(array);
        }
    }
}
