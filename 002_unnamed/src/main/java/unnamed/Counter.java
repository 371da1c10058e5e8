/*
 * Declares an integer count that can be read, set or changed by a delta.
 */
package unnamed;

public interface Counter {
    int count();

    void setCount(int val);

    int adjust(int delta);
}
