/*
 * Thread-safe double-ended queue built as a circular doubly linked list around a sentinel head
 * node. The sentinel's next is the first element and its prev the last. Every public method
 * synchronizes on the queue, and appending inserts before the sentinel. Removing from an empty
 * queue returns null instead of throwing.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class PacketQueue {
    private LinkNode head = new LinkNode(null, null, null);
    private int size;
    
    public PacketQueue()
    {
    	head.prev = head;
        head.next = head;
    }

    public final synchronized Object removeFirst()
    {
        if(this.size == 0)
        {
            return null;
        } else {
        	Object obj = head.next.value;
            unlink(head.next);
            return obj;
        }
    }

    public final synchronized Object removeLast()
    {
        if(this.size == 0)
        {
            return null;
        } else {
        	Object obj = head.prev.value;
            unlink(head.prev);
            return obj;
        }
    }

    public final synchronized void addLast(Object obj)
    {
        insertBefore(obj, head);
    }

    public final synchronized int getSize()
    {
        return size;
    }

    public final synchronized boolean isEmpty()
    {
        if(size == 0)
        {
            return true;
        } else {
            return false;
        }
    }

    public final synchronized boolean add(Object obj)
    {
        insertBefore(obj, head);
        return true;
    }

    public final synchronized void clear()
    {
    	head.prev = head;
        head.next = head;
        size = 0;
    }

    public final synchronized Object get(int index)
    {
        // Walks from whichever end is nearer. With size 5, index 1 takes two forward steps from
        // the sentinel. Index 3 takes two backward steps and lands on head.prev.prev.
        if(index < 0 || index >= size)
        {
            throw new IndexOutOfBoundsException((new StringBuffer()).append("Index: ").append(index).append(", Size: ").append(size).toString());
        }
        LinkNode link = head;
        if(index < size >> 1)
        {
            for(int k = 0; k <= index; k++)
            {
                link = link.next;
            }

        } else
        {
            for(int l = size; l > index; l--)
            {
                link = link.prev;
            }

        }
        return link.value;
    }

    /**
     * Splices a new node between link.prev and link and counts it; passing the sentinel appends at
     * the tail.
     */
    private LinkNode insertBefore(Object obj, LinkNode link)
    {
        LinkNode linkNode = new LinkNode(obj, link, link.prev);
        linkNode.prev.next = linkNode;
        linkNode.next.prev = linkNode;
        size++;
        return linkNode;
    }

    private void unlink(LinkNode link)
    {
        // The sentinel must not be unlinked; removeFirst and removeLast avoid it by checking size
        // first.
        if(link == head)
        {
            throw new NoSuchElementException();
        } else
        {
            link.prev.next = link.next;
            link.next.prev = link.prev;
            size--;
            return;
        }
    }

}
