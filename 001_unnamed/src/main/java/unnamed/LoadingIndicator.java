/*
 * Wraps the renderer from GraphicsFactory and exposes its x, y, width and height through the four
 * getters, each returning -1 when no renderer was supplied. isActive2 holds only while paused is
 * set and either playing is set or retryCount is nonzero.
 */
package unnamed;

public final class LoadingIndicator implements Toggleable {
  SpriteWrapper sprite;
  boolean playing;
  boolean paused;
  long startTime;
  int retryCount;
      
  public LoadingIndicator() {
    this.startTime = 0;
    this.retryCount = 0;    
    this.sprite = GraphicsFactory.getInstance().getRenderer();
  }

  public final int getPosition() {
    return this.sprite == null ? -1 : this.sprite.getX();
  }

  public final int getDuration() {
    return this.sprite == null ? -1 : this.sprite.getY();
  }

  public final int getBufferedPosition() {
    return this.sprite == null ? -1 : this.sprite.getWidth();
  }

  public final int getVolume() {
    return this.sprite == null ? -1 : this.sprite.getHeight();
  }
    
  public final void setEnabled2(boolean enabled) {
    this.playing = enabled;
  }

  final synchronized void setPaused(boolean paused) {
    this.paused = paused;
  }

  public final boolean isActive2() {
    return this.paused && (this.playing || this.retryCount != 0);
  }
}
