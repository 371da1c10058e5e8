/*
 * Mutable record holding a procedure, a return address and a mark.
 */
package unnamed;

public final class CallFrame {
    public ScriptProcedure procedure;
    public int returnAddress;
    public int mark;

}
