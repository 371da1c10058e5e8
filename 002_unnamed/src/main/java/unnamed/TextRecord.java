package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents a text record that can be written to a stream
 */
public final class TextRecord extends Request {

	/**
	 * Both bounds start at Integer.MIN_VALUE, which is what is written when they were never set.
	 */
	private int minValue=Integer.MIN_VALUE, maxValue=Integer.MIN_VALUE;
	public int versionCode = 0, flags = 0;
	/** The title, default is an empty string */
	public String title="", subtitle="", description="", category="", author="", source="", url="", tag="",label="";
	/** True if the text is enabled, default is false */
	public boolean enabled = false;

	/** Create a new default TextRecord */
	public TextRecord() {	}

	public final byte getType() { return 2; }

	public final byte getProtocolVersion() { return 3; }

	/**
	 * The order must match the reader: max is written before min, and category comes before
	 * subtitle although the fields are declared the other way round.
	 */
	public final void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(versionCode);
		out.writeInt(flags);
		out.writeUTF(title);
		out.writeUTF(category);
		out.writeUTF(subtitle);
		out.writeUTF(description);
		out.writeUTF(author);
		out.writeUTF(source);
		out.writeUTF(url);
		out.writeUTF(tag);
		out.writeUTF(label);
		out.writeInt(maxValue);
		out.writeInt(minValue);
		out.writeBoolean(enabled);
	}
}
