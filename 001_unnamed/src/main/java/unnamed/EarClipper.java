/*
 * Triangulates a simple polygon by ear clipping, reading vertices as interleaved x,y ints from a
 * shared array and writing vertex-index triples into the public triangles array. The constructor
 * sizes the output for vertex count minus two triangles. triangulate must then be called once to
 * fill that array, and it returns false only when no ear can be found.
 */
package unnamed;

public final class EarClipper
{

    /**
     * length counts ints, not vertices, so length 10 gives five vertices and room for three
     * triangles.
     */
    public EarClipper(int vbuff[], int start, int length)
    {
        maxTriangles = 0;
        vertices = vbuff;
        offset = start;
        this.length = length;
        maxTriangles = length >> 1;
        triangles = new short[maxTriangles - 2][3];
    }

    public final boolean triangulate()
    {
        // Fewer than three vertices gives no triangles, and three or four vertices are filled
        // directly without ear tests.
        if(length < 6)
            return true;
        if(length == 6)
        {
            triangles[0][0] = 0;
            triangles[0][1] = 1;
            triangles[0][2] = 2;
            return true;
        }
        if(length == 8)
        {
            triangles[0][0] = 0;
            triangles[0][1] = 1;
            triangles[0][2] = 2;
            triangles[1][0] = 2;
            triangles[1][1] = 3;
            triangles[1][2] = 0;
            return true;
        }
        // Despite its name, numTriangles counts the vertices still left in the polygon, and
        // indices lists their original numbers in order.
        int numTriangles = maxTriangles;
        short indices[] = new short[maxTriangles];
        
        for(int i = 0; i < maxTriangles; i++)
            indices[i] = (short)i;

        int index = 0;
        int last = 0;
        int count = 0;
        int vertexIndex = 0;
        do
        {
            // The loop stops at three vertices, which form the last triangle written after it.
            if(numTriangles < 4)
                break;
            // count tracks consecutive passes that clipped nothing, and more of these than the
            // vertex count means no ear can be found.
            if(numTriangles == last)
                count++;
            else
                count = 0;
            last = numTriangles;
            if(count > maxTriangles)
                return false;
            short lastIdx = indices[(index + (numTriangles - 1)) % numTriangles];
            short currIdx = indices[index];
            short nextIdx = indices[(index + 1) % numTriangles];
            try
            {
                // This is the cross product of edges last-to-current and current-to-next. A
                // non-negative value marks a corner that turns the accepted way or is straight,
                // and only such corners can be ears.
                if(((vertices[offset + (currIdx << 1)] - vertices[offset + (lastIdx << 1)]) * (vertices[offset + (nextIdx << 1) + 1] - vertices[offset + (currIdx << 1) + 1]) - (vertices[offset + (currIdx << 1) + 1] - vertices[offset + (lastIdx << 1) + 1]) * (vertices[offset + (nextIdx << 1)] - vertices[offset + (currIdx << 1)])) >= 0)
                {
                    boolean isEar = true;
                    // This tests the vertices from the one after next up to the one before last. A
                    // point counts as inside only when all three edge cross products are strictly
                    // positive, so points on an edge do not block the ear.
                    for(int i = 0; i < numTriangles - 3; i++)
                    {
                        short testPtIdx = indices[(index + 2 + i) % numTriangles];
                        int ax = vertices[offset + lastIdx + lastIdx];
                        int ay = vertices[offset + lastIdx + lastIdx + 1];
                        int bx = vertices[offset + currIdx + currIdx];
                        int by = vertices[offset + currIdx + currIdx + 1];
                        int cx = vertices[offset + nextIdx + nextIdx];
                        int cy = vertices[offset + nextIdx + nextIdx + 1];
                        int tx = vertices[offset + testPtIdx + testPtIdx];
                        int ty = vertices[offset + testPtIdx + testPtIdx + 1];
                        boolean b1 = (bx - ax) * (ty - ay) - (by - ay) * (tx - ax) > 0;
                        boolean b2 = (cx - bx) * (ty - by) - (cy - by) * (tx - bx) > 0;
                        boolean b3 = (ax - cx) * (ty - cy) - (ay - cy) * (tx - cx) > 0;
                        if(b1 && b2 && b3)
                        {
                            isEar = false;
                            break;
                        }
                    }

                    if(isEar)
                    {
                        // Removes the current vertex by shifting the later entries left one place.
                        for(int i = 0; i < numTriangles; i++)
                            if(i < index)
                                indices[i] = indices[i];
                            else
                            if(i > index)
                                indices[i - 1] = indices[i];

                        triangles[vertexIndex][0] = lastIdx;
                        triangles[vertexIndex][1] = currIdx;
                        triangles[vertexIndex][2] = nextIdx;
                        vertexIndex++;
                        numTriangles--;
                        // Steps back to the previous vertex, whose corner has changed. For
                        // example, removing position 2 of 6 leaves 5 vertices and moves index to
                        // 1.
                        index = (index + (numTriangles - 1)) % numTriangles;
                        continue;
                    }
                    index = (index + 1) % numTriangles;
                    continue;
                }
                index = (index + 1) % numTriangles;
            }
            catch(Exception e)
            {
                // On an out-of-range index the state is logged and index is not advanced, so the
                // stall counter eventually makes the method return false.
                System.out.println((new StringBuffer()).append("").append(e).toString());
                System.out.println((new StringBuffer()).append("vbuff.start ").append(offset).toString());
                System.out.println((new StringBuffer()).append("length ").append(length).toString());
                System.out.println((new StringBuffer()).append("vbuff.length ").append(vertices.length).toString());
                System.out.println((new StringBuffer()).append("last ").append(lastIdx).toString());
                System.out.println((new StringBuffer()).append("index ").append(currIdx).toString());
                System.out.println((new StringBuffer()).append("next ").append(nextIdx).toString());
            }
        } while(true);
        if(indices.length >= 3)
        {
            triangles[vertexIndex][0] = indices[0];
            triangles[vertexIndex][1] = indices[1];
            triangles[vertexIndex][2] = indices[2];
        }
        return true;
    }

    public short triangles[][];
    private int maxTriangles;
    private int vertices[];
    private int offset;
    private int length;
}
