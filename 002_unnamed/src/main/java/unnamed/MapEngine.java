/*
 * Declares the operations a map engine implementation must provide; the interface holds no
 * behaviour of its own. Callers store and fetch values by int key, and most of these setters
 * return an int. Byte data moves through array, offset and length arguments. Further methods
 * report counters, flags, a timestamp and an open, dirty and active state. What each returned int
 * means is left to the implementing class.
 */
package unnamed;

public interface MapEngine {
	void setBoolean(int key, boolean value);

	int setBytes(int key, byte[] value);

	int setObject(int key, ActorState value);

	int getObject(int key, ActorState value);

	void removeObject(ActorState value);

	char[] getChars(int key);

	int addRecord(int key, StateSnapshot value);

	int addEntry(int key, PositionState value);

	void setEnabled(final boolean flag);

	int getCount();

	int getSize();

	int getCapacity();

	int getMode();

	int getStatus();

	int getFlags();

	int[] getIndices();

	boolean isAvailable(int value);

	int[] getValues();

	boolean isOpen();

	boolean isDirty();

	void setDirty(boolean dirty);

	boolean isActive();

	int getIndex();

	int findIndex(final int value);

	void setMap(final int index);

	void selectAt(final int index);

	void setPosition(final int value);

	/**
	 * Each byte-range method takes an array, a start offset and a length, while indexOfBytes takes
	 * only the array and an offset.
	 */
	void writeBytes(byte[] b, final int off, final int len);

	void readBytes(byte[] b, final int off, final int len);

	void appendBytes(byte[] b, final int off, final int len);

	int indexOfBytes(byte[] b, final int off);

	boolean insertItem(TrafficIncident trafficIncident, int value);

	boolean updateItem(TrafficIncident trafficIncident, int value);

	long getTimestamp();

	boolean addRecordAt(ResettableIndices resettableIndices, int value);

	ResettableIndices[] getRange(int key, int value);

	IntLookupTable getHandler();

	int indexOf(IntLookupTable intLookupTable);

	int lastIndexOf(IntLookupTable intLookupTable);

	byte getByteAt(int i);

	byte readByte(int i);

	byte[] getBlock(int i);
}
