/*
 * Growable int list with public storage. values may hold more slots than size, and only the first
 * size entries are meaningful.
 */
package unnamed;

public final class IntVector
{

    public int values[];
    public int size;
    private int growth;

    public IntVector()
    {
        growth = 5;
    }

    public IntVector(int i)
    {
        growth = 5;
        values = new int[i];
        size = 0;
    }

    public final void add(int i)
    {
        if(values == null || size + 1 > values.length)
        {
            // Grows to size+6, so an empty vector gets 6 slots and the seventh add makes 12. The
            // no-argument constructor leaves values null until the first add.
            int j = size + 1 + growth;
            int ai[] = new int[j];
            if(values != null)
            {
                System.arraycopy(values, 0, ai, 0, values.length);
            }
            values = ai;
        }
        values[size++] = i;
    }

    public final int get(int i)
    {
        if(i >= 0 && i < size)
        {
            return values[i];
        } else
        {
            throw new IndexOutOfBoundsException((new StringBuffer()).append("IntVector.get(").append(i).append(") index not within bounds [0 - ").append(size - 1).append("]").toString());
        }
    }
}
