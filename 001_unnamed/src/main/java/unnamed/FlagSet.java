/*
 * Four package-visible boolean options, all false on creation, with no behavior of their own.
 */
package unnamed;

public final class FlagSet {
    boolean optionA = false;
    boolean optionB = false;
    boolean optionC = false;
    boolean optionD = false;
}
