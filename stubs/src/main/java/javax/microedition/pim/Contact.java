/*
 * Stand-in for JSR-75 PIM's Contact (no registry serves it): the getters the code calls.
 */
package javax.microedition.pim;

public interface Contact {
	String getString(int a_field, int a_index);

	String[] getStringArray(int a_field, int a_index);

	int countValues(int a_field);
}
