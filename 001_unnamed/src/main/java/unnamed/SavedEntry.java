/*
 * Record of one saved item that is written to and read from a data stream. Its two filled-in
 * constructors tag it with format 1 or format 5. Format 5 also sets the short title, summary,
 * distance and time. readFrom and writeTo use the same field order, so stored data only reads back
 * correctly while both keep it. count is set only by readFrom; otherwise it stays 0.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Represents a saved Item
*
*/
public final class SavedEntry implements Serializable {
	public String name; //name
	public String title; //type
	private int format;
	private String shortTitle;
	public String summary;
	private String distance;
	private String time;
	public int rank;
	public int width;
	public int count;
	public String description;

	/**
	 * Every string except name starts empty; name stays null until assigned.
	 */
	public SavedEntry() {
		this.title="";
		this.shortTitle="";
		this.summary="";
		this.distance="";
		this.time="";
		this.description="";
	}

	/**
	 * Format 1 record. id is not stored.
	 */
	public SavedEntry(int id, String name, int rating, int date, String type, String description) {
		this.title="";
		this.shortTitle="";
		this.summary="";
		this.distance="";
		this.time="";
		this.description="";
		this.format=1;
		this.name=name;
		this.rank=rating;
		this.width=date;
		this.title=type;
		this.description=description;
	}

	/**
	 * Format 5 record. description holds orderKey, and slot is not stored.
	 */
	public SavedEntry(int slot, String location, int points, int startTime, String titleFull, String titleShort, String description, String distance, String time, String orderKey) {
		this.title="";
		this.shortTitle="";
		this.summary="";
		this.distance="";
		this.time="";
		this.description="";
		this.format=5;
		this.name=location;
		this.rank=points;
		this.width=startTime;
		this.title=titleFull;
		this.shortTitle=titleShort;
		this.summary=description;
		this.distance=distance;
		this.time=time;
		this.description=orderKey;
	}

	public final void readFrom(DataInputStream stream) throws IOException {
		this.title=stream.readUTF();
		this.format=stream.readInt();
		this.shortTitle=stream.readUTF();
		this.rank=stream.readInt();
		this.summary=stream.readUTF();
		this.width=stream.readInt();
		this.distance=stream.readUTF();
		this.count=stream.readInt();
		this.time=stream.readUTF();
		this.description=stream.readUTF();
		// Names pass through stripHostPrefix on load, so they can read back shorter than written.
		this.name=UnitStrings.stripHostPrefix(stream.readUTF());
	}

	/**
	 * name must be non-null here, because DataOutputStream.writeUTF rejects null.
	 */
	public final void writeTo(DataOutputStream stream) throws IOException {
		stream.writeUTF(this.title);
		stream.writeInt(this.format);
		stream.writeUTF(this.shortTitle);
		stream.writeInt(this.rank);
		stream.writeUTF(this.summary);
		stream.writeInt(this.width);
		stream.writeUTF(this.distance);
		stream.writeInt(this.count);
		stream.writeUTF(this.time);
		stream.writeUTF(this.description);
		stream.writeUTF(this.name);
	}
}
