/*
 * Stand-in for JSR-179's Criteria (no registry serves the location API): the code asks with
 * default criteria only.
 */
package javax.microedition.location;

public class Criteria {
	public Criteria() {}
}
