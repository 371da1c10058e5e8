/*
 * Read access to a titled item with two int measures and a record form.
 */
package unnamed;

public interface Place
{

    public abstract String getTitle();

    public abstract String getSubtitle();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract PlaceRecord toRecord();
}
