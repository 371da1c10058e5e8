/*
 * A single readiness query for implementing types.
 */
package unnamed;

public interface Overlay {
    public boolean isReady();
}
