package unnamed;

/**
 * Memory budget, in bytes, that the bitmap font (JAD Font-MaxMemory) may take for its glyph image.
 */
public final class FontMemory {
    public static int maxMemory;
}
