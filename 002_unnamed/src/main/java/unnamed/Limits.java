/*
 * Shared upper bounds, each 0x7FFFFF (8,388,607), kept in mutable static fields.
 */
package unnamed;

public final class Limits {

    public static int maxFirst = 0x7FFFFF;
    public static int maxSecond = 0x7FFFFF;
}
