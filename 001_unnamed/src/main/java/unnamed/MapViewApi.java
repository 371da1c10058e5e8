/*
 * Declares what a map view offers its callers: bounds and position, visibility, pausing, start and
 * hide, key and press input with boolean results, scale, alpha, mode, level and index, title,
 * message and name text, timing values, and access to a GeoPoint renderer and a ListenerRegistry.
 */
package unnamed;

public interface MapViewApi {

    void setBounds(int x, int y, int width, int height);

    void setSpeed(int speed);

    void reset();

    void setLevel(int level);

    boolean handleKey(int code, int value);

    boolean handleKeyRelease(int code, int value);

    boolean handlePress(int code, int value);

    void moveTo(int x, int y);

    void setAlpha(float alpha);

    float getScale();

    GeoPoint getRenderer();

    String getTitle();

    void setPosition(int x, int y, float value);

    void setMode(int mode);

    void setVisible(boolean visible);

    void setMessage(String message);

    void setIndex(int index);

    int getCount();

    boolean isActive();

    void update();

    void setEnabled(boolean enabled);

    void setPaused(boolean paused);

    void hide();

    void start();

    void setName(String name);

    long[] getTimes();

    long getTime();

    ListenerRegistry getConfig();

    void setOffset(int offset);
}
