package unnamed;

final class LinkNode
{

    Object value;
    LinkNode next;
    LinkNode previous;

    LinkNode(Object obj, LinkNode linknode, LinkNode linknode1)
    {
        value = obj;
        next = linknode;
        previous = linknode1;
    }
}
