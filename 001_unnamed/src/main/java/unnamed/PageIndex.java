/*
 * Persistent index of named entries spread over a fixed number of pages, with a stamp and a size
 * for each page. readFrom and writeTo share one layout: version 4, maxPages, a long stamp and an
 * int size per page, currentPage, an entry count, then each entry as a UTF key followed by its
 * PageEntry. readFrom rejects any other version or a page count different from the one given to
 * the constructor, and it allocates the per-page arrays.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class PageIndex implements Serializable {
	public Hashtable entries;
	public int maxPages;
	public int currentPage;
	public long[] pageStamps;
	public int[] pageSizes;
	public int largestPageSize;

	public PageIndex(int maxPages) {
		// currentPage stays -1 until readFrom loads a stored value.
		this.currentPage = -1;
		this.maxPages = maxPages;
	}

	public final void readFrom(DataInputStream stream) throws IOException {
		if(stream.readInt() != 4) {
			throw new IOException("invalid version");
		} else if(stream.readInt() != this.maxPages) {
			throw new IOException("max nbr of pages changed");
		} else {
			this.pageStamps = new long[this.maxPages];
			this.pageSizes = new int[this.maxPages];

			for(int page = 0; page < this.maxPages; ++page) {
				this.pageStamps[page] = stream.readLong();
				this.setPageSize(page, stream.readInt());
			}

			this.currentPage = stream.readInt();
			int count = stream.readInt();
			this.entries = new Hashtable(count);

			for(int i = 0; i < count; ++i) {
				String key = stream.readUTF();
				PageEntry entry;
				(entry = new PageEntry()).readFrom(stream);
				this.entries.put(key, entry);
			}

		}
	}

	public final void writeTo(DataOutputStream stream) throws IOException {
		stream.writeInt(4);
		stream.writeInt(this.maxPages);

		for(int page = 0; page < this.maxPages; ++page) {
			stream.writeLong(this.pageStamps[page]);
			stream.writeInt(this.pageSizes[page]);
		}

		stream.writeInt(this.currentPage);
		Enumeration values = this.entries.elements();
		Enumeration keys = this.entries.keys();
		stream.writeInt(this.entries.size());

		// Keys and values come from two separate enumerations and are paired by position.
		while(keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			PageEntry entry = (PageEntry) values.nextElement();
			stream.writeUTF(key);
			entry.writeTo(stream);
		}

	}

	/**
	 * A zero stamp means the page is already cleared, so the call returns at once. Otherwise the
	 * stamp and size are zeroed and entries whose page field matches are removed.
	 */
	public final void clearPage(int page) {
		if(this.pageStamps[page] != 0L) {
			this.pageStamps[page] = 0L;
			Enumeration values = this.entries.elements();
			Enumeration keys = this.entries.keys();

			while(keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				PageEntry entry;
				if((entry = (PageEntry) values.nextElement()).page == page) {
					this.entries.remove(key);
				}
			}

			this.pageSizes[page] = 0;
		}
	}

	/**
	 * largestPageSize only grows, so clearing a page or setting a smaller size leaves it
	 * unchanged.
	 */
	public final void setPageSize(int page, int size) {
		this.pageSizes[page] = size;
		if(this.largestPageSize < size) {
			this.largestPageSize = size;
		}

	}

	public PageIndex() {
	}
}
