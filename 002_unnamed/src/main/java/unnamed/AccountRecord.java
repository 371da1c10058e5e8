/*
 * Holds one account or contact-style place record on top of AbstractPlace, adding text fields, a
 * timestamp, a count and an optional string table of extras. writeAllFields and readFields each
 * put these fields either before or after the base class's fields, depending on the boolean flag;
 * the compact write emits only the base fields. getDisplayText and getLabel pick the visible text,
 * with getLabel caching its result in itemUri, which getTitle then returns unchanged. getImage
 * takes the icon from the shared static poiIconCache using count, so that cache must be assigned
 * before any record asks for its image.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class AccountRecord extends AbstractPlace {
	public int extraId;
	public long lastModified;
	private String sortKey;
	public String title;
	public String subtitle;
	public String displayName;
	public String location;
	public String email;
	public String phone;
	public byte kind;
	private Hashtable extras = null;
	public int count;

	public static PoiIconCache poiIconCache;

	public AccountRecord() {
		super((byte) 13);
		resetFields();
		kind = 12;
		itemState = 4;
	}

	public final void resetFields() {
		super.resetFields();
		lastModified = -0x80000000L;
		extraId = 0x80000000;
		sortKey = "";
		title = "";
		subtitle = "";
		phone = "";
		displayName = "";
		location = "";
		email = "";
		// count starts at 1, which is also the icon index getImage asks for on a freshly reset
		// record.
		count = 1;
		extras = null;
	}

	public final boolean isSameAs(AbstractPlace other)
	{
		try
		{
			AbstractPlace item = other;
			// Records of another itemType are never equal; count, kind and extraId are not part of
			// the comparison.
			if(item.itemType != itemType) {
				return false;
			} else {
				AccountRecord obj = (AccountRecord) item;
				return lastModified == obj.lastModified && sortKey.equals(obj.sortKey) && title.equals(obj.title) && subtitle.equals(obj.subtitle) && phone.equals(obj.phone) && displayName.equals(obj.displayName) && location.equals(obj.location) && email.equals(obj.email);
			}
		}
		catch(ClassCastException e)
		{
			return false;
		}
	}

	public final void writeAllFields(DataOutputStream out, boolean writeSortKey, boolean compactMode) throws IOException
	{
		// itemType is changed for the duration of the write, so the base writer sees 3 in compact
		// mode or kind when writeSortKey is false; it is restored at the end.
		byte temp = itemType;
		if(compactMode)
		{
			itemType = 3;
			super.writeAllFields(out, writeSortKey, compactMode);
		} else
		{
			if(!writeSortKey)
			{
				itemType = kind;
				out.writeLong(lastModified);
				out.writeUTF(title);
				out.writeUTF(subtitle);
				out.writeUTF(displayName);
				out.writeUTF(location);
				out.writeUTF(phone);
				out.writeUTF(email);
			}
			super.writeAllFields(out, writeSortKey, compactMode);
			if(writeSortKey)
			{
				out.writeLong(lastModified);
				out.writeUTF(title);
				out.writeUTF(subtitle);
				out.writeUTF(displayName);
				out.writeUTF(location);
				out.writeUTF(phone);
				out.writeUTF(email);
				out.writeInt(count);
				out.writeByte(kind);
			} else
			{
				// The trailing int is written as zero where readFields, for version 1 and later,
				// reads the extras count, so no extras pairs follow it.
				out.writeInt(extraId);
				out.writeInt(count);
				out.writeInt(0);
			}
		}
		itemType = temp;
	}

	public final void readFields(DataInputStream in, boolean skipSortKey, int version) throws IOException
	{
		if(!skipSortKey)
		{
			lastModified = in.readLong();
			title = in.readUTF();
			subtitle = in.readUTF();
			displayName = in.readUTF();
			location = in.readUTF();
			phone = in.readUTF();
			email = in.readUTF();
			kind = in.readByte();
			itemType = (byte)13;
		}
		super.readFields(in, skipSortKey, version);
		if(skipSortKey)
		{
			lastModified = in.readLong();
			title = in.readUTF();
			subtitle = in.readUTF();
			displayName = in.readUTF();
			location = in.readUTF();
			phone = in.readUTF();
			email = in.readUTF();
			count = in.readInt();
			kind = in.readByte();
		} else
		{
			extraId = in.readInt();
			count = in.readInt();
			int extraCount;
			// Streams before version 1 carry no extras count; a count of zero or less leaves
			// extras null, otherwise that many key/value string pairs are read into a new table.
			if(version >= 1 && (extraCount = in.readInt()) > 0)
			{
				extras = new Hashtable(extraCount);
				for(int i = 0; i < extraCount; i++)
					extras.put(in.readUTF(), in.readUTF());
			}
		}
	}

	public final AbstractPlace copy()
	{
		AccountRecord o = new AccountRecord();
		super.copyTo(o);
		o.extraId = extraId;
		o.lastModified = lastModified;
		o.sortKey = sortKey;
		o.title = title;
		o.subtitle = subtitle;
		o.displayName = displayName;
		o.location = location;
		o.email = email;
		o.phone = phone;
		o.count = count;
		o.kind = kind;
		return o;
	}

	public final String getDisplayText(boolean flag)
	{
		// Falls back from displayName to itemText to the composed label, skipping null or empty
		// values at each step.
		if(displayName != null && displayName.length() > 0)
			return displayName;
		if(itemText != null && itemText.length() > 0)
			return itemText;
		else
			return getLabel(flag);
	}

	public final String getLabel(boolean mode)
	{
		// A non-empty itemUri is reused as the cached label. Example: displayName "Cafe" and
		// location "Main St" give "Cafe, Main St"; only a location gives "Main St". If both are
		// empty the cached value is empty, so it is rebuilt on the next call.
		if(itemUri != null && itemUri.length() > 0)
			return itemUri;
		boolean flag = false;
		StringBuffer buf = new StringBuffer();
		if(displayName != null && displayName.length() > 0)
		{
			buf.append(displayName);
			flag = true;
		}
		if(location != null && location.length() > 0)
		{
			if(flag)
				buf.append(", ");
			buf.append(location);
		}
		itemUri = buf.toString();
		return itemUri;
	}

	public final String getHint()
	{
		return phone;
	}

	public final String getTitle()
	{
		return itemUri;
	}

	public final Image getImage(boolean load)
	{
		// count is used as the icon index, so a record with count 1 shows icon 1.
		return poiIconCache.getPoiIcon(count, load);
	}
}
