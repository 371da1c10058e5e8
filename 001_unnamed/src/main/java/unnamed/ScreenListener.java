package unnamed;

public interface ScreenListener {
    public void onSelect(Canvas2 canvas);
    public void onScroll(int direction, int speed);
    public void onOpen();
    public void onClose();
}
