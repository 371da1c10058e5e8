/*
 * Holds the state of one HTTP exchange and provides two static helpers. post appends
 * WorkerPool.prefix to a URL, sends an empty POST and returns the body as one UTF string.
 * parseParams splits a "key=value" response into the params table. The listener, worker, busy,
 * ready and cancelled fields are shared with the worker objects that take this request. start3
 * hands the request to a new StartupWorker thread.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public final class RemoteRequest {

    
    String url = "";
    String postData = "";
    /**
     * parseParams clears this table before filling it, so it holds only the latest parsed
     * response.
     */
    Hashtable params;    
    public PackageInfo[] choices = null;
    boolean busy = false;
    public boolean ready = false;
    public int responseCode = -1;
    ActionListener listener = null;
    public BackgroundTask worker = null;        
    /**
     * This flag is volatile because it is read across threads once start3 has started the worker
     * thread.
     */
    public volatile boolean cancelled = false;
    
    public RemoteRequest(String url, String postData, ActionListener listener) {
        this.url = url;
        this.postData = postData;
        this.listener = listener;
        params = new Hashtable();
    }

    public final void start3() {
    	cancelled = true;
    	StartupWorker task = new StartupWorker(this);
    	task.start();    	
    }
    
    static String post(String url) {
        String response;
        HttpConnection conn = null;
        DataInputStream dis = null;

        StringBuffer buf = new StringBuffer();
        buf.append(url);
        buf.append(WorkerPool.prefix);
        url = buf.toString();
        // the buffer now collects the response only
        buf.setLength(0);
        
        try {            
            conn = (HttpConnection)Connector.open(url);
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("Content-Length", "0");
                        
            // Only HTTP 200 reads a body. Any other code, or an IOException, leaves the buffer
            // empty, so the method returns an empty string rather than throwing.
            int response_code = conn.getResponseCode();
            if (response_code == HttpConnection.HTTP_OK) {
                dis = ((InputConnection)conn).openDataInputStream();
                // The whole body is read as one UTF string with a two-byte length prefix, as
                // DataInputStream.readUTF expects.
                buf.append(dis.readUTF());
                             	
            }                    
        } catch (IOException ioe) {
        } finally {
        	// Each close sits in its own try, so a failure closing the connection still lets the
        	// stream be closed.
        	try {
                if (conn != null) ((Connection)conn).close();
            } catch (IOException ioe) {
            }
            try {
                if (dis != null) dis.close();
            } catch (IOException ioe) {
            }
        }   
       
        response = buf.toString();
        return response;
    }    
    
    // parses "key=value" lines separated by '\n'
    static void parseParams(RemoteRequest request, String params) {
        int keyIdx, valIdx, valEnd, lineStart;
        String key, val;        
        
        request.params.clear();
        lineStart = 0;
        keyIdx = params.indexOf('=');
        // Example: "a=1\nb=2" gives key "a", value "1", lineStart 4; the next '=' is at 5, giving
        // key "b", value "2" up to the string end. lineStart 8 then finds no '=' and the loop
        // ends.
        while (keyIdx != -1) {
            key = params.substring(lineStart, keyIdx);
            valIdx = keyIdx + 1;
            valEnd = params.indexOf('\n', valIdx);                      
            // The last line may lack a trailing '\n'; its value runs to the end of the string.
            if (valEnd == -1) valEnd = params.length();
            val = params.substring(valIdx, valEnd);
            // A repeated key keeps only its last value.
            request.params.put(key, val);
            lineStart = valEnd + 1;
            keyIdx = params.indexOf('=', lineStart - 1);
        }
    }
    
}
