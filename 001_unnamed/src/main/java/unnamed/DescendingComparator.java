/*
 * Orders PrioritizedTask objects by priority, highest first. For priorities 5 and 2, compare
 * returns -1, so 5 sorts ahead. Equal priorities give 0, and any other type throws
 * IllegalArgumentException, which callers can check beforehand with test.
 */
package unnamed;

final class DescendingComparator implements ItemOrdering {
	public final int compare(Object first, Object second) {
		if(first instanceof PrioritizedTask && second instanceof PrioritizedTask) {
			PrioritizedTask firstTask = (PrioritizedTask) first;
			PrioritizedTask secondTask = (PrioritizedTask) second;
			int firstPriority = firstTask.getPriority();
			int secondPriority = secondTask.getPriority();
			if(firstPriority == secondPriority) {
				return 0;
			} else {
				return firstPriority > secondPriority ? -1 : 1;
			}
		} else {
			throw new IllegalArgumentException();
		}
	}

	public final boolean test(Object object) {
		return object instanceof PrioritizedTask;
	}
}
