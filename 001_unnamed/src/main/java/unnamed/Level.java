package unnamed;

final class Level {
    public int     threshold;
    public boolean used;

    public Level(int level) {
        threshold = level;
        used = false;
    }
}
