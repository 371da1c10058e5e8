/*
 * Loads the text table named by the constructor argument from the application jar at
 * "/text_<name>.bin". It reads the whole stream into memory and passes the bytes to
 * StringTable.load. Index streams are not provided for any index.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class TextResource extends DataLoader {
    private String dataFile2;
	
    public TextResource(RecordStoreManager fetcher, String name) {
        super(fetcher);        
        StringBuffer buf = new StringBuffer();
        buf.append("/text_");
        buf.append(name);
        buf.append(".bin");
        dataFile2 = buf.toString();

      	label = "text";
        // The path is handed to DataLoader through resourcePath, which the base class is expected
        // to open with openStream.
        resourcePath = dataFile2;
    }

    protected final void readData(DataInputStream stream) throws IOException {
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    byte[] b = new byte[1024];
	    int count;
	    // Reading stops at the first read that returns 0 or -1. The 1 KB chunks are collected in
	    // memory before StringTable.load gets the full array.
	    while ((count = stream.read(b)) > 0) {
	    	out.write(b, 0, count);
	    }
	    out.close();
	    
	    StringTable.load(out.toByteArray());	    	                	                    	    		    	
    }

	public final InputStream openStream(String resource) {
        // Class.getResourceAsStream returns null when the resource is not in the jar.
        return getClass().getResourceAsStream(resource);
    }

	public final InputStream openIndexStream(int databaseIndex) {
        return null;
    }    
}
