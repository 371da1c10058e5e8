/*
 * Places a view of the map on the copyright areas of the loaded map data (packedData.entries, with
 * packedData.extras giving the splash index of each area). project lists the areas that the view
 * touches, the largest first, so the last one is the most specific area around the view.
 */
package unnamed;

public final class CopyrightAreas {

    public final PackedData packedData;

    public CopyrightAreas(PackedData packedData) {
        this.packedData = packedData;
    }

    /**
     * @return one SortableValue per area touched by the view: index is the area's index in
     *         packedData.entries, value its size; sorted by size, largest first
     */
    public final SortableValue[] project(Bounds view) {
        Bounds[] areas = packedData.entries;
        int n = 0;
        SortableValue[] hits = new SortableValue[areas.length];
        for (int i = 0; i < areas.length; i++) {
            Bounds area = areas[i];
            if (area.contains(view)) {
                float size = (float) (area.x2 - area.x1) * (float) (area.y2 - area.y1);
                SortableValue hit = new SortableValue(size, i);
                // insertion into the sorted part, largest first
                int j = n;
                while (j > 0 && hits[j - 1].score(hit) < 0) {
                    hits[j] = hits[j - 1];
                    j--;
                }
                hits[j] = hit;
                n++;
            }
        }
        SortableValue[] result = new SortableValue[n];
        System.arraycopy(hits, 0, result, 0, n);
        return result;
    }
}
