package unnamed;

/**
 * The rectangle of a tab of a TabStrip that takes pointer presses.
 */
final class HitRegion {
    final TabStrip owner;
    final int x;
    final int y;
    final int width;
    final int height;

    HitRegion(TabStrip owner, int x, int y, int width, int height) {
        this.owner = owner;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
