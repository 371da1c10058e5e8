/*
 * Node of a doubly linked list that holds one value and links to both neighbours.
 */
package unnamed;

final class LinkNode
{

    Object value;
    LinkNode next;
    LinkNode prev;

    LinkNode(Object obj, LinkNode linknode, LinkNode linknode1)
    {
        value = obj;
        next = linknode;
        prev = linknode1;
    }
}
