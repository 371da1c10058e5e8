/*
 * Marker interface extending NamedValueSource without adding members.
 */
package unnamed;

public interface ScreenHandle extends NamedValueSource {
}
