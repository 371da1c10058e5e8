/*
 * Declares one callback method, invoke, taking no arguments and returning nothing.
 */
package unnamed;

public interface Callback {

    void invoke();
}
