package unnamed;

import java.util.Hashtable;

/**
 * Data delivered with a content page: the data records by lowercased label (DataRecordChain chains), the
 * screen parameters by name, the images by name, and the number of records with a payload.
 */
public final class TableSet
{
    public Hashtable entries = new Hashtable();

    public Hashtable pending = new Hashtable();

    public Hashtable environment = new Hashtable();

    public int count;

    /**
     * The owning content handler is not kept.
     */
    public TableSet( DeckController owner )
    {
    }
}
