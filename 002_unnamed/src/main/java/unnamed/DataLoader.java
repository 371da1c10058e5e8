/*
 * Base for loaders whose subclasses open a resource stream and parse it; loadData drives the open,
 * the read and the close.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class DataLoader {
	public RecordStoreManager owner;
	public String label;
	public String resourcePath;

	public DataLoader(RecordStoreManager manager) {
		this.owner = manager;
	}

	/**
	 * Returns true only if a stream opened and readData finished; a null stream or any exception
	 * gives false.
	 */
	public boolean loadData() {
		boolean flag = false;

		try {
			InputStream is;
			if ((is = this.openStream(this.resourcePath)) != null) {
				DataInputStream dis = new DataInputStream(is);
				try {
					this.readData(dis);
				} finally {
					dis.close();
				}
				flag = true;
			}
		} catch (Exception exception) {
		}

		return flag;
	}

	public abstract InputStream openStream(String url);

	public abstract InputStream openIndexStream(int index);

	protected abstract void readData(DataInputStream is) throws IOException;

	public void onLoaded() {
	}
}
