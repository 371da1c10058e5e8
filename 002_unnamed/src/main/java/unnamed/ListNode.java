package unnamed;

/**
 * A node of a doubly linked list.
 */
public class ListNode {
	public int value;	// contents of the actual item data
	public int count;
	/**
	 * Package-private like previous, so only classes in this package can set them.
	 */
	ParamChecker listener;
	ListNode previous = null; // pointer to the previous node in the list
	public ListNode next = null;		// pointer to the next node in the list
	protected long timestamp;

	/**
	 * Set when the node's contents change so callers can tell which nodes need writing.
	 */
	public boolean dirty=false;	// this means that the node has changed

	public ListNode(int obj) {
		// the actual record in the list contains the data
		value = obj;
	}
}
