/*
 * Lets a component's selected index be set and read back.
 */
package unnamed;

public interface Selectable {

    void setSelection(int index);

    int getSelection();
}
