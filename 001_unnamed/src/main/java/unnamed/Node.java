package unnamed;

// Linked node holding a value; its self-links start out pointing at the node itself
final class Node {
    
    Object value;
    Node next;
    Node prev;
    Node sentinel = this;
    int rank;

    private Node(Object value, byte unused) {
        this.prev = this;
        this.value = value;
    }

    Node(Object value) {
        this(value, (byte) 0);
    }
}
