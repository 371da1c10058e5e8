/*
 * Place that also exposes flags, a name, a description and a detail indicator.
 */
package unnamed;

public interface LocationInfo extends Place {

	public int addFlags(int paramInt);

	public int getFlags();

	public String getName();

	public boolean isDetailed();

	public String getDescription();

}
