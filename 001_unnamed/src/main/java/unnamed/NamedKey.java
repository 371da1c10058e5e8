/*
 * Serializable record of a tag, an integer key and a text. Equality and hashCode depend on key
 * alone, so entries with the same key but different text are equal. score ranks entries by text,
 * ignoring case. readFrom and writeTo share the order int tag, int key, UTF text, and writeUTF
 * throws NullPointerException if text is null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class NamedKey implements Serializable, Ranker {
	private int tag;
	public int key;
	public String text;

	public NamedKey(int id, int key, String text) {
		this.tag = id;
		this.key = key;
		this.text = text;
	}

	public NamedKey() {
	}

	public final int score(Object other) {
		return CharBuffer.compareIgnoreCase(this.text, ((NamedKey) other).text);
	}

	public final boolean equals(Object other) {
		if(other != null && other instanceof NamedKey) {
			NamedKey otherKey;
			if((otherKey = (NamedKey) other).key == this.key) {
				return true;
			}
		}

		return false;
	}

	public final int hashCode() {
		return this.key;
	}

	public final void readFrom(DataInputStream stream) throws IOException {
		this.tag = stream.readInt();
		this.key = stream.readInt();
		this.text = stream.readUTF();
	}

	public final void writeTo(DataOutputStream stream) throws IOException {
		stream.writeInt(this.tag);
		stream.writeInt(this.key);
		stream.writeUTF(this.text);
	}
}
