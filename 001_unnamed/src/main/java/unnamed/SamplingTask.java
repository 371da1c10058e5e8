package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public final class SamplingTask extends TimerTask implements Serializable {
    private static Timer timer;

    public static SamplingTask current;

    public Collector samples;

    private long lastStamp;

    private int index = 0;

    private int ticks;

    private int sampleEvery;

    private GpsTracker source;

    public int sampleCount;

    public SamplingTask() {
        source = NavigationController.getInstance().getEventTransceiver();
    }

    private SamplingTask(final int sampleEvery) {
        super();
        source = NavigationController.getInstance().getEventTransceiver();
        this.sampleEvery = sampleEvery;
        ticks = 0;
        samples = new Collector(sampleEvery);
    }

    public final void run() {
        ++ticks;

        source.hasPending();
        if (lastStamp != source.getFixTime()) {
            final RecordEntry rma = new RecordEntry(source.getLatRaw(),
                                      source.getLonRaw(),
                                      source.heading,
                                      source.getFixTime());

            if (samples.size < 200) {
                samples.add(rma);
            } else {
                samples.items[index] = rma;
                index = ++index % 200;
            }
            lastStamp = source.getFixTime();
        }

        if (ticks >= sampleEvery) {
            if (samples.size != 0) {
                final RecordEntry[] entries = new RecordEntry[samples.size];
                samples.toArray(entries);
                sampleCount = entries.length;
                NavigationController.getInstance().getMessages()
                    .enqueue(new ServiceMessage(5, entries, 1));
            }
            ticks = 0;
        }
    }

    public static synchronized void setMode(final int aq) {
        int newIntervalMs, newWindowMs;
        switch (aq) {
        case 1:
            newIntervalMs = 3600000;
            newWindowMs = 86400000;
            break;
        case 2:
            newIntervalMs = 300000;
            newWindowMs = 7200000;
            break;
        case 3:
            newIntervalMs = 120000;
            newWindowMs = 1800000;
            break;
        case 4:
            newIntervalMs = 5 * 60000;
            newWindowMs = 5 * 60000;
            break;
        case 5:
            newIntervalMs = 30000;
            newWindowMs = 60000;
            break;
        default:
            newIntervalMs = 0;
            newWindowMs = 0;
        }

        final boolean changed = newIntervalMs != intervalMs || newWindowMs != window;
        intervalMs = newIntervalMs;
        window = newWindowMs;

        if (changed) {
            if (intervalMs == 0 && window == 0) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                    current = null;
                }
            } else {
                if (current != null) {
                    current.cancel();
                    current = null;
                }

                if (timer == null) {
                    timer = new Timer();
                }

                current = RmsStorage.getInstance().loadSavedLocation();

                if (current == null) {
                    current = new SamplingTask(window / intervalMs);
                }

                timer.scheduleAtFixedRate(current, 0, intervalMs);
            }
        }
    }

    public final void readFrom(final DataInputStream dataIn) throws IOException {
        sampleEvery = dataIn.readInt();
        ticks = dataIn.readInt();
        samples = new Collector(sampleEvery);
        for (int count = dataIn.readInt(); count != 0; --count) {
            final RecordEntry entry;
            (entry = new RecordEntry()).readFrom(dataIn);
            samples.add(entry);
        }
    }

    public final void writeTo(final DataOutputStream dataOut) throws IOException {
        cancel();
        dataOut.writeInt(sampleEvery);
        dataOut.writeInt(ticks);

        dataOut.writeInt(samples.size);
        for (int i = 0; i < samples.size; ++i) {
            ((RecordEntry) samples.get(i)).writeTo(dataOut);
        }
    }

    private static int window;

    private static int intervalMs;
}
