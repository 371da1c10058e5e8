package unnamed;

/*
 * Screen box taken by a map icon or its label, kept so that later labels that would overlap it
 * are skipped: x and y are the item's map position, cx the box's horizontal center, top its upper
 * edge, iconWidth and iconHeight its size.
 */
final class IconBox {

    final int x;
    final int y;
    final int cx;
    final int top;
    final int iconWidth;
    final int iconHeight;

    IconBox(int x, int y, int cx, int top, int iconWidth, int iconHeight) {
        this.x = x;
        this.y = y;
        this.cx = cx;
        this.top = top;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
    }
}
