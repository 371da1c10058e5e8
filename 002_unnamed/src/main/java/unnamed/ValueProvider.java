package unnamed;

/**
 * Gives integer values by id, directly or computed from a function id and a factor id.
 */
public interface ValueProvider
{
     public int getValue( int id );
    public int computeValue( int id, int functionId, int factorId );
}
