package unnamed;

public interface LocationInfo extends ListItem3 {

	public int getValueAt(int paramInt);

	public int getCount();

	public String getTitle2();

	public boolean isEnabled();

	public String getSubtitle2();

}
