/*
 * Assigns an integer score to an arbitrary object.
 */
package unnamed;

public interface Ranker {
	int score(Object value);
}
