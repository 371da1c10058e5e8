package unnamed;

/*
 * A screen that the map's frame thread redraws: repaint() paints it and pushes it to the display,
 * paintBase() paints it into its own buffer only.
 */
public interface Paintable {

    void repaint();

    void paintBase();
}
