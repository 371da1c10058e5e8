/*
 * Carries out one XML-over-HTTP POST exchange for a ServiceClient session. create opens the
 * connection and output stream, and the caller writes the body through openWriter. The caller then
 * calls isSuccessful, openReader and processResult in that order, and closeStreams releases
 * everything. processResult turns the HTTP status and the parsed reply into the result Marker. It
 * returns true only when retryCount is still within its limit or session.onHttpError says so.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.HttpConnection;

class HttpTransaction {
  protected ServiceClient session;
  protected HttpConnection connection;
  protected OutputStream outputStream;
  protected InputStream inputStream;
  protected int maxRetries;
  public Marker result = Marker.BIT16;
  public String url;
  private int httpStatus;
  private XmlResponseParser parseResult;

  public static HttpTransaction create(ServiceClient session) throws IOException {
    // create always builds a BinaryRequest rather than a plain HttpTransaction.
    HttpTransaction req = new BinaryRequest(session);

    // Reading the base URL, taking the next id and opening the connection all happen under the
    // session's lock, so concurrent calls to create cannot interleave these steps.
    synchronized (session) {
      req.url = session.getBaseUrl();
      // maxRetries receives the session's next request id, and openWriter later passes it to
      // XmlRequestWriter.
      req.maxRetries = session.nextRequestId();
      try {
        req.openConnection();
      } catch (IOException e) {
        req.closeStreams();
        throw e;
      }
    }

    return req;
  }

  protected HttpTransaction(ServiceClient client) {
    session = client;
  }

  public final void closeStreams() {
    // Each resource is closed in its own try, so a failure closing one does not skip the others. A
    // field is nulled only after its close succeeds, which makes a second call a no-op.
    try {
      if (inputStream != null) {
        inputStream.close();
        inputStream = null;
      }
    } catch (IOException ignored) {}

    try {
      if (outputStream != null) {
        outputStream.close();
        outputStream = null;
      }
    } catch (IOException ignored) {}

    try {
      if (connection != null) {
        connection.close();
        connection = null;
      }
    } catch (IOException ignored) {}
  }

  public final XmlRequestWriter openWriter() throws UnsupportedEncodingException {
    return new XmlRequestWriter(outputStream, "UTF-8", this.maxRetries);
  }

  public final boolean isSuccessful() throws IOException {
    // httpStatus stays 200 only if the response code is 200 and checkContentType returns 0. A
    // wrong content type forces it to 0, and an IOException while reading the code leaves it 0.
    httpStatus = 0;

    try {
      httpStatus = connection.getResponseCode();
      if (httpStatus == 200) {
        int contentResult = checkContentType();
        if (contentResult != 0) {
          httpStatus = 0;
        }
      }
    } catch (IOException ignored) {}

    if (httpStatus == 200) {
      openInputStream();
      return true;
    }

    return false;
  }

  public final XmlResponseParser openReader() throws IOException {
    // This call must follow a true isSuccessful, because that is what opened inputStream.
    // processResult later reads status, statusCode and the other fields from this parser.
    parseResult = new XmlResponseParser(inputStream, null);
    return parseResult;
  }

  public final boolean processResult() {
    // Any status other than 200, including the 0 set after a bad content type or an IO error,
    // stores a Marker of 65536 and that status. The session then decides the return value.
    if (httpStatus != 200) {
      result = new Marker(65536, httpStatus);
      return session.onHttpError(url, httpStatus);
    }

    int status = parseResult.status;
    if (status == 2) {
      result = Marker.BIT17;
      return false;
    }

    if (status == 3) {
      result = new Marker(65536);
      return session.onHttpError(url, 0);
    }

    // For status 1, codes -210 and -211 increment the session's retryCount and return true while
    // it is 25 or less. For example, a count of 25 becomes 26, stores Marker 2 and returns false.
    // Every other code stores a Marker of the code, message and URI and returns false.
    if (status == 1) {
      int statusCode = parseResult.statusCode;
      String statusUri = parseResult.statusUri;
      String statusMessage = parseResult.statusMessage;
      int retryLimit;
      switch (statusCode) {
        case -402:
        case -401:
        case -206:
        case -201:
        case -5:
          result = new Marker(statusCode, statusMessage, statusUri);
          return false;
        case -214:
          result = new Marker(statusCode, statusMessage, statusUri);
          return false;
        case -211:
        case -210:
          session.retryCount++;
          retryLimit = 25;
          if (session.retryCount > retryLimit) {
            result = new Marker(2, statusMessage, statusUri);
            return false;
          }

          return true;
        case -207:
        case -202:
          result = new Marker(statusCode, statusMessage, statusUri);
          return false;
        default:
          if (statusCode < -311 || statusCode > -301) {
            result = new Marker(statusCode, statusMessage, statusUri);
            return false;
          }

          result = new Marker(statusCode, statusMessage, statusUri);
          return false;
      }
    } else if (status == 4) {
      result = new Marker(196608, parseResult.errorCode);
      return false;
    } else {
      // Any parser status outside 1 to 4 sets result to NONE and asks the session to switch route
      // away from this url.
      result = Marker.NONE;
      session.switchRoute(url);
      return false;
    }
  }

  protected void openConnection() throws IOException {
    // Every request posts to the base URL plus /xmlfile and declares a UTF-8 XML body.
    connection = ServiceClient.openHttp(url + "/xmlfile");
    connection.setRequestMethod("POST");
    connection.setRequestProperty("Content-Type", "text/xml; charset=\"UTF-8\"");
    session.setUserAgent(connection);
    outputStream = connection.openOutputStream();
  }

  protected int checkContentType() {
    String contentType = connection.getType();
    if (contentType != null && contentType.startsWith("text/xml")) {
      return 0;
    } else {
      return -1;
    }
  }

  protected void openInputStream() throws IOException {
    inputStream = session.openResponseStream(connection);
  }
}
