/*
 * A SearchHit subclass that only forwards its constructor arguments to SearchHit.
 */
package unnamed;

public final class TaggedItem extends SearchHit {
    public TaggedItem(String name, String img, String tsel, int imgW, int imgH) {
        super(name, img, tsel, imgW, imgH);
    }
}
