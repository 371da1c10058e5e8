/*
 * Loads a bundled binary resource of country entries, grouped by name, the first time it is
 * needed, and answers lookups by group name or by entry key. readData first reads a table of
 * length-prefixed byte buffers, then the groups; each entry refers to one buffer by index, so
 * several entries can share a buffer. Every lookup goes through ensureLoaded, so callers never
 * load explicitly, and a failed load leaves loaded false so the next lookup tries again.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CountryDatabase extends DataLoader  {

    /**
     * Outer index is the group and inner index the entry within it; every entry in a row carries
     * that row's group name, and lookups read it from element 0, so each group needs at least one
     * entry.
     */
    public CountryEntry[][] countries;
    
    boolean loaded;
    
    public CountryDatabase(RecordStoreManager parent) {
        super(parent);
        label = "countries";
        resourcePath = "/countries.bin";
        loaded = false;
    }

    public boolean ensureLoaded() {
        if (!loaded) {
            loaded = loadData();
        }
        
        return loaded;
    }
    
    /**
     * Returns a new array holding the same entries as the first group whose name matches. Returns
     * null when no group matches or the data cannot be loaded.
     */
    public final CountryEntry[] getEntriesByGroup(String name) {
        CountryEntry[] result = null;
        
        if (ensureLoaded()) {
        
            for (int i = 0; i < countries.length; i++) {
                if (countries[i][0].group.equals(name)) {
                    result = new CountryEntry[countries[i].length];
                    
                    for (int j = 0; j < countries[i].length; j++) {
                        result[j] = countries[i][j];   
                    }

                    break;
                }  
            }
        }
        
        return result;
    }
    
    /**
     * Linear search across all groups by key; the labelled break stops at the first match, so a
     * duplicate key later in the table is never returned.
     */
    public final CountryEntry findEntryByName(String name) {
        CountryEntry entry = null;

        if (ensureLoaded()) {
            out:
            for (int i = 0; i < countries.length; i++) {
                for (int j = 0; j < countries[i].length; j++) {
                    if (countries[i][j].key.equals(name)) {
                        entry = countries[i][j];
                        break out;
                    }
                }
            }
        }

        return entry;
    }

    protected final void readData(DataInputStream inputStream) throws IOException {
        short numBuffers;
        // Stream layout starts with a short buffer count, then each buffer as a short length
        // followed by exactly that many bytes.
        byte[][] buffers = new byte[numBuffers = inputStream.readShort()][];
        
        for (int i = 0; i < buffers.length; i++) {
            buffers[i] = new byte[inputStream.readShort()];
            // Reads until the whole buffer is filled.
            inputStream.readFully(buffers[i]);    
        }
        
        byte groupCount;
        
        // Next comes a byte group count; each group is a UTF name and a short entry count, and
        // each entry is three UTF strings plus a short index into the buffer table.
        countries = new CountryEntry[groupCount = inputStream.readByte()][];
        
        for (int i = 0; i < groupCount; i++) {
            String groupName = inputStream.readUTF();
            
            short entryCount;
            
            countries[i] = new CountryEntry[entryCount = inputStream.readShort()];
            
            for (int j = 0; j < entryCount; j++) {
                String entryName = inputStream.readUTF();
                String shortName = inputStream.readUTF();
                String code = inputStream.readUTF();
                
                short szDictionaryIndex;                
                byte[] szDictionary = buffers[szDictionaryIndex = inputStream.readShort()];
                
                countries[i][j] = new CountryEntry(this, groupName, entryName, shortName, code, szDictionary);
            }
        }
        
        // Marks the data present even when readData is reached without going through ensureLoaded.
        loaded = true;
    }

    public final InputStream openStream(String string) {
        return DataManager.getInstance().openResource(label, string);
    }

    public final InputStream openIndexStream(int i) {
        return null;
    }
}
