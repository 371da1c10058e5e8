package unnamed;

/**
 * A callback for storing records and entries.
 */
public interface StorageCallback
{
    public boolean isInRange(int id, int start, int end);
    
    /**
     * Writes a record.
     * @return true if the method succeeded
     */
    public boolean writeRecord(int id, String flags, int start, int end);
    
    /**
     * Writes an entry.
     */
    public boolean writeEntry(String properties, String mac, int start, int end);
    
    /**
     * Opens the store.
     */
    public boolean open();
    
    /**
     * Creates an entry in the store.
     * @return true if method is successful
     */
    public boolean createEntry(String id, String info);
    
    /**
     * Closes the store.
     */
    public boolean close();
    
    /**
     * Determines whether the store is currently closed
     */
    public boolean isClosed();
    
    public boolean openEntry(String id);
    
    /**
     * Forces the most recent session changes to be flushed to the physical
     * storage
     */
    public boolean flush();
    
    /**
     * Removes the entry with the specified id from this store.
     * @param id the id of the entry to remove
     * @return true if the method execution succeeded; false otherwise
     */
    public boolean removeEntry(String id);
    
    /**
     * Saves a record in the store.
     */
    public boolean saveRecord(String id, String data, String mac, boolean primaryKey,
            String properties);
    
    /**
     * Determines whether the store can be read but not mutated using this
     * object.
     */
    public boolean isReadOnly();
    
    /**
     * Returns true if an entry with the specified id exists in the store;
     * false otherwise.
     * @param id the identifier of an entry
     */
    public boolean hasEntry(String id);
    
    /**
     * Attempts to acquire a lock on the entry with the specified id.
     * @param id the identifier of the entry to lock
     * @return true if the entry was successfully locked
     */
    public boolean lockEntry(String id);
    
    /**
     * Sets the position within the cached entry.
     */
    public void setPosition(int id, int start, int end);
    
    /**
     * Releases a lock acquired on the entry with the specified identifier.
     * @param id the identifier of the locked entry
     * @return true if the lock was successfully released
     */
    public boolean unlockEntry(String id);
    
    /**
     * Checks if a lock is held on the entry with the specified id.
     * @param id the id under which a lock may have been acquired
     */
    public boolean hasLock(String id);
}
