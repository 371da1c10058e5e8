/*
 * Holds one private boolean flag that starts out false.
 */
package unnamed;

public final class FlagHolder {
    
    private boolean enabled = false;

}
