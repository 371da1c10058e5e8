/*
 * A labelled item whose text is the src string. When it finishes in mode 3, it stores its cached
 * bytes in the application's image cache under that string. Equality and hashCode both combine the
 * string with mode.
 */
package unnamed;

import java.io.IOException;

public final class CacheRecord extends LabelledItem
{
	private String key;

	public CacheRecord(int key, int width, String src)
	{
		super(3, 10);
		this.key = src;
	}

	public final String getText()
	{
		return key;
	}

	public final void finish()
	{
		super.finish();
		if(mode == 3)
		{
			try
			{
				CategoryImages cache;
				// Nothing is stored when there are no cached bytes or no cache, and an IOException
				// from the cache is swallowed so that finish still returns.
				if(this.cachedText != null && (cache = application.getImageCache()) != null)
				{
					cache.put(key, (byte [])this.cachedText);
				}
			}
			catch(IOException ioex)
			{
				// caching failures are ignored
			}
		}
		return;
	}

	public final boolean equals(Object o)
	{
		boolean b = false;
		CacheRecord otherRecord;
		if(o != null && (o instanceof CacheRecord))
		{
			otherRecord = (CacheRecord)o;
			b = key.equals(otherRecord.key) && this.mode == otherRecord.mode;
		}
		return b;
	}

	public final int hashCode()
	{
		final int PRIME = 31;
		int result = PRIME + mode;
		result = PRIME * result + (key == null ? 0 : key.hashCode());
		return result;
	}
}
