/*
 * Holds a value and label together with a best distance and a best score, which start at
 * Integer.MAX_VALUE so any smaller value compares lower.
 */
package unnamed;

public final class PlaceRecord {

    public int bestDistance = Integer.MAX_VALUE;

    public int bestScore = Integer.MAX_VALUE;

    public String value;

    public String label;

    public String name;

    public String address;

    public int count;

    public int status;

    public int primaryId;

    public int secondaryId;

}
