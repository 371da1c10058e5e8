/*
 * Holds a procedure's instruction array, a count and a label, all assigned once in the
 * constructor.
 */
package unnamed;

public final class ScriptProcedure {
    public final ScriptInstruction[]  items;
    public final int           count;
    final String               label;

    ScriptProcedure(ScriptInstruction[] items, int count, String label) {
        this.items = items;
        this.count = count;
        this.label = label;
    }
}
