/*
 * Holds one named result list as six parallel arrays indexed by result position, read and written
 * as a versioned binary record. The getters return fallback values instead of failing when the
 * arrays are null or the index is past their end, and maxLevel is raised through updateMaxLevel
 * while a record is read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Holds a list of search results: titles, subtitles, ids, levels, weights and queries.
 */
public final class SearchDescriptor implements Serializable {

	private static final int VERSION = 2;
	
	public String name;

	public String[] titles;

	public String[] subtitles;

	public int[] ids;

	public int[] levels;

	public int[] weights;
	
	public String[] queries;

	public int maxLevel;

	public SearchDescriptor() {
	}
	
	public SearchDescriptor(String name, int size) {
		this.name = name;
		this.titles = new String[size];
		this.subtitles = new String[size];
		this.ids = new int[size];
		this.levels = new int[size];
		this.weights = new int[size];
		this.queries = new String[size];
	}
	
	/**
	 * Rejects any record whose leading version is not 2, then sizes every array from the stored
	 * count and reads the fields in the same order writeTo writes them.
	 */
	public final void readFrom(DataInputStream in) throws IOException {
		int version = in.readInt();
		if (VERSION != version) {
			throw new IOException("Invalid version for SearchDescriptor");
		} 
		this.name = in.readUTF();
		int size = in.readInt();
		this.titles = new String[size];
		this.subtitles = new String[size];
		this.ids = new int[size];
		this.levels = new int[size];
		this.weights = new int[size];
		this.queries = new String[size];
		
		for (int i = 0; i < size; i++) {
			this.titles[i] = in.readUTF();
			this.subtitles[i] = in.readUTF();
			// An empty subtitle becomes null here, and writeTo writes null back as "", so a round
			// trip keeps it null.
			if (this.subtitles[i].length() == 0) {
				this.subtitles[i] = null;
			}
			this.ids[i] = in.readInt();
			this.levels[i] = in.readInt();
			this.weights[i] = in.readInt();
			this.queries[i] = in.readUTF();
			updateMaxLevel(this.weights[i]);
		}
	}
	
	public final void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(VERSION);
		out.writeUTF(this.name);
		out.writeInt(this.titles.length);
		for (int i = 0; i < this.titles.length; i++) {
			out.writeUTF(this.titles[i]);
			out.writeUTF(this.subtitles[i] == null ? "" : this.subtitles[i]);
			out.writeInt(this.ids[i]);
			out.writeInt(this.levels[i]);
			out.writeInt(this.weights[i]);
			out.writeUTF(this.queries[i]);
		}
	}
	
	/**
	 * Past-the-end indexes give fallbacks: "Other" here, null for queries, -1 for levels and ids;
	 * getQuery also turns an empty query into null.
	 */
	public final String getTitle(final int index) {
		String title;
		if (this.titles != null && index < this.titles.length) {
			title = this.titles[index];
		} else {
			title = "Other";
		}
		return title;
	}

	public final String getQuery(final int index) {
		String query = null;
		if (this.queries != null && index < this.queries.length) {
			query = this.queries[index];
		} 
		if (query == null || query.equals("")) {
			query = null;
		}
		return query;
	}
	
	public final int getLevel(final int index) {
		int level;
		if (this.levels != null && index < this.levels.length) {
			level = this.levels[index];
		} else {
			level = -1;
		}
		return level;
	}

	/**
	 * TOP_SEARCH (10) never raises maxLevel: values 3, 10, 7 leave it at 7.
	 */
	public void updateMaxLevel(int level) {
		if (level == TOP_SEARCH) {
			return;
		}
		if (level > this.maxLevel) {
			this.maxLevel = level;
		}
	}	
	
	public static final int TOP_SEARCH = 10;

	public final int getId(final int index) {
		int id;
		if (this.ids != null && index < this.ids.length) {
			id = this.ids[index];
		} else {
			id = -1;
		}
		return id;
	}
	
	/**
	 * Returns the first position holding id, or -1 when none does or ids is null.
	 */
	public final int indexOfId(final int id) {
		int index = -1;
		if (this.ids != null) {
			for (int i = 0; i < this.ids.length; i++) {
				if (this.ids[i] == id) {
					index = i;
					break;
				}
			}
		}
		return index;
	}
	

}
