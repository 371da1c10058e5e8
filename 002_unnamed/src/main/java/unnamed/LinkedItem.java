/*
 * Singly linked list node carrying a Place, a text label and the next node.
 */
package unnamed;

public final class LinkedItem {

    public Place payload;
    public LinkedItem next;
    public String label;

    public LinkedItem(DeckController owner)
    {
        payload = null;
        next = null;
    }
}
