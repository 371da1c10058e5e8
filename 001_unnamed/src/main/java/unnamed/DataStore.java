package unnamed;

public interface DataStore {
	public Object  open(String locator);
	public void    close(Object stream);
	public int     size(Object stream);
	public int     readInto(Object stream, byte[] dest);
	public void    writeFrom(Object stream, byte[] src, int len);
	public boolean delete(String locator);
	public boolean load(String locator, Serializable entry);
	public boolean save(String locator, Serializable entry);
	
}
