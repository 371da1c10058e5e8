/*
 * Holds one record read from a DataInputStream: seven header values, a length-prefixed block of
 * encoded image bytes, an age in seconds and a count-prefixed list of TrafficIncident entries,
 * each a byte delay and a UTF label. readFrom has to complete before toImage, which decodes the
 * stored bytes with Image.createImage. The byte buffer is kept across reads whenever it is large
 * enough.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/*
*	Resource record read from a stream: header values, encoded image bytes and a list of entries
*/
public final class PackedResource {
    // fields
    public boolean loaded ;
    public int mapId;
    public int tileWidth;
    public int tileHeight;
    public int offsetX;
    public int offsetY;
    public int zoom;
    public short flags;
    public long timestamp;  // load time minus the age read from the stream
    private int dataLength;  // number of bytes used in imageData
    public byte[] imageData;
    public TrafficIncident[] entries;
    
    
    /**
     * Sentinel values mark an unread record; loaded stays false until readFrom gets through the
     * whole record.
     */
    public PackedResource() {
        loaded = false;
        mapId = -1;
        tileWidth = -1;
        tileHeight = Integer.MIN_VALUE;
        offsetX = Integer.MIN_VALUE;
        offsetY = Integer.MIN_VALUE;
        zoom = Integer.MIN_VALUE;
        flags = -1;
        dataLength = -1;
        imageData = null;
        entries = null;
    }
    
    
    /*
    *	Overwrite this object using the contents of an input stream
    */
    public final void readFrom(DataInputStream stream, boolean upscaled) throws IOException {
        int unusedCount = 0;
        DataInputStream input = stream;
        PackedResource self = this;
        self.mapId = input.readInt();
        self.tileWidth = input.readInt();
        self.tileHeight = input.readInt();
        self.offsetX = input.readInt();
        self.offsetY = input.readInt();
        self.zoom = input.readInt();
        self.flags = input.readShort();
        self.dataLength = input.readInt();
        // A negative length is rejected with IOException before any buffer is allocated.
        if(self.dataLength < 0) {
            throw new IOException();
        }
        
        // The existing buffer is kept when large enough, so imageData may be longer than
        // dataLength; only the first dataLength bytes belong to this record.
        if(self.imageData == null || self.imageData.length < self.dataLength) {
            self.imageData = new byte[self.dataLength];
        }
        
        input.readFully(self.imageData, 0, self.dataLength);
        int seconds = input.readInt();
        // The age turns back into a moment: an age of 90 gives a timestamp 90,000 ms before now.
        self.timestamp = System.currentTimeMillis() - seconds * 1000;
        short count = input.readShort();
        // A negative count is rejected; zero gives an empty entries array.
        if(count < 0) {
            throw new IOException();
        }
        
        self.entries = new TrafficIncident[count];
        for(int idx = 0; idx < count; idx++) {
            self.entries[idx] = new TrafficIncident();
            // Each entry is reset before its delay and label are read, so its other fields start
            // from reset values.
            self.entries[idx].reset();
            self.entries[idx].delay = input.readByte();
            self.entries[idx].label = input.readUTF();
        }
        
        // Set only after the last entry is read; an IOException part way leaves loaded unchanged
        // while earlier fields already hold new values.
        self.loaded = true;
            
    }  // end readFrom()
    
    
    public final Image toImage() {
        Image image;
        // Decodes only the first dataLength bytes, which matters when the buffer is left over from
        // a larger record.
        return image = Image.createImage(imageData, 0, dataLength);
    }
}
