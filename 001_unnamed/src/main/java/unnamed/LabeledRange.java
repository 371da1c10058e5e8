package unnamed;

public final class LabeledRange extends RectArea {
    String label;

    int kind;

    public LabeledRange(final int x, final int y,
            final int width, final int height,
            final String labelText, final int type) {
        super(x, y, width, height);
        label = labelText;
        kind = type;
    }
}
