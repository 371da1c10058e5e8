package unnamed;

/**
 * A text font whose glyph set can be asked for single characters (the developer settings list the
 * characters of the text table that a font cannot draw).
 */
public abstract class FontFace extends TextFont
{
    // Name shown in the developer's font report.
    public String name;

    /**
     * The glyph of c, or null when the font has none.
     */
    public abstract Object getGlyph( char c );
}
