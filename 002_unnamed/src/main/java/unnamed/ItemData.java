package unnamed;

/**
 * One choice of a server-sent option block (radio, check box or text entry): the id sent back when
 * it is picked, its text, its value ("NA" or empty for none), the question asked before it is
 * taken, and whether it is selected.
 */
public final class ItemData
{
    public int id;

    public String text;

    public String value;

    public String label;

    public boolean selected;

    // A disabled choice is shown but cannot be picked; a hidden one is not shown.
    public boolean enabled = true;

    public boolean visible = true;
}
