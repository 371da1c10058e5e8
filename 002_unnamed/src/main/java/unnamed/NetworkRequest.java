/*
 * Carries out one network exchange for a Request and reports the results to a ResponseListener.
 * process waits out a retry backoff. For streamed requests it builds the reply locally through
 * writeOfflineResponse. Otherwise it POSTs a binary header plus the request body over HTTP and
 * reads typed messages until a type-1 message ends the reply. A watchdog scheduled with EventPump
 * calls validate, which cancels the exchange when no new bytes have arrived. A failure either
 * reaches responseError or re-enqueues a copy of this object on WorkerPool, with its counters
 * carried over.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

final class NetworkRequest
    implements ParamChecker {

  private int           state = 0;
  /**
   * Each retry waits this many milliseconds more, capped at maxRetryDelay. For example, retry 4
   * waits 12000 ms, and retry 12 would compute 36000 ms but waits 30000 ms.
   */
  private int           retryDelayStep   = 3000;
  private int           maxRetryDelay   = 30000;

  static String         serverUrl;
  private final ByteArrayOutputStream requestBuffer   = new ByteArrayOutputStream(512);
  private final DataOutputStream      requestOut   = new DataOutputStream(this.requestBuffer);
  /**
   * Outer protocol version. At 3 or more, the header carries acceptCompressed and every incoming
   * message starts with a flags byte.
   */
  private byte          protocolVersion   = 3;
  private boolean       acceptCompressed;

  Request               request;
  private ResponseListener           listener;
  /**
   * Number of messages delivered so far. It is sent in every header and copied into retries.
   */
  private int           responseCount   = 0;
  private int           retryCount   = 0;
  boolean               cancelled = false;
  boolean               errored = false;
  private boolean       retryOnCancel   = false;
  /**
   * -1 means there has been no error since the last delivered message. It marks the start of the
   * time window for retries when priority is below 50.
   */
  private long          firstErrorTime   = -1L;
  private boolean       sentBefore   = false;
  private HttpConnection connection;
  private DataOutputStream output;
  DataInputStream             input;
  private ListNode      watchdog;
  private int           lastActivity   = 0;
  /**
   * Running count of the bytes read by readFully and the counted readers. validate compares it
   * with lastActivity to detect a stall.
   */
  int                   bytesRead = 0;
  /**
   * At 50 or more, retries are limited by count and the watchdog is not refreshed. queuePriority
   * is this value plus an offset, and the offset is 5 after a retry.
   */
  private int           priority;
  int                   queuePriority;
  private static char[] base64Alphabet  = new char[64];

  // Base64 alphabet: A-Z, a-z, 0-9, '+', '/'
  static {
    int index = 0;
    char ch;
    for (ch = 65; ch <= 90; ch++)
      base64Alphabet[index++] = ch;
    for (ch = 97; ch <= 122; ch++)
      base64Alphabet[index++] = ch;
    for (ch = 48; ch <= 57; ch++)
      base64Alphabet[index++] = ch;
    base64Alphabet[index++] = 43;
    base64Alphabet[index] = 47;
  }

  NetworkRequest(Request req, ResponseListener ml, int at) {
    this.request = req;
    this.listener = ml;
    this.priority = at;
    this.queuePriority = at;
    this.acceptCompressed = true;
  }

  /**
   * Builds a retry copy. Counters, the sentBefore flag, priorities and the first error time carry
   * over. The connection, streams, cancellation and watchdog do not, and errored starts out false.
   */
  private NetworkRequest(NetworkRequest req0) {
    this.request = req0.request;
    this.listener = req0.listener;
    this.responseCount = req0.responseCount;
    this.retryCount = req0.retryCount;
    this.sentBefore = req0.sentBefore;
    this.priority = req0.priority;
    this.queuePriority = req0.queuePriority;
    this.firstErrorTime = req0.firstErrorTime;
    this.errored = false;
    this.acceptCompressed = true;
  }

  /**
   * When bool is true, process schedules an uncounted retry instead of reporting cancellation.
   * notify wakes a backoff wait or a streamed wait in process so it sees the flag at once.
   */
  public final void cancel(boolean bool) {
    if (bool) {
      this.retryOnCancel = true;
    }
    this.cancelled = true;
    synchronized (this) {
      notify();
    }
    (new WorkerThread(this)).start();
  }

  /**
   * Keeps the gap between queuePriority and priority. For example, priority 10 and queuePriority
   * 15 become 60 and 65 after setAttempts(60).
   */
  public final void setAttempts(int ats) {
    int offset = this.queuePriority - this.priority;
    this.priority = ats;
    this.queuePriority = ats + offset;
  }

  public final void process() {

    // The watchdog period is 45 s by default and 90 s for request types 4 and 21.
    int timeout = 45000;

    byte reqType = this.request.getType();

    if (reqType == 4 || reqType == 21) {
      timeout = 90000;
    }

    this.watchdog = EventPump.scheduleExisting(null, this, timeout);

    try {
      if (this.retryCount > 0) {
        // For example, retryCount 2 waits 6000 ms before connecting; cancel interrupts the wait
        // through notify.
        int delay = Math.min(this.retryCount * this.retryDelayStep, this.maxRetryDelay);
        if (delay > 0) {
          synchronized (this) {
            wait(delay);
          }
        }
      }

      if (!this.cancelled) {
        // The URL is serverUrl followed by "/?sid=", the pool's fill marker and the pool prefix.
        StringBuffer url = new StringBuffer(serverUrl);
        url.append("/?sid=");
        url.append(WorkerPool.instance.fillMarker);
        url.append(WorkerPool.prefix);

        // A streamed request skips HTTP. After a wait of up to 3 s, the request writes its own
        // reply, and that reply is delivered as one message followed by the end of the response.
        // An empty payload throws, and the Throwable handler reports it as error -2.
        if (this.request.streamed) {
          synchronized (this) {
            try {
              wait(3000L);
            } catch (InterruptedException e) {
            }
          }

          ByteArrayOutputStream os = new ByteArrayOutputStream();
          DataOutputStream d = new DataOutputStream(os);

          request.writeOfflineResponse(d);

          byte[] payload = os.toByteArray();
          os.reset();

          // first byte is the response type, the rest is the response data
          byte respType = payload[0];
          byte[] resp = new byte[payload.length - 1];
          System.arraycopy(payload, 1, resp, 0, payload.length - 1);

          notifyResponseReceived(respType, resp);
          notifyEndOfResponse();
        } else {
          // Mode 3 is Connector.READ_WRITE, and true asks for timeout exceptions.
          connection = (HttpConnection) Connector.open(url.toString(), 3, true);

          if (!this.cancelled) {
            sendRequest();
          }

          if (!this.cancelled && !this.errored) {
            readResponse();
          }
        }
      }

      // A cancellation that came without an exception either retries without counting or tells the
      // listener the request was cancelled.
      if (this.cancelled) {
        if (this.retryOnCancel) {
          scheduleRetry(false);
        } else {
          notifyRequestCancelled();
        }
      }
    }

    catch (IOException ioe) {
      if (this.cancelled) {
        if (this.retryOnCancel) {
          scheduleRetry(false);
          return;
        }
        notifyRequestCancelled();
        return;
      }
      String err = ioe.getClass().getName() + ":" + ioe.getMessage();
      // Any other I/O failure goes through handleError with code -1, so it can still be retried.
      handleError((byte) -1, err);
    }

    catch (SecurityException sc) {
      if (!this.cancelled) {
        String caught = "NetworkRequest.process() exception: ";
        String excMsg = sc.getMessage();

        if (excMsg == null || excMsg.length() == 0) {
          excMsg = sc.toString();
        }

        if (excMsg != null && excMsg.length() != 0) {
          caught = caught + ": " + excMsg;
        }

        // Security failures report -127 and are never retried.
        notifyError((byte) -127, caught, true);
      }
      return;
    }

    catch (Throwable t) {
      if (!this.cancelled) {
        String caught = "NetworkRequest.process() exception: ";
        String excMsg = t.getMessage();

        if (excMsg == null || excMsg.length() == 0) {
          excMsg = t.toString();
        }

        if (excMsg != null && excMsg.length() != 0) {
          caught = caught + ": " + excMsg;
        }

        notifyError((byte) -2, caught, true);
      }
      return;
    }

    finally {
      // Runs on every exit, including the early returns, so the watchdog is cancelled and the
      // connection and streams are closed after each attempt.
      closeConnections();
    }
  }

  /**
   * Cancellations pass false, so their retries do not grow the backoff delay. The copy is queued
   * with a priority 5 higher than this request's base priority.
   */
  private void scheduleRetry(boolean countRetry) {
    if (countRetry) {
      this.retryCount += 1;
    }
    this.queuePriority = this.priority + 5;

    NetworkRequest req0 = new NetworkRequest(this);
    WorkerPool pool = WorkerPool.instance;
    // Load the pool field from its static instance and enqueue request.
    pool.enqueue(req0);
  }

  /**
   * Header layout: outer version byte, WorkerPool.currentId int, request type byte, responseCount
   * int, sentBefore boolean, the request's own version byte, the acceptCompressed boolean when the
   * outer version is 3 or more, and then the request body. The buffer is reset after copying so
   * the next attempt starts empty.
   */
  private void sendRequest() throws IOException {
    this.requestOut.writeByte(this.protocolVersion);
    this.requestOut.writeInt(WorkerPool.currentId);
    this.requestOut.writeByte(this.request.getType());
    this.requestOut.writeInt(this.responseCount);
    this.requestOut.writeBoolean(this.sentBefore);
    this.requestOut.writeByte(this.request.getProtocolVersion());

    if (this.protocolVersion >= 3) {
      this.requestOut.writeBoolean(this.acceptCompressed);
    }

    this.request.writeTo(this.requestOut);
    this.requestOut.flush();
    byte[] payload = this.requestBuffer.toByteArray();
    this.requestBuffer.reset();

    this.connection.setRequestMethod("POST");
    this.connection.setRequestProperty("Content-Length", String.valueOf(payload.length));
    this.connection.setRequestProperty("User-Agent", "NavClient");
    this.connection.setRequestProperty("Pragma", "no-cache");
    this.connection.setRequestProperty("Cache-Control", "no-store");

    this.connection.setRequestProperty("Accept", "application/octet-stream");

    // While verbose is set, a Basic Authorization header is built by Base64-encoding host and path
    // joined by a colon.
    if (WorkerPool.verbose) {
      StringBuffer authBuf = new StringBuffer(128);
      authBuf.append(WorkerPool.host);
      authBuf.append(":");
      authBuf.append(WorkerPool.path);
      String credentials = new String(base64Encode(authBuf.toString().getBytes()));
      String proxyAuth = "Basic " + credentials;
      this.connection.setRequestProperty("Authorization", proxyAuth);
    }

    this.output = ((OutputConnection) this.connection).openDataOutputStream();
    this.output.write(payload);

    // One extra zero byte is appended when the prefix begins with this gateway marker.
    if (WorkerPool.prefix.startsWith(";WapGatewayAPN=")) {
      this.output.write(0);
    }

    this.output.close();
    this.output = null;

    int responseCode = this.connection.getResponseCode();
    boolean done = false;

    HttpResponseReader responseReader = new HttpResponseReader(this.connection);
    this.input = new DataInputStream(((InputConnection) this.connection).openInputStream());

    // The loop repeats only for status 100, reading the next status line through
    // HttpResponseReader. Every other status ends it.
    while (!done) {
      switch (responseCode) {
      case 200:
        // Success turns off verbose, so later requests omit the Authorization header, and resets
        // activeCount.
        WorkerPool.verbose = false;
        WorkerPool.activeCount = 0;
        done = true;
        break;

      case 401:
      case 407:
        done = true;
        this.errored = true;
        notifyError((byte) -4, "Authentication needed", true);
        break;

      case 100:
        done = false;
        responseCode = responseReader.readStatus(this);
        break;

      // A 403 reports -13 and a 506 reports -14, once each, without going to handleError.
      case 403:
        done = true;
        this.errored = true;
        notifyError((byte) -13, "", true);
        break;

      case 506:
        done = true;
        this.errored = true;
        notifyError((byte) -14, "", true);
        break;

      // Unlisted statuses go through handleError with -9, so they may be retried, while 401, 407,
      // 403 and 506 are reported at once.
      default:
        done = true;
        this.errored = true;
        String errText = "HTTP error " + responseCode;
        handleError((byte) -9, errText);
        break;
      }
    }
    // Set even after an error status, and copied into any retry.
    this.sentBefore = true;
  }

  /**
   * The first byte must be 0. The next int becomes WorkerPool.currentId for later headers. Each
   * message then has an optional flags byte, and flag 1 means a compressed length, an ignored int
   * and the compressed bytes. After that come a type byte, a length int and the body.
   */
  private void readResponse()
    throws IOException {
    byte protoVersion = readCountedByte(this.input);

    switch (protoVersion) {
    case 0:
      WorkerPool.currentId = readCountedInt(this.input);

      DataInputStream msgStream = this.input;

      while (!this.cancelled) {
        if (this.protocolVersion >= 3) {

          byte flags = this.input.readByte();

          if (1 == flags) {
            int compressedLength = this.input.readInt();
            this.input.readInt();
            checkLength(compressedLength, this.input);

            byte[] compressedBuf = new byte[compressedLength];
            readFully(this.input, compressedBuf);

            msgStream = new DataInputStream(new DecompressingInputStream(new ByteArrayInputStream(compressedBuf)));
          } else {
            msgStream = this.input;
          }
        }

        byte msgType = readCountedByte(msgStream);
        int msgLen = readCountedInt(msgStream);
        // The check against the HTTP content length applies only while reading the raw input, not
        // a decompressed stream.
        checkLength(msgLen, msgStream);

        byte[] msgBuf = new byte[msgLen];
        readFully(msgStream, msgBuf);

        if (this.cancelled) {
          return;
        }

        // Type 1 ends the reply; errored is set so validate stops the watchdog from firing.
        if (msgType == 1) { // end of response
          this.errored = true;
          notifyEndOfResponse();
          return;
        }

        // A type-0 body holds an error code byte followed by a UTF message, and both are passed
        // straight to the listener.
        if (msgType == 0) { // error response
          DataInputStream es = new DataInputStream(new ByteArrayInputStream(msgBuf));
          byte errCode = es.readByte();
          String errMsg = es.readUTF();
          notifyError(errCode, errMsg, true);
          return;
        }

        if (msgType == 100) {
          notifyError((byte) -60, "chunk 100", true);
          return;
        }

        notifyResponseReceived(msgType, msgBuf);

        // Every delivered message resets both retry limits, so retryCount and the time window
        // measure only consecutive failures.
        this.responseCount++;
        this.retryCount = 0;
        this.firstErrorTime = -1L;

        Thread.yield();
      }
      return;

    default:
      // This Error is not an IOException, so the Throwable handler reports it as -2 with no retry.
      throw new Error("The response version " + protoVersion + " is not supported");
    }
  }

  /**
   * Cancels the watchdog first so validate stops firing. Exceptions from close are ignored, and
   * each field is nulled so a second call does nothing.
   */
  private void closeConnections() {

    if (this.watchdog != null) {
      EventPump.cancel(this.watchdog);
      this.watchdog = null;
    }

    if (this.output != null) {
      try {
        this.output.close();
      } catch (IOException ioe) {
      }
      this.output = null;
    }

    if (this.input != null) {
      try {
        this.input.close();
      } catch (IOException ioe) {
      }
      this.input = null;
    }

    if (this.connection != null) {
      try {
        this.connection.close();
      } catch (IOException ioe) {
      }
      this.connection = null;
    }
  }

  /**
   * Polls with sleeps that start at 8 ms and grow by 8 ms after each empty poll. For example,
   * after sleeps of 8 and 16 ms with nothing available, the third poll sleeps 24 ms and then tries
   * a read of up to the missing bytes anyway. Any data resets the sleep to 8 ms. Cancellation, end
   * of stream or a short total ends in IOException.
   */
  private void readFully(DataInputStream r, byte[] data)
    throws IOException {
    if (r == null || data == null) {
      throw new NullPointerException();
    }

    long wait = 8L;
    int toCopy = data.length;
    int dataSize = 0;
    int bytesRead = 0;

    // polls the stream, backing off while no data is available
    while (dataSize < toCopy && !this.cancelled && bytesRead != -1) {
      try {
        Thread.sleep(wait);
      } catch (InterruptedException ive) {
      }

      bytesRead = 0;

      int avail = r.available();
      if (avail <= 0 && wait > 16L) {
        avail = 64;
      }

      if (avail > 0) {
        bytesRead = r.read(data, dataSize, toCopy - dataSize);
        dataSize += bytesRead;
        this.bytesRead += bytesRead;
        WorkerPool.trafficCount += bytesRead;
        wait = 8L;
      } else {
        wait += 8L;
      }
    }

    if (toCopy != dataSize) {
      throw new IOException("NetworkRequest::readFully - unexpected end of stream.");
    }
  }

  /**
   * Negative lengths are always rejected. For the raw stream, a length larger than a known content
   * length is also rejected; getLength gives -1 when the length is unknown, and that skips this
   * check.
   */
  private void checkLength(int length, DataInputStream source)
    throws IOException {
    if (length < 0) {
      throw new IOException("NetworkRequest::readResponse - invalid length " + length);
    }
    if (source == this.input && this.connection != null) {
      long total = this.connection.getLength();
      if (total >= 0L && length > total) {
        throw new IOException("NetworkRequest::readResponse - invalid length " + length);
      }
    }
  }

  /**
   * These counted reads feed the same totals that validate uses to detect progress.
   */
  private byte readCountedByte(DataInputStream ds)
    throws IOException {
    byte val = ds.readByte();
    this.bytesRead += 1;
    WorkerPool.trafficCount += 1;
    return val;
  }

  private int readCountedInt(DataInputStream ds)
    throws IOException {
    int val = ds.readInt();
    this.bytesRead += 4;
    WorkerPool.trafficCount += 4;
    return val;
  }

  /**
   * Returning true keeps the watchdog running. If bytes arrived since the last call, the count is
   * recorded and, for priority below 50, the watchdog is reloaded with the pool's timeoutMillis.
   * With no progress, the request is cancelled without retry and reports -3. Once errored or
   * cancelled, it returns false.
   */
  public final boolean validate(int timer)
  {
    boolean action = true;

    if (!this.errored && !this.cancelled) {
      if (this.bytesRead > this.lastActivity) {
        this.lastActivity = this.bytesRead;
        if (this.priority < 50) {
          this.watchdog.count = WorkerPool.instance.timeoutMillis;
        }
      } else {
        action = false;
        cancel(false);
        notifyError((byte) -3, "Timeout", true);
      }
    } else {
      action = false;
    }

    return action;
  }

  /**
   * Listener calls are synchronized on the listener. A throw from requestCancelled is turned into
   * error -2, as in the other notify methods.
   */
  private void notifyRequestCancelled() {

    if (this.listener != null) {

      try {
        ResponseListener ml = this.listener;
        synchronized (ml) {
          ml.requestCancelled();
        }
      }

      catch (Throwable t) {
        String error = "ResponseListener.requestCancelled() exception: "
            + t.getClass().getName() + " " + t.getMessage();
        notifyError((byte) -2, error, true);
      }
    }
  }

  private void notifyResponseReceived(byte respType, byte[] respData) {

    if (this.listener != null) {

      try {
        synchronized (this.listener) {
          this.listener.responseReceived(this.request, respType, respData);
        }
      }

      catch (Throwable t) {
        String error = "ResponseListener.responseReceived() exception: "
            + t.getClass().getName() + " " + t.getMessage();
        notifyError((byte) -2, error, true);
      }
    }
  }

  private void notifyEndOfResponse() {

    if (this.listener != null) {

      try {
        synchronized (this.listener) {
          this.listener.endOfResponse(this.request);
        }
      }

      catch (Throwable t) {
        String error = "ResponseListener.endOfResponse() exception: "
            + t.getClass().getName() + " " + t.getMessage();
        notifyError((byte) -2, error, true);
      }
    }
  }

  /**
   * Any throwable from responseError is replaced by an IllegalMonitorStateException that reaches
   * the caller.
   */
  protected final void notifyError(byte errCode, String errText, boolean fatal) {

    if (this.listener != null) {
      ResponseListener ml = this.listener;

      synchronized (ml) {
        {
          try {
            this.listener.responseError(this.request, errCode, errText);
          }

          catch (Throwable t) {
            throw new IllegalMonitorStateException();
          }
        }
      }
    }
  }

  /**
   * At priority 50 or more, retries continue until retryCount equals the pool's retryLimit. With
   * limit 3, attempts at counts 0, 1 and 2 retry and the one at count 3 reports. Below 50, the
   * first error starts a clock that copies inherit. Errors keep retrying until more than
   * timeoutMillis has passed since then.
   */
  private void handleError(byte code, String msg) {
    if (this.priority >= 50) {
      // retries are limited by count
      if (this.retryCount == WorkerPool.instance.retryLimit) {
        notifyError(code, msg, true);
      } else {
        scheduleRetry(true);
      }
    } else {
      // retries are limited by time since the first error
      if (this.firstErrorTime < 0L) {
        this.firstErrorTime = System.currentTimeMillis();
      }
      long elapsed = System.currentTimeMillis() - this.firstErrorTime;

      if (elapsed > WorkerPool.instance.timeoutMillis) {
        notifyError(code, msg, true);
      } else {
        scheduleRetry(true);
      }
    }
  }

  private static char[] base64Encode(byte[] input) {
    int length = input.length;
    // (4n + 2) / 3 is the number of significant characters. For example, 4 bytes give 6
    // significant characters in an 8-character output, and the last 2 become '=' (61); 5 bytes
    // give 7 significant characters and one '='.
    int encodedLength = length * 4 + 2;
    encodedLength /= 3;

    // Output length is ceil(n / 3) * 4.
    int outputLength = (length + 2) / 3 * 4;

    char[] data = new char[outputLength];

    int position = 0;
    int charCount = 0;

    while (position < length) {
      int b = input[position++] & 255;
      // Missing trailing bytes count as zero, and the padding rule above hides the characters they
      // produce.
      int c = position < length ? input[position++] & 255 : 0;
      int d = position < length ? input[position++] & 255 : 0;

      int e = b >>> 2;
      int f = (b & 3) << 4 | c >>> 4;
      int g = (c & 15) << 2 | d >>> 6;
      int h = d & 63;
      data[charCount++] = base64Alphabet[e];
      data[charCount++] = base64Alphabet[f];
      data[charCount] = charCount < encodedLength ? base64Alphabet[g] : 61;

      charCount++;
      data[charCount] = charCount < encodedLength ? base64Alphabet[h] : 61;

      charCount++;
    }

    return data;
  }

  /**
   * Gives static callers access to closeConnections.
   */
  static void releaseConnections(NetworkRequest request) {
    request.closeConnections();
  }
}
