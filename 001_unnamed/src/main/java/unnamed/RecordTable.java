/*
 * Keeps IntCell records matched by their priority field, a selected id reset to -1, and the
 * RmsStorage that holds their data. updateRecord stores data through the storage and points the
 * matching cell at the returned id; a batch counter then decides when the whole table is saved.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class RecordTable {
    public int selectedId;
    public Vector records;
    public RmsStorage store;
    private int batchDepth;

    public RecordTable(final RmsStorage store) {
        this.store = store;
        this.reset();
    }

    public final void reset() {
        this.records = new Vector();
        this.selectedId = -1;
    }

    public final synchronized void writeRecords(final DataOutputStream dataOutputStream) throws IOException {
        for (int i = 0; i < this.records.size(); ++i) {
            final IntCell intCell;
            // Null, invalid and marked cells are skipped; each other cell becomes two ints,
            // priority then value, with no count written first.
            if ((intCell = (IntCell) this.records.elementAt(i)) != null && intCell.isValid()) {
                if (!intCell.isMarked()) {
                    final IntCell intCell2 = intCell;
                    dataOutputStream.writeInt(intCell.priority);
                    dataOutputStream.writeInt(intCell.getValue());
                }
            }
        }
    }

    public final synchronized void updateRecord(final int n, final byte[] array) {
        for (int i = 0; i < this.records.size(); ++i) {
            final IntCell intCell;
            if (n == (intCell = (IntCell) this.records.elementAt(i)).priority) {
                if (array != null) {
                    final IntCell intCell2 = intCell;
                    final int appendSplashRecord;
                    if ((appendSplashRecord = this.store.appendSplashRecord(array)) == -1) {
                        this.records.removeElementAt(i);
                    } else {
                        intCell.setValue(appendSplashRecord);
                    }
                } else {
                    this.records.removeElementAt(i);
                }
                // With no matching cell, endBatch is not reached.
                this.endBatch();
                return;
            }
        }
    }

    synchronized void beginBatch() {
        ++this.batchDepth;
    }

    private synchronized void endBatch() {
        --this.batchDepth;
        // Example: two beginBatch calls give depth 2; the first update leaves 1 and saves nothing,
        // and the second reaches 0 and saves.
        if (this.batchDepth < 1) {
            // save with lowest priority once the last pending update is done
            final int priority = Thread.currentThread().getPriority();
            Thread.currentThread().setPriority(1);
            this.store.saveSplashProviders(this);
            Thread.currentThread().setPriority(priority);
        }
    }

}
