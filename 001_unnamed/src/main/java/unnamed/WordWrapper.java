package unnamed;

/**
 * Calculates the positions of the line break points in a string. It computes
 * the break points when the method wrap() is called.  This class does no
 * direct measuring, but instead relies on the methods getAvailableWidth(),
 * measureWidth() and getLineHeight() provided by subclasses.
 */
public abstract class WordWrapper
{
    protected final char[] chars;
    protected final int rowLimit;
    protected int[] breakPoints;
    protected int breakCount;
    /** A timestamp taken when this object was constructed */
    public long startTime;
    /** The timeout in milliseconds (-1 for disabled) */
    public int timeout;
    /** The mode this object is in: 1 without timeout, 2 with timeout. */
    public int wrapMode;
    
    /**
     * Constructs this object.
     * @param text the string to calculate line breaks on
     * @param rowLimit the row limit, from 1 to 100
     */
    public WordWrapper(String text, int rowLimit)
    {
        if (text == null) throw new NullPointerException();
        this.chars = text.toCharArray();
        if (rowLimit < 1 || rowLimit > 100) {
            throw new IllegalArgumentException();
        }
        this.rowLimit = rowLimit;
        this.timeout = -1;
        this.wrapMode = 1;
        this.startTime = System.currentTimeMillis();
    }
    
    /**
     * Constructs this object with a timeout.
     * @param text the string to calculate line breaks on
     * @param rowLimit the row limit, from 1 to 100
     * @param timeoutSeconds the timeout in seconds; Integer.MIN_VALUE leaves
     * the timeout disabled
     */
    public WordWrapper(String text, int rowLimit, int timeoutSeconds)
    {
        this(text, rowLimit);
        if (timeoutSeconds != Integer.MIN_VALUE) {
            if (timeoutSeconds < 0) throw new IllegalArgumentException();
            this.timeout = timeoutSeconds * 1000;
            this.wrapMode = 2;
        }
    }
    
    /**
     * Computes up to ten line break points in the text.
     */
    public final void wrap()
    {
        if (chars == null || chars.length == 0) return;
        
        breakPoints = new int[10];
        // Compute the word break manually using the following variables:
        char[] chars = this.chars;
        // 1) The total width of the text in context
        int textWidth = measureWidth(chars);
        // 2) The average character width, scaled by 100
        int estMinCharWidth = (100 * textWidth) / chars.length;
        int startIdx = 0; // Indicates where the current line starts
        int i = 0;
        for (; i < 10; i++)
        {
            // The available width without padding
            int unpadded = getAvailableWidth() - 8;
            // 3) An estimation of the chars fitting in the width
            int estOverflowChars = (100 * unpadded) / estMinCharWidth;
            // Compute the break point based on this estimate
            int estIdx = startIdx + estOverflowChars;
            // The rest of the text fits on this line
            if (estIdx >= chars.length) {
                breakPoints[i++] = chars.length;
                break;
            }
            // Loop back one char at a time to find the next wrap point
            int lineIdx = estIdx;
            while (chars[lineIdx] != ' ') {
                if (--lineIdx < startIdx) {
                    // Break the line at the estimate if it has no space
                    lineIdx = startIdx + estOverflowChars;
                    break;
                }
            }
            // Register the break point
            breakPoints[i] = lineIdx;
            // The next line starts past a space or tab
            if (chars[lineIdx] == ' ' || chars[lineIdx] == '\t') {
                startIdx = lineIdx + 1;
            }
            else {
                startIdx = lineIdx;
            }
        }
        // Save the number of row breaks
        breakCount = i;
    }
    
    /**
     * Calculates the total width of a string.
     * @param chars the string's characters
     * @return the total width of the string
     */
    protected abstract int measureWidth(char[] chars);
    
    /**
     * Returns the available width of the text area.
     * @return the available width of the text area
     */
    protected abstract int getAvailableWidth();
    
    /**
     * Returns the row limit given at construction.
     * @return the row limit
     */
    public final int getRowLimit() {
        return rowLimit;
    }
    
    /**
     * Returns the height resulting from the number of rows contained in the
     * text object (unpadded).
     * @return the number of rows times the line height
     */
    public final int getItemHeight() {
        return breakCount * getLineHeight();
    }
    
    /**
     * Gets the line height of the wrapped text.
     * @return the defined height of this text area
     */
    protected abstract int getLineHeight();
}
