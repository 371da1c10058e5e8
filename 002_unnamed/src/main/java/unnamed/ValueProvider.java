/*
 * Declares mapKeyCode taking one id and resolveKeyCode taking three ints.
 */
package unnamed;

public interface ValueProvider
{
     public int mapKeyCode( int id );
    public int resolveKeyCode( int id, int functionId, int factorId );
}
