/*
 * Null-tolerant wrapper around a MIDP Sprite. Every method checks for a missing sprite first: size
 * and position queries then return -1, the frame count returns 0, and the drawing and movement
 * calls do nothing.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public class SpriteWrapper
{
  public Sprite sprite;

  public int getHeight()
  {
    // -1 signals that there is no sprite, which a real sprite size never produces.
    if (this.sprite == null) return -1;
    return this.sprite.getHeight();
  }

  public int getWidth() {
    if (this.sprite == null) return -1;
    return this.sprite.getWidth();
  }

  public void advanceFrame() {
    if (this.sprite == null) return;
    this.sprite.nextFrame();
  }

  public void setPosition(int x, int y) {
    if (this.sprite == null) return;
    this.sprite.setPosition(x, y);
  }

  public int getX() {
    if (this.sprite == null) return -1;
    return this.sprite.getX();
  }

  public int getY() {
    if (this.sprite == null) return -1;
    return this.sprite.getY();
  }

  public void paint(DrawingSurface g) {
    if (this.sprite == null) return;
    // The surface must be a GraphicsPainter; any other DrawingSurface causes a ClassCastException.
    GraphicsPainter painter = (GraphicsPainter)g;
    this.sprite.paint(painter.graphics);
  }

  public int getFrameCount() {
    if (this.sprite == null) return 0;
    return this.sprite.getFrameSequenceLength();
  }

  public SpriteWrapper(Sprite sprite)
  {
    this.sprite = sprite;
  }
}
