/*
 * Callbacks that receive a result id with a Hashtable of data, a message string, named string
 * events, and a completion signal.
 */
package unnamed;

import java.util.Hashtable;

public interface XmlHandler {

    void onResult(String ID, Hashtable Data);

    void onMessage(String Error);

    void onDone();

    void onEvent(String Name, String Value);
}
