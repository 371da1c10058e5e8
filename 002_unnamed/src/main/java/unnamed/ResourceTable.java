/*
 * Maps a name to its byte array by linear search over parallel arrays, returning the first match
 * or null.
 */
package unnamed;

public final class ResourceTable {
	byte[][] values;
	String[] names;

	public ResourceTable(PoiDatabase database) {
	}

	public final byte[] lookup(String name) {
		byte[] bytes = null;
		for (int index = 0; index < names.length; index++) {
			if (names[index].equals(name)) {
				bytes = values[index];
				break;
			}
		}
		return bytes;
	}
}
