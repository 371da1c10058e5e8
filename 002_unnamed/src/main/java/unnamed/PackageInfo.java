package unnamed;

import java.util.Hashtable;

public class PackageInfo {
	/** identifier of this package */
	public int id;

	/** constant prefix for all keys defining this package */
	private String prefix;

	/** short name of package */
	public String pkg;

	/** package rate */
	public String rate;

	public PackageInfo(int index, Hashtable raw) {
		// Keys take the form "pk.<index>.<field>", so index 3 reads "pk.3.pkg", "pk.3.rate" and so
		// on.
		prefix = (new StringBuffer()).append("pk.").append(Integer.toString(index)).toString();
		pkg = (String) raw.get((new StringBuffer()).append(prefix).append(".pkg").toString());
		// These lookups discard their results; only pkg and rate are kept.
		raw.get((new StringBuffer()).append(prefix).append(".name").toString());
		raw.get((new StringBuffer()).append(prefix).append(".desc").toString());
		rate = (String) raw.get((new StringBuffer()).append(prefix).append(".rate").toString());
		raw.get((new StringBuffer()).append(prefix).append(".currency").toString());
	}

	public PackageInfo() {

	}
}
