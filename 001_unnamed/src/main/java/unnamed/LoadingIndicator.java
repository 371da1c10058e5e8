package unnamed;

public final class LoadingIndicator implements Toggleable {
  SpriteWrapper player;
  boolean playing;
  boolean paused;
  long startTime;
  int retryCount;
      
  public LoadingIndicator() {
    this.startTime = 0;
    this.retryCount = 0;    
    this.player = GraphicsFactory.getInstance().getRenderer();
  }

  public final int getPosition() {
    return this.player == null ? -1 : this.player.getX();
  }

  public final int getDuration() {
    return this.player == null ? -1 : this.player.getY();
  }

  public final int getBufferedPosition() {
    return this.player == null ? -1 : this.player.getWidth();
  }

  public final int getVolume() {
    return this.player == null ? -1 : this.player.getHeight();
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
