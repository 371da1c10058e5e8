/*
 * Holds two LinkedItem references and a count; the DeckController constructor sets them to null
 * and zero.
 */
package unnamed;

public class DataRecordChain
{
    public LinkedItem first;

    public LinkedItem second;

    public int count;

    /**
     * The DeckController argument is not used.
     */
    public DataRecordChain(DeckController deckscreen2)
    {
        count = 0;
        first = null;
        second = null;
    }

    public DataRecordChain()
    {
    }
}
