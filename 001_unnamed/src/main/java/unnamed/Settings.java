/*
 * Serializable profile settings: an optional title and address, a label paired with a code, and
 * enabled and visible flags. writeTo stores null strings as empty ones, and readFrom turns empty
 * strings back into null, so null and empty cannot be told apart after a round trip. Fields are
 * written in the order title, address, label, code, enabled, visible.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Settings implements Serializable {
	public String label = null;
	public int code = 0;
	public boolean enabled = false;
	public boolean visible = true;
	public String title;
	public String address;

	public final void setEntry(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Merges source into this object. A null title, address or label in the source keeps the
	 * current value, enabled is always copied, and visible is never changed.
	 */
	public final void copyFrom(Settings source) {
		if(source.title != null) {
			this.title = source.title;
		}

		if(source.address != null) {
			this.address = source.address;
		}

		// an empty label clears the entry
		String label;
		if((label = source.label) != null) {
			if(label.length() == 0) {
				this.label = null;
				this.code = 0;
			} else {
				this.label = label;
				this.code = source.code;
			}
		}

		this.enabled = source.enabled;
	}

	public final void readFrom(DataInputStream stream) throws IOException {
		this.title = stream.readUTF();
		if(this.title.length() == 0) {
			this.title = null;
		}

		this.address = stream.readUTF();
		if(this.address.length() == 0) {
			this.address = null;
		}

		this.label = stream.readUTF();
		if(this.label.length() == 0) {
			this.label = null;
		}

		this.code = stream.readInt();
		this.enabled = stream.readBoolean();
		this.visible = stream.readBoolean();
	}

	public final void writeTo(DataOutputStream stream) throws IOException {
		stream.writeUTF(this.title != null ? this.title : "");
		stream.writeUTF(this.address != null ? this.address : "");
		stream.writeUTF(this.label != null ? this.label : "");
		stream.writeInt(this.code);
		stream.writeBoolean(this.enabled);
		stream.writeBoolean(this.visible);
	}
}
