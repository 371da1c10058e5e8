/*
 * Pairs a distance threshold with a flag marking it used; it starts unused.
 */
package unnamed;

final class PromptDistance {
    public int     threshold;
    public boolean used;

    public PromptDistance(int level) {
        threshold = level;
        used = false;
    }
}
