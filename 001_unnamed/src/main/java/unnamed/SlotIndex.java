/*
 * Groups GpsFix entries by their delta slot into a table, and entries marked with the all-ones
 * timestamp appear in every slot. buildTable sizes the table from the last entry's delta and fills
 * each row newest first.
 */
package unnamed;

import java.util.Vector;

public final class SlotIndex {
	Vector entries = new Vector();
	GpsFix[][] table;

	public final int countEntries(int minMillis, int slot) {
		int count = 0;

		// Scans from newest to oldest and stops at the first entry older than minMillis, which
		// assumes entries are ordered by ascending millis.
		for(int index = this.entries.size() - 1; index >= 0; --index) {
			GpsFix fix;
			if ((fix = (GpsFix)this.entries.elementAt(index)).millis < minMillis) {
				return count;
			}

			// an all-ones timestamp marks an entry that belongs to every slot
			if (fix.delta == slot || fix.timestamp == 4294967295L) {
				++count;
			}
		}

		return count;
	}

	void buildTable() {
		// An empty vector leaves the table untouched.
		if (this.entries.size() != 0) {
			int slotCount = (int)((GpsFix)this.entries.lastElement()).delta + 1;
			this.table = new GpsFix[slotCount][];

			for(int slot = 0; slot < slotCount; ++slot) {
				int count = this.countEntries(0, slot);
				GpsFix[] fixes = new GpsFix[count];

				for(int position = 0; position < count; ++position) {
					GpsFix found = null;
					int matched = -1;

					for(int index = this.entries.size() - 1; index >= 0; --index) {
						GpsFix fix = (GpsFix)this.entries.elementAt(index);
						if (fix.delta == slot || fix.timestamp == 4294967295L) {
							++matched;
							if (matched == position) {
								found = fix;
								break;
							}
						}
					}

					fixes[position] = found;
				}

				this.table[slot] = fixes;
			}

		}
	}
}
