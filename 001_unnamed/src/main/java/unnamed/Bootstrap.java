/*
 * Made once when AppConfig is loaded. Nothing in the program reads it or calls it afterwards, so
 * it has no members of its own.
 */
package unnamed;

final class Bootstrap {
}
