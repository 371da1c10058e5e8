/*
 * Loads a table of sound track names and per-track durations, and opens track data by index.
 * loadData runs the base loader, then reads durations from record 1 of the "timing" store,
 * computing and storing them when that fails. Track index i maps both to record i+4 of the stored
 * resource and to the classpath file named by LocalizedTextTable entry i. openIndexStream depends
 * on loaded, filled by readData, and on recordStore, opened at the end of loadData; onLoaded
 * closes that store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SoundManager extends DataLoader
{
    /**
     * One int per track, index-aligned with LocalizedTextTable; 2000 for every track when the
     * timing record cannot be read.
     */
    public int[] durations = null;
    /**
     * True per track while its stored record is usable; openIndexStream clears an entry when a
     * read fails so later calls go straight to the bundled file.
     */
    private boolean[] loaded = null;
    public RecordHandle recordStore;
    
    public SoundManager(RecordStoreManager storeManager)
    {
        super(storeManager);
        label = "sounds";
        resourcePath = "/s/sound.bin";
    }
    
    public final InputStream openStream(String path)
    {
        return DataManager.getInstance().openResource(label,path);
    }
    
    public final boolean loadData()
    {
        int[] times;
        RecordHandle timingStore = null;
        
        boolean res = super.loadData();
        
        // Timings are computed only when no readable timing record exists; any failure here, such
        // as a null result from readDurationsFromResources, is swallowed and the second
        // loadTimings then fills defaults.
        if(!loadTimings()) {
            try {   

                if(ResourceUtil.hasResource("sounds")) {
                    times = this.computeTimings();
                } else {
                    times = this.readDurationsFromResources();
                }
                
                timingStore = super.owner.openStore("timing",true);
                // An empty store gets a blank record first so record 1 exists for setRecord.
                if(timingStore.getRecordCount() < 1) {
                    timingStore.addRecord(null,0,0);
                }
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                DataOutputStream writer = new DataOutputStream(bout);
                // Each duration is written as a 4-byte big-endian int, the layout loadTimings
                // reads back.
                for(int i = 0 ; i < times.length ; i++) {
                    writer.writeInt(times[i]);
                }
                writer.close();
                byte[] buf = bout.toByteArray();
                timingStore.setRecord(1,buf,0,buf.length);
            }
            catch(Exception ex) {
            }
            finally {
                if(timingStore != null) {
                    try {
                        timingStore.closeStore();
                    } catch(Exception e) {
                    }
                }
            }
            loadTimings();
        }
        
        this.recordStore = ResourceUtil.openResource(label);
        
        return res;
    }
    
    // Open stream to track.
    public final InputStream openIndexStream(int i)
    {
        InputStream stream = null;
        
        // Track records follow three leading records, so track 0 reads record 4.
        int recordId = i + 3 + 1;
        
        if(loaded[i]) {
            byte[] index;
            if((index = ResourceUtil.readResourceAt(this.recordStore, recordId)) != null) {
                stream = new ByteArrayInputStream(index);
            } else {
                loaded[i] = false;
            }
        }
        
        // Fall back to the bundled resource.
        if(stream == null) {
            String fileName = LocalizedTextTable.getString(i);
            
            stream = getClass().getResourceAsStream(fileName);
        }
        return stream;
    }
    
    private boolean loadTimings()
    {
        int numItems = LocalizedTextTable.size();

        this.durations = new int[numItems];
        try {
            RecordHandle durationsHandle = super.owner.openStore("timing",false);
            byte[] timingData = durationsHandle.getRecord(1);
            durationsHandle.closeStore();
        
            ByteArrayInputStream bArray = new ByteArrayInputStream(timingData);
            DataInputStream reader = new DataInputStream(bArray);
        
            // Reads exactly one int per table entry; a short or missing record throws, which
            // resets every duration to 2000 and returns false.
            for(int i = 0 ; i < numItems ; i++) {
                this.durations[i] = reader.readInt();
            }
            reader.close();
            return true;
        }
        catch(Exception ex) {
            for(int i = 0 ; i < this.durations.length ; i++) {
                this.durations[i] = 2000;
            }
        }
        return false;
    }
    
    protected final void readData(DataInputStream reader) throws IOException
    {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        byte[] sectionBuf = new byte[1024];
        int count;
        // Copies the whole stream in 1024-byte chunks before parsing the name table.
        while((count = reader.read(sectionBuf)) > 0) {
            bOut.write(sectionBuf,0,count);
        }
        bOut.close();
        byte[] buf = bOut.toByteArray();

        LocalizedTextTable.load(buf);
        
        count = LocalizedTextTable.size();
        
        // Every track starts marked as stored.
        loaded = new boolean[count];
        for(int i = 0 ; i < count ; i++) {
            loaded[i] = true;
        }
    }
    
    private int[] computeTimings()
    {
        int [] durs = new int[LocalizedTextTable.size()];

        try {
            RecordHandle audioStore = super.owner.openStore("sounds",false);

            // note: track records start after a 3-record offset.
            for(int i = 0 ; i < durs.length ; i++) {
                // (record size * timingScale + timingOffset) / 1000 with integer division; an
                // 8000-byte record with scale 2 and offset 500 gives 16. An exception leaves the
                // remaining entries at 0.
                durs[i] = (((audioStore.getRecordSize(i+3+1)*ServerConfig.timingScale)
                    +ServerConfig.timingOffset)/1000);
            }
            audioStore.closeStore();
        } catch( Exception ex ) {
        }

        return durs;
    }

    private int[] readDurationsFromResources()
    {
        int[] durs = null;
        try {
            String trackNames = "/s/sound.bin";

            InputStream resStream = getClass().getResourceAsStream(trackNames);
            if(resStream != null) {
                ByteArrayOutputStream bOut = new ByteArrayOutputStream();
                byte[] sectionBuf = new byte[1024];
                int numBytes;
                while((numBytes = resStream.read(sectionBuf)) > -1) {
                    bOut.write(sectionBuf,0,numBytes);
                }
                resStream.close();
                bOut.close();
                byte[] buf = bOut.toByteArray();
                // Reloads LocalizedTextTable from the bundled index, so names come from the
                // bundle; a missing index returns null and a missing track leaves its entry at 0.
                LocalizedTextTable.load(buf);
                durs = new int[LocalizedTextTable.size()];
                for(int i = 0 ; i < durs.length ; i++) {
                    String trackName = LocalizedTextTable.getString(i);
                    InputStream trackStream = getClass().getResourceAsStream(trackName);
                    if(trackStream != null) {
                        bOut = new ByteArrayOutputStream();
                        while((numBytes = trackStream.read(sectionBuf)) > -1) {
                            bOut.write(sectionBuf,0,numBytes);
                        }
                        bOut.close();
                        buf = bOut.toByteArray();
                        // Same formula as computeTimings, applied to the bundled file's byte
                        // length.
                        durs[i] = (((buf.length*ServerConfig.timingScale)+ServerConfig.timingOffset)/1000);
                        trackStream.close();
                    }
                }
            }
        } catch( IOException ex ) {

        }
        return durs;
    }
    
    /**
     * Closes the store opened at the end of loadData.
     */
    public final void onLoaded()
    {
        this.recordStore.closeStore();
    }
}
