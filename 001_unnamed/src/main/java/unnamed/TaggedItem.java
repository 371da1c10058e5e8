package unnamed;

public final class TaggedItem extends ResourceBase {
    public TaggedItem(String name, String img, String tsel, int imgW, int imgH) {
        super(name, img, tsel, imgW, imgH);
    }
}
