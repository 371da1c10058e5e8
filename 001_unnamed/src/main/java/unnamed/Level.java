package unnamed;

final class Level {
    public int     value;
    public boolean marked;

    public Level(int level) {
        value = level;
        marked = false;
    }
}
