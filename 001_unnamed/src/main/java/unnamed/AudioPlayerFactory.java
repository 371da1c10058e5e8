/*
 * Abstract audio player whose static factory concatenates several sample resources into one byte
 * array and wraps it in a MediaPlayerWrapper. The first entry of the table is the file extension
 * added to each sample name, and the second is the MIME type passed to the wrapper. Subclasses
 * start playback, report the duration and release their resources.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class AudioPlayerFactory {
    private static String[] mimeTable;

    static {
        // Only this pair is stored in mimeTable, so createPlayer always loads .mp3 resources as
        // audio/mpeg.
        AudioPlayerFactory.mimeTable = new String[]{".mp3", "audio/mpeg"};
        String[] wavTypes = new String[]{".wav", "audio/x-wav"};
        String[] midiTypes = new String[]{".mid", "audio/midi"};
        String[] adpTypes = new String[]{".adp", null};
        String[] amrTypes = new String[]{".awb", "audio/amr-wb"};
    }

    public AudioPlayerFactory() {
        super();
    }

    public abstract boolean playIfUnmuted();

    public abstract long getDuration();

    public abstract void stopAndRelease();

    // Joins the given sample resources into one buffer and plays it with the table's MIME type
    private static AudioPlayerFactory loadPlayer(String[] samples, String[] mimeTypes) {
        StringBuffer path = new StringBuffer();
        InputStream[] streams = new InputStream[samples.length];
        int totalSize = 0;
        byte[] data = null;
        try {
            for(int i = 0; i < samples.length; ++i) {
                path.setLength(0);
                // A sample named beep becomes the resource path /beep.mp3.
                path.append("/");
                path.append(samples[i]);
                path.append(mimeTypes[0]);
                streams[i] = LaneImageFactory.getResourceStream(path.toString());
                // available() is taken as each resource's full size, and the sizes are summed to
                // allocate one buffer.
                totalSize += streams[i].available();
            }

            data = new byte[totalSize];
            int position = 0;
            // A second pass copies each stream in order at a running position: sizes 100 and 250
            // fill bytes 0 to 99, then 100 to 349.
            for(int i = 0; i < samples.length; ++i) {
                int available = streams[i].available();
                streams[i].read(data, position, available);
                streams[i].close();
                position += available;
            }
        }
        catch(IOException e) {
            return null;
        }

        ByteArrayInputStream input = new ByteArrayInputStream(data);
        MediaPlayerWrapper player = null;
        // Construction failures are caught and discarded, so the factory then returns null instead
        // of throwing.
        try {
            player = new MediaPlayerWrapper(input, mimeTypes[1]);
        }
        catch(RuntimeException e) {
        }
        catch(Exception e) {
        }

        return player;
    }

    public static AudioPlayerFactory createPlayer(String[] samples) {
        return AudioPlayerFactory.loadPlayer(samples, AudioPlayerFactory.mimeTable);
    }
}
