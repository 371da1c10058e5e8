/*
 * Extends the inherited string table with a fixed block of 899 strings, read in order from loader
 * resource 6 when onLoad runs. getString serves indices below 899 from that block and higher ones
 * from the inherited entries.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class UiStringTable extends LocalizedStrings {
    private String[] strings;
    private ResourceLoader source;

    public UiStringTable(ResourceLoader loader) {
        super();
        this.source = loader;
    }

    /**
     * The stream is closed in finally even if a read fails, and a close failure is ignored. A read
     * failure still propagates as IOException and can leave strings partly filled.
     */
    protected final void onLoad() throws IOException {
        this.strings = new String[899];
        DataInputStream stream = null;
        try {
            stream = this.source.openResource(6);
            for(int i = 0; i < this.strings.length; ++i) {
                this.strings[i] = stream.readUTF();
            }
        }
        finally {
            if(stream != null) {
                try {
                    stream.close();
                }
                catch(IOException e) {
                }
            }
        }
    }

    public final String getString(short index) {
        if(index < this.strings.length) {
            return this.strings[index];
        }

        // Indices past the built-in strings address the inherited table
        int offset = index - 899;
        // Index 899 maps to entries[0] and 900 to entries[1]; an index past the inherited table
        // gives "undefined" rather than throwing.
        if(!(offset >= 0 && offset < super.entries.length)) {
            return "undefined";
        }

        if(offset >= 0 && offset < super.entries.length) {
            return super.entries[offset];
        }

        throw new IllegalArgumentException(new StringBuffer().append("Illegal index: 0 <= ").append(offset).append(" < ")
                .append(super.entries.length).toString());
    }
}
