/*
 * Callback that receives an entry's index when it is selected or scrolled to.
 */
package unnamed;

public interface IndexListener {

    void onSelect(int index);

    void onScroll(int index);

}
