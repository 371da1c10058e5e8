package unnamed;

/**
 * Growable list of the position samples SamplingTask collects between two uploads.
 */
public final class SampleBuffer
{

    private Object values[];
    public int size;

    public SampleBuffer(int capacity)
    {
        values = new Object[capacity > 0 ? capacity : 1];
        size = 0;
    }

    public final void add(Object value)
    {
        if(size + 1 > values.length)
        {
            Object grown[] = new Object[size + 1 + values.length];
            System.arraycopy(values, 0, grown, 0, size);
            values = grown;
        }
        values[size++] = value;
    }

    public final Object get(int index)
    {
        checkIndex(index);
        return values[index];
    }

    public final void set(int index, Object value)
    {
        checkIndex(index);
        values[index] = value;
    }

    /**
     * Removes the sample at index; the later ones move up.
     */
    public final void removeAt(int index)
    {
        checkIndex(index);
        System.arraycopy(values, index + 1, values, index, size - index - 1);
        values[--size] = null;
    }

    public final void copyInto(Object target[])
    {
        System.arraycopy(values, 0, target, 0, size);
    }

    private void checkIndex(int index)
    {
        if(index < 0 || index >= size)
        {
            throw new IndexOutOfBoundsException((new StringBuffer()).append("SampleBuffer index ").append(index).append(" not within bounds [0 - ").append(size - 1).append("]").toString());
        }
    }
}
