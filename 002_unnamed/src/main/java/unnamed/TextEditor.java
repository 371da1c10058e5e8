/*
 * Implements a one-row text editor that draws straight onto the host Screen's canvas. Characters
 * live in a fixed buffer, and each width shares a short with direction and separator flags; an
 * optional displayOrder permutation reverses flagged runs for display. attach loads the item's
 * text and works out the box geometry. Key presses go from stepCursor to handleKey, which opens a
 * slot at the caret and keeps overwriting it while the same key repeats; handleKeyRelease commits
 * it when another key arrives. Every edit or caret move recomputes the visible window with fitLine
 * or layoutLines and repaints with paint, which also rebuilds caretOffset. The caret blinks on
 * idleTimer through validate.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * TextEditor - inline text editor with scrolling viewport support.
 * Keeps a character buffer with per-character pixel widths and flag bits
 * to support scrolling windows over long text content, and an optional
 * display order for text that mixes both writing directions.
 * Managed as a subWidget of ActionItem.
 */
final class TextEditor implements ParamChecker
{
    short      style;                      // width of the space appended at the end of the text
    int        insertPos;                  // input cursor: buffer position where characters are inserted
    /**
     * Top y of the text row: glyphs are drawn at it, the border lines sit one to three pixels
     * above it, and the caret line starts six pixels below it.
     */
    private int terminalY;
    /**
     * Right x limit of the text box, textX plus the item width less twice spaceBefore;
     * right-aligned text and the caret x are measured back from it.
     */
    private int rightEdge;
    /**
     * Serves as the bottom y of the text box: every erase, fill and caret height below is worked
     * out as padding - terminalY.
     */
    private int padding;
    ActionItem  item;
    int        repeatCount;                // consecutive same-key press count (for multi-tap cycling)
    int        caretPos;                   // text cursor position in buffer
    /**
     * Taken from the item's inputType (1 text, 11 numeric, 12 phone). -1 makes refreshState pick caseState from the text before the
     * caret; any other value is copied into caseState directly, and setMode can change it.
     */
    private int textMode;
    T9Input    normalMap;
    T9Input    activeMap;
    int        keyGroup;                   // high bits of the last key code
    char       pendingChar;
    private int caretOffset;               // cursor X offset in pixels from text start
    /**
     * 0 while no typed character is pending. handleKey sets 1 when it opens a slot, or -1 when it
     * had to scroll near the window start; the sign later decides whether the committed layout is
     * anchored at the end.
     */
    short      repeatState;
    boolean    modified;                   // true if the text has been modified
    /**
     * Key code that produced the pending character; handleKeyRelease commits only when a different
     * key arrives, so repeated presses of this key keep overwriting the same slot.
     */
    private int lastKeyCode;
    private boolean cursorVisible;         // toggles between caret color and background to blink
    /**
     * 1 when a space or a 0x2000-flagged character comes before the caret, 11 when none does, or
     * textMode itself; stepCursor chooses the key map call by this value.
     */
    int        caseState;
    /**
     * Blink timer node: drawCaret and handleKeyRelease schedule it on EventPump with this editor
     * and a delay of 500, and drawCaret(false) and eraseCaretArea cancel it.
     */
    ListNode   idleTimer = new ListNode(1001);
    boolean    initialized;
    int        textLength;                 // current content length in characters
    TextFont   glyphRenderer;
    MainCanvas host;
    private int direction;                 // 1 or 2 when paint follows the display order, 0 otherwise
    int        pendingMove;                // half-step caret offset between two characters (-1, 0, 1)
    T9Input    altMap;
    private int shiftMask;                 // direction flags for the pending character
    private boolean wrapLines;
    private int lineCount;
    /**
     * Text in buffer order. fitLine, layoutLines and deleteChar write a '\0' sentinel at index
     * textLength, so the content must stay below the array size; insertText caps whole strings at
     * 254.
     */
    char[]     chars              = new char[256];
    /**
     * Per-character word: the low 8 bits are the pixel width (read with 0xFF everywhere), 0x800
     * and 0x1000 are the two run flags, 0x2000 makes refreshState treat the character like a
     * space, and insertText can set 0x4000. A width of 256 or more would spill into the flags.
     */
    short[]    charWidths         = new short[256];
    /**
     * Maps a display index to a buffer index. When this is null, layout goes through fitLine and
     * caretPos, scrollOffset and visibleEnd are buffer indexes; otherwise they are display
     * indexes.
     */
    short[]    displayOrder;
    /**
     * Pixel width of the visible range as fitLine or layoutLines left it. moveCursorForward compares
     * caretOffset with it to find the right end, and handleKey and deleteChar compare it with the
     * room left in the box.
     */
    private int maskPadding;
    private int scrollOffset;              // first visible character index in scrolling viewport
    /**
     * Left x of the text box; text and caret are drawn 3 pixels inside it, and 3 pixels inside
     * rightEdge on the other side.
     */
    private int textX;
    int        visibleEnd;                 // last visible character index (exclusive)

    /**
     * Starts with no display order and no content; the blink handler does nothing until attach
     * binds an item and sets initialized.
     */
    TextEditor(MainCanvas host)
    {
        this.host = host;
        displayOrder = null;
        textLength   = 0;
        initialized = false;
    }

    final void attach(ActionItem actionItem, int x, int y)
    {
        item         = actionItem;
        // True for an item of one row; drawCaret and validate then size the caret from the box
        // height instead of the font spacing.
        wrapLines    = actionItem.rowCount <= 1;
        // Screen coordinates of the text box come from the item's offsets, and rightEdge takes
        // spaceBefore off both sides. Example: x 10, item scrollOffset 0, spaceBefore 2 and width
        // 100 give textX 12 and rightEdge 108.
        textX        = x + actionItem.scrollOffset + ((Element) actionItem).spaceBefore;
        terminalY    = y + actionItem.verticalPadding;
        rightEdge    = textX + actionItem.width - (((Element) actionItem).spaceBefore << 1);
        padding      = y + actionItem.bottom - actionItem.top - actionItem.verticalPadding;
        // Resets all input state: no pending character, repeatCount -1 so the first key press
        // counts as 0, and the caret before all text.
        repeatState  = 0;
        cursorVisible= true;
        lastKeyCode  = 0;
        repeatCount  = -1;
        pendingChar  = '\0';
        actionItem.subWidget  = this;
        actionItem.useSubWidget  = true;
        textMode     = actionItem.inputType;
        lineCount    = 1;
        scrollOffset = 0;
        textLength   = 0;
        visibleEnd   = 0;
        maskPadding  = 0;
        insertPos    = 0;
        caretPos     = -1;
        caretOffset  = 0;
        pendingMove  = 0;
        modified = false;
        // Paint direction follows host.leftToRight until fitLine or layoutLines recomputes it.
        direction    = this.host.leftToRight ? 1 : 2;
        String text;
        if ((text = actionItem.value) != null)
        {
            // Loads the item's existing text from buffer position 0, puts the caret after its last
            // character and lays out so that the end of the text is visible.
            textLength = insertText(text, 0);
            visibleEnd = textLength;
            caretPos = visibleEnd - 1;
            if (displayOrder == null)
            {
                fitLine(true);
            }
            else
            {
                layoutLines(true, caretPos);
            }
        }
        else
        {
            // With no text, the sentinel goes at index 0 so that paint, getTrimmedText and the
            // caret code all see an empty buffer.
            textLength = 0;
            chars[textLength] = '\0';
            charWidths[textLength] = 0;
            if (displayOrder != null)
            {
                displayOrder[textLength] = (short)textLength;
            }
        }
        // initialized must be true before drawCaret starts the blink timer, because validate
        // returns at once while it is false. paint runs before drawCaret because paint computes
        // caretOffset.
        initialized = true;
        this.host.fullRepaint = true;
        refreshState();
        paint(null);
        drawCaret(true);
    }

    /**
     * Stores characters of text at insertPos with their widths and direction flags.
     * A length of 0 or less takes the whole string, limited so the buffer keeps
     * at most 254 characters. Returns the number of characters stored.
     */
    final int insertText(String text, int length)
    {
        int i9 = Integer.MAX_VALUE;
        // Only the whole-string form is capped and marks the text modified; a positive length is
        // used exactly as given.
        if (length <= 0)
        {
            length = text.length();
            if (textLength + length > 254)
            {
                length = 254 - textLength;
            }
            modified = true;
        }
        int i10 = 0;
        while (i10 < length)
        {
            char c;
            // Newlines are stored as spaces, so the buffer never holds a line break character.
            if ((c = text.charAt(i10)) == '\n')
            {
                c = ' ';
            }
            // The stored width is the glyph width of c plus getGlyphAdvance of pendingChar, the
            // same sum handleKey uses for typed characters.
            int i5 = glyphRenderer.getCharWidth(c) + glyphRenderer.getGlyphAdvance(pendingChar);
            int attrs = 0;
            chars[insertPos] = c;
            // Direction flags are computed only when a display order is in use. Example: a
            // character that normalMap types as 0x1000000 gets 2048 plus 0x2000, or 4096 plus
            // 0x2000 when normalMap.autoCase is set; characters normalMap does not classify are
            // checked against altMap.
            if (displayOrder != null)
            {
                int i7 = normalMap.charTypeFlags(c);
                if (i7 == 0x2000000)
                {
                    attrs = 4096;
                }
                else if (i7 != 0x1000000 && i7 != 0x4000000)
                {
                    if (altMap != null && altMap.charTypeFlags(c) == 0x1000000)
                    {
                        attrs = altMap.autoCase ? 4096 : 2048;
                        attrs |= 0x2000;
                    }
                }
                else
                {
                    attrs = normalMap.autoCase ? 4096 : 2048;
                    if (i7 == 0x1000000)
                    {
                        attrs |= 0x2000;
                    }
                }
                // In text modes 11 and 12, a character with no direction of its own gets 4096.
                if (attrs == 0 && (textMode == 11 || textMode == 12))
                {
                    attrs = 4096;
                }
            }
            charWidths[insertPos] = (short)(i5 | attrs);
            if ((i9 -= i5) < 0)
            {
                charWidths[insertPos] = (short)(charWidths[insertPos] | 0x4000);
                lineCount++;
                i9 = rightEdge - textX + 1;
            }
            i10++;
            insertPos++;
        }
        // Returns the count stored; insertPos now points just past the inserted text.
        return length;
    }

    /**
     * Recomputes the case state from the text before the caret and the text mode.
     * Requests a full repaint when it changes.
     */
    final void refreshState()
    {
        int i = 0;
        if (textMode == -1)
        {
            // The default 11 applies when no separator precedes the caret, which includes caretPos
            // -1. Example: in "ab cd" with caretPos 4 the scan meets the space at 2 and picks 1;
            // with caretPos 1 it finds none and keeps 11.
            int i1 = 11;
            int i2 = caretPos;
            if (displayOrder == null)
            {
                for (; i2 >= 0; i2--)
                {
                    if (chars[i2] == ' ' || (charWidths[i2] & 0x2000) != 0)
                    {
                        i1 = 1;
                        break;
                    }
                }
            }
            else
            {
                // With a display order, the scan walks display positions and tests the buffer
                // character each one maps to.
                for (; i2 >= 0; i2--)
                {
                    int i3 = displayOrder[i2];
                    if (chars[i3] == ' ' || (charWidths[i3] & 0x2000) != 0)
                    {
                        i1 = 1;
                        break;
                    }
                }
            }
            if (i1 != caseState)
            {
                caseState = i1;
                i = 1;
            }
        }
        else if (caseState != textMode)
        {
            i = 1;
            caseState = textMode;
        }
        // Only a change forces a full repaint, so calling this after every edit costs no redraw
        // while the state holds.
        if (i != 0)
        {
            host.fullRepaint = true;
        }
    }


    final void setMode(int mode)
    {
        switch (mode)
        {
            default:
                break;
            // Modes 1 and 2 both set textMode 1 and differ only in the key map: 2 uses altMap when
            // one exists, otherwise normalMap.
            case 2:
            case 1:
                textMode = 1;
                activeMap = mode == 2 && altMap != null ? altMap : normalMap;
                break;
            // 11 and 12 keep the current activeMap; any other value leaves textMode unchanged but
            // still refreshes the case state.
            case 12:
            case 11:
                textMode = (short)mode;
                break;
        }
        refreshState();
    }

    /**
     * Returns the edit buffer content trimmed of leading/trailing spaces and null chars.
     */
    final String getTrimmedText(boolean param1)
    {
        // Commits any pending multi-tap character first, so it is part of the result.
        handleKeyRelease(0);
        String text = null;
        int start = 0;
        int end;
        // The trailing scan treats every character below ' ' as a space, so control characters are
        // trimmed as well.
        for (int i = (end = textLength) - 1; i >= 0; i--)
        {
            char c;
            if ((c = chars[i]) < ' ')
            {
                c = ' ';
            }
            if (c != '\0' && c != ' ')
            {
                break;
            }
            end--;
        }
        char c;
        // The leading scan skips only '\0' and ' ', and it stops once start passes end.
        while (((c = chars[start]) == '\0' || c == ' ') && ++start <= end)
            ;
        int len;
        // Example: "  ab " gives end 4 and start 2, so len 2 yields "ab". An empty or all-blank
        // buffer leaves len at 0 or below and returns null.
        if ((len = end - start) > 0)
        {
            text = new String(chars, start, len);
        }
        return text;
    }

    /**
     * Renders the editor content. When passed null as g, erases the editor
     * background and draws the beveled border before rendering text.
     * Follows the display order and scroll offset for long content.
     */
    final void paint(Graphics g)
    {
        int i;
        int j;

        // When g is null, this is a standalone render: do full clear + border + text
        if (g == null)
        {
            // Standalone mode draws in screen coordinates on the host canvas; a passed Graphics
            // uses coordinates relative to the item instead.
            g = host.canvasGraphics;
            i = textX;
            j = terminalY;

            // Draw top/bottom beveled border for the editor area
            g.setColor(9211791);
            // Two lines in one colour and one in another, just above the text row, form the top
            // border; the fill then clears the text box to the item's background.
            g.drawLine(textX - 1, j - 2, rightEdge + 1, j - 2);
            g.drawLine(textX - 1, j - 3, rightEdge + 1, j - 3);
            g.setColor(14608105);
            g.drawLine(textX - 1, j - 1, rightEdge + 1, j - 1);
            g.setColor(item.backgroundColor);
            g.fillRect(i, j, (rightEdge - textX) - 1, (padding - terminalY) - 1);
            // A display order with host.leftToRight false starts drawing at the right end, 3 pixels
            // inside rightEdge; otherwise text starts 3 pixels inside textX.
            if (displayOrder != null && !host.leftToRight)
            {
                i = rightEdge - 3;
            }
            else
            {
                i += 3;
            }
        }
        else
        {
            j = item.verticalPadding;
            i = item.scrollOffset + ((Element) item).spaceBefore;
            if (displayOrder != null && !host.leftToRight)
            {
                i = (i + rightEdge) - textX - 3;
            }
            else
            {
                i += 3;
            }
        }
        // caretOffset is rebuilt here from caretPos on every paint, as a pixel distance from the
        // start of the visible range, so any caret move followed by paint ends with a consistent
        // offset.
        caretOffset = 0;
        if (textLength <= 0)
        {
            return;
        }

        // Clamp visible range
        if (visibleEnd >= textLength)
        {
            visibleEnd = textLength;
        }
        if (scrollOffset < 0)
        {
            scrollOffset = 0;
        }
        // Glyphs use the same colour value as the caret.
        g.setColor(2833217);
        // Direction 1 draws the display order left to right. The caret's own character adds its
        // width only when it lacks 0x800, so for a flagged character the caret stays at its left
        // edge.
        if (direction == 1 && displayOrder != null)
        {
            // Iterate visible range forward, drawing left to right
            for (int j1 = scrollOffset; j1 < visibleEnd; j1++)
            {
                int j6 = displayOrder[j1];
                glyphRenderer.drawChar(chars[j6], g, i, j, 0);
                short nCharWidth = charWidths[j6];
                i += nCharWidth & 0xFF;
                if (j1 < caretPos)
                {
                    caretOffset += nCharWidth & 0xFF;
                }
                else if (j1 == caretPos && (nCharWidth & 0x800) == 0)
                {
                    caretOffset += nCharWidth & 0xFF;
                }
            }
        }
        else if (direction == 2 && displayOrder != null)
        {
            // Text drawn right-to-left but indexed in display order
            for (int k1 = scrollOffset; k1 < visibleEnd; k1++)
            {
                // Direction 2 moves x left before each glyph, so caretOffset is measured back from
                // the right start; a caret character with 0x1000 leaves its width out.
                int k6 = displayOrder[k1];
                short nCharWidth1 = charWidths[k6];
                i -= nCharWidth1 & 0xFF;
                glyphRenderer.drawChar(chars[k6], g, i, j, 0);
                if (k1 < caretPos)
                {
                    caretOffset += nCharWidth1 & 0xFF;
                }
                else if (k1 == caretPos && (nCharWidth1 & 0x1000) == 0)
                {
                    caretOffset += nCharWidth1 & 0xFF;
                }
            }
            // In this mode caretPos -1 puts the caret at the far end of the visible text,
            // maskPadding pixels from the start.
            if (caretPos < 0)
            {
                caretOffset = maskPadding;
                return;
            }
        }
        else
        {
            // Buffer order - when right-aligned, step back over the visible width first
            if (!host.leftToRight)
            {
                // With host.leftToRight false, the start x is first moved back by the whole visible
                // width, so the run, drawn left to right, ends where drawing began.
                for (int l1 = scrollOffset; l1 < visibleEnd; l1++)
                {
                    i -= charWidths[l1] & 0xFF;
                }
            }
            for (int l2 = scrollOffset; l2 < visibleEnd; l2++)
            {
                glyphRenderer.drawChar(chars[l2], g, i, j, 0);
                int l = charWidths[l2] & 0xFF;
                // Here the caret's own character is always counted, so the caret sits after
                // character caretPos; caretPos -1 leaves caretOffset at 0.
                if (l2 <= caretPos)
                {
                    caretOffset += l;
                }
                i += l;
            }
        }
    }

    /**
     * Recomputes the visible range when there is no display order.
     * With anchorEnd the range ends at visibleEnd and scrollOffset is moved back
     * as far as the characters fit; otherwise the range starts at scrollOffset.
     */
    final void fitLine(boolean anchorEnd)
    {
        // Room for glyphs is the box width less 3 pixels of inset on each side and one more pixel.
        int maxWidth = (rightEdge - textX) - 6 - 1;
        // An end that lies past the text, or not after scrollOffset, is reset to the text end; a
        // start outside the range is reset to 0.
        if (visibleEnd >= textLength || visibleEnd <= scrollOffset)
        {
            visibleEnd = textLength;
        }
        if (scrollOffset < 0 || scrollOffset >= visibleEnd)
        {
            scrollOffset = 0;
        }
        // Buffer order always paints through the direction 0 branch.
        direction = 0;
        maskPadding = 0;
        if (anchorEnd)
        {
            // Walk backwards from visibleEnd to find how many characters fit.
            scrollOffset = visibleEnd;
            int w;
            do
            {
                // Reaching index 0 means the whole prefix fits: scrollOffset stays 0 and
                // maskPadding holds the full width.
                if (scrollOffset <= 0)
                {
                    charWidths[textLength] = 0;
                    chars[textLength] = '\0';
                    return;
                }
                scrollOffset--;
                w = charWidths[scrollOffset] & 0xFF;
                maskPadding += w;
            }
            while (maskPadding < maxWidth);
            // The character that crossed the limit is taken back out. Example: with maxWidth 50,
            // widths of 8 and visibleEnd 10, the sum reaches 56 at index 3, so maskPadding becomes
            // 48 and the range is 4 to 10.
            maskPadding -= w;
            scrollOffset++;
        }
        else
        {
            // Scroll forward to fit as many characters as possible from scrollOffset.
            visibleEnd = scrollOffset;
            // Example: scrollOffset 2 with widths of 8 against maxWidth 50: indexes 2 to 7 sum to
            // 48 and index 8 would make 56, so visibleEnd stops at 8.
            while (visibleEnd < textLength)
            {
                int charWidth = charWidths[visibleEnd] & 0xFF;
                maskPadding += charWidth;
                if (maskPadding >= maxWidth)
                {
                    maskPadding -= charWidth;
                    break;
                }
                visibleEnd++;
            }
        }
        // The sentinel after the text keeps a width of 0, so loops that read one place past the
        // end add nothing.
        charWidths[textLength] = 0;
        chars[textLength] = '\0';
    }

    /**
     * Rebuilds the display order and recomputes the visible range.
     * anchorEnd true ends the range at visibleEnd, false starts it at scrollOffset.
     * focus is the display index whose entry becomes the caret position,
     * or -1 to keep the existing caret position.
     */
    final void layoutLines(boolean anchorEnd, int focus)
    {
        int maxWidth = (rightEdge - textX) - 6 - 1;
        // Build display order array: reverse the characters of each flagged run
        direction = 0;
        // With host.leftToRight, runs flagged 0x800 are reversed and direction becomes 1 when one is
        // found. Otherwise runs flagged 0x1000 are reversed, and direction becomes 2 as soon as
        // any position is unflagged.
        if (host.leftToRight)
        {
            int i;
            for (i = 0; i < textLength; i++)
            {
                if ((charWidths[i] & 0x800) != 0)
                {
                    direction = 1;
                    // Example: if only positions 2 to 4 carry a flag and it is 0x800,
                    // findWrapBoundary returns 4 and displayOrder becomes 0, 1, 4, 3, 2, 5. The
                    // inner loop leaves i at the run end, so the outer increment continues after
                    // the run.
                    int j = findWrapBoundary(i, 2048);
                    int k2 = j;
                    do
                    {
                        displayOrder[i] = (short)k2;
                        if (i >= j)
                        {
                            break;
                        }
                        k2--;
                        i++;
                    }
                    while (true);
                }
                else
                {
                    displayOrder[i] = (short)i;
                }
            }

        }
        else
        {
            int k;
            // This scan also visits index textLength.
            for (k = 0; k <= textLength; k++)
            {
                if ((charWidths[k] & 0x1000) != 0)
                {
                    int l = findWrapBoundary(k, 4096);
                    int i1 = l;
                    do
                    {
                        displayOrder[k] = (short)i1;
                        if (k >= l)
                        {
                            break;
                        }
                        i1--;
                        k++;
                    }
                    while (true);
                }
                else
                {
                    direction = 2;
                    displayOrder[k] = (short)k;
                }
            }

        }
        // Sentinel at end
        charWidths[textLength] = 0;
        chars[textLength] = '\0';
        displayOrder[textLength] = (short)textLength;
        // Reversing runs in place makes displayOrder its own inverse, so this lookup also turns a
        // buffer index into a display index; handleKeyRelease passes insertPos this way.
        if (focus >= 0)
        {
            caretPos = displayOrder[focus];
        }
        // Ensure caret is visible
        if (caretPos >= visibleEnd)
        {
            // A caret past the range forces the range to end just after the caret and to be
            // anchored there.
            visibleEnd = caretPos + 1;
            anchorEnd = true;
        }
        // Same range clamping as fitLine.
        if (visibleEnd >= textLength || visibleEnd <= scrollOffset)
        {
            visibleEnd = textLength;
        }
        if (scrollOffset < 0 || scrollOffset >= visibleEnd)
        {
            scrollOffset = 0;
        }
        maskPadding = 0;
        // Unlike fitLine, reaching index 0 just ends the walk, leaving everything from 0 onward
        // visible.
        if (anchorEnd)
        {
            scrollOffset = visibleEnd;
            // Walk backwards from visibleEnd to find how many characters fit
            while (scrollOffset > 0)
            {
                scrollOffset--;
                int charIdx = displayOrder[scrollOffset];
                int charWidth = charWidths[charIdx] & 0xFF;
                maskPadding += charWidth;
                if (maskPadding >= maxWidth)
                {
                    maskPadding -= charWidth;
                    scrollOffset++;
                    break;
                }
            }
        }
        else
        {
            // A layout that is not anchored first pulls the start back to the caret, then fills
            // forward from there.
            if (caretPos >= 0 && caretPos < scrollOffset)
            {
                scrollOffset = caretPos;
            }
            visibleEnd = scrollOffset;
            while (visibleEnd < textLength)
            {
                int charIdx = displayOrder[visibleEnd];
                int charWidth = charWidths[charIdx] & 0xFF;
                maskPadding += charWidth;
                if (maskPadding >= maxWidth)
                {
                    maskPadding -= charWidth;
                    break;
                }
                visibleEnd++;
            }

            return;
        }
    }

    /**
     * Finds the end of the run that starts at index: scans forward to the first
     * character carrying the opposite direction flag, then back to the last
     * character carrying directionFlag. Returns that index.
     */
    private int findWrapBoundary(int index, int directionFlag)
    {
        // The opposite flag ends the forward scan: 4096 for a 2048 run, 2048 otherwise.
        int oppositeFlag = directionFlag != 2048 ? 2048 : 4096;
        int i11;
        short s1;
        for (i11 = index + 1; i11 < textLength && ((s1 = charWidths[i11]) & oppositeFlag) == 0; i11++)
            ;
        short s2;
        // Backs off to the last character that carries directionFlag, so unflagged characters after the
        // run stay outside it while those between flagged ones stay inside. Example: flagged,
        // unflagged, flagged, opposite at index to index+3 returns index+2.
        for (; --i11 > index && ((s2 = charWidths[i11]) & directionFlag) == 0; )
            ;
        return i11;
    }

    /**
     * Maps a key press through the active key map and applies the result.
     * keyCode: key code, param2: passed on to the key map; repeatCount only
     * advances when it is false or no press is pending.
     * Returns the result of handleKey.
     */
    final boolean stepCursor(int keyCode, boolean param2)
    {
        // The first press after a reset moves repeatCount from -1 to 0. Later presses advance it
        // only when param2 is false, and the count is passed to the key map.
        if (repeatCount < 0 || !param2)
        {
            repeatCount++;
        }
        int code;
        // caseState 11 and 12 use their own key map calls; 11 also tells the map whether textMode
        // is -1.
        switch (code = caseState)
        {
            case 11:
                code = activeMap.keyAttributes(keyCode, repeatCount, textMode == -1);
                break;
            case 12:
                code = activeMap.keyAttributesDefault(keyCode, repeatCount);
                break;
            default:
                code = activeMap.charAttributes(keyCode, repeatCount, param2);
                break;
        }
        boolean flag;
        // A key that yields no accepted character resets the count, so the next press starts over
        // at 0.
        if ((flag = handleKey(code, keyCode, true)) == false)
        {
            repeatCount = -1;
        }
        return flag;
    }

    /**
     * Applies a key attribute code: the low 16 bits are the character, the high
     * bits carry flags. When makeRoom is set and no character is pending, room for
     * a new character is made at the caret. Returns true when the code has a
     * character and the 0x10000000 bit is clear.
     */
    final boolean handleKey(int code, int keyCode, boolean makeRoom)
    {
        boolean flag = false;
        shiftMask = 0;

        // A set 0x8000000 bit means there is no character
        if ((code & 0x8000000) == 0)
        {
            // The top four bits are kept as keyGroup, and the low 16 bits become the pending
            // character.
            keyGroup = code & 0xF0000000;
            pendingChar = (char)code;
            // Bit 0x10000000 keeps the character but makes the call return false, which also
            // resets repeatCount in stepCursor.
            if ((code & 0x10000000) == 0)
            {
                flag = true;
            }

            // Direction flags for the new character
            if (displayOrder != null)
            {
                // Same mapping as insertText, but the bits come from the key map's code: 0x2000000
                // gives 4096, 0x1000000 gives the activeMap case plus the 0x2000 bit, and
                // 0x4000000 gives the normalMap case.
                if ((code & 0x2000000) != 0)
                {
                    shiftMask = 4096;
                }
                else if ((code & 0x1000000) != 0)
                {
                    shiftMask  = activeMap.autoCase ? 4096 : 2048;
                    shiftMask |= 0x2000;
                }
                else if ((code & 0x4000000) != 0)
                {
                    shiftMask = normalMap.autoCase ? 4096 : 2048;
                }
                else if (caseState >= 11)
                {
                    shiftMask = 4096;
                }
            }

            lastKeyCode = keyCode;
            // A slot is opened only by the first press of a sequence (repeatState 0); later
            // presses skip this block and overwrite the character at insertPos, which replaces the
            // letter in place during multi-tap.
            if (makeRoom && pendingChar != 0 && repeatState == 0)
            {
                if (caretPos < 0)
                {
                    host.setKeyState(true);
                }
                // Erasing the caret also cancels the blink timer while typing goes on.
                drawCaret(false);
                repeatState = 1;
                int rtlFlag = host.leftToRight ? 2048 : 4096;
                // A half-step pendingMove is folded into caretPos to pick the insertion point; a
                // result below 0 inserts at position 0.
                caretPos += pendingMove;
                if (caretPos < 0)
                {
                    caretPos = 0;
                    insertPos = 0;
                }
                else if (displayOrder == null)
                {
                    // Buffer order inserts just after the caret's character. Example: caretPos 3
                    // gives insertPos 4.
                    insertPos = caretPos + 1;
                }
                else
                {
                    // With a display order, the insert goes after the caret's buffer character.
                    // The caret then advances unless that character carries rtlFlag, which is 2048
                    // with host.leftToRight and 4096 otherwise.
                    insertPos = displayOrder[caretPos];
                    short nCharWidth = charWidths[insertPos];
                    if (pendingMove >= 0)
                    {
                        insertPos++;
                        if ((nCharWidth & rtlFlag) == 0)
                        {
                            caretPos++;
                        }
                    }
                }

                // Shift character array from the end back to the insert position
                for (int j = textLength; j > insertPos; j--)
                {
                    // Writes index textLength, so the buffer needs one free cell past the text.
                    chars[j] = chars[j - 1];
                    charWidths[j] = charWidths[j - 1];
                }
                // Display entries after the slot are moved up and raised by one, so they still
                // point at the moved characters; layoutLines rebuilds the whole order when the
                // character is committed.
                if (displayOrder != null)
                {
                    for (int k = textLength; k > insertPos; k--)
                    {
                        displayOrder[k] = (short)(displayOrder[k - 1] + 1);
                    }
                    displayOrder[insertPos] = (short)insertPos;
                }
                // Room left for one more 'X'-wide glyph: the box width less 6 pixels of inset, the
                // width of 'X' and one pixel.
                int i = (rightEdge - textX - 6) - glyphRenderer.getCharWidth('X') - 1;

                // If the new character pushes beyond the editor area, scroll
                if (maskPadding - i > 0)
                {
                    // Near the window start (caret fewer than 3 places from scrollOffset), the
                    // last visible character is dropped instead, and the window slides back one
                    // place when it can. repeatState -1 then makes the commit lay out from
                    // scrollOffset instead of from the end.
                    if (caretPos - scrollOffset < 3)
                    {
                        visibleEnd--;
                        if (scrollOffset > 0)
                        {
                            scrollOffset--;
                            visibleEnd--;
                        }
                        repeatState = -1;
                    }
                    else
                    {
                        // Otherwise the first visible character scrolls out.
                        scrollOffset++;
                    }
                }
                // Counts the new character in both the text and the visible range.
                visibleEnd++;
                textLength++;
                pendingMove = 0;
                if (displayOrder != null)
                {
                    displayOrder[textLength] = (short)textLength;
                }
            }

            // Insert the pending character into the buffer
            if (pendingChar != 0)
            {
                // Every press, first or repeated, rewrites the slot with the current character and
                // flags and repaints at once, so the candidate is on screen before it is
                // committed.
                int k = glyphRenderer.getCharWidth(pendingChar) + glyphRenderer.getGlyphAdvance(pendingChar);
                chars[insertPos] = pendingChar;
                charWidths[insertPos] = (short)(k | shiftMask);
                paint(null);
                host.flushFrame(rightEdge - textX);
                modified = true;
            }
        }
        else
        {
            // No character - reset all state
            lastKeyCode = 0;
            pendingChar = 0;
            shiftMask = 0;
            keyGroup = 0;
        }
        return flag;
    }

    /**
     * Called with the next key code (0 for none). When another key follows a
     * pending character, the character is committed and the view is laid out
     * again; otherwise the blink timer is scheduled if it is not already.
     * Returns true if a pending character was committed.
     */
    final boolean handleKeyRelease(int nextKeyCode)
    {
        boolean flag = false;
        // A commit happens only when a slot is open and a different key, or 0, follows a real key;
        // the same key again keeps multi-tap going.
        if (nextKeyCode != lastKeyCode && lastKeyCode > 0 && repeatState != 0)
        {
            repeatCount = -1;
            keyGroup = 0;
            if (displayOrder == null)
            {
                // Buffer order puts the caret on the new character, then refits anchored at the
                // end unless the slot was opened near the window start.
                caretPos = insertPos;
                fitLine(repeatState > 0);
            }
            else
            {
                // insertPos is a buffer index, and layoutLines maps it to the caret's display
                // index.
                layoutLines(repeatState > 0, insertPos);
            }
            repeatState = 0;
            refreshState();
            paint(null);
            drawCaret(true);
            flag = true;
        }
        else
        {
            // Without a commit, the blink timer is restarted if nothing is scheduled on it.
            if (!idleTimer.dirty)
            {
                EventPump.scheduleExisting(idleTimer, this, 500);
            }
        }
        // Remembered so that the next call can tell a repeated key from a new one.
        lastKeyCode = nextKeyCode;
        return flag;
    }

    /**
     * Advances the cursor one character to the right (toward the end).
     * Returns true if cursor was successfully moved.
     */
    final boolean moveCursorForward()
    {
        // Does nothing without text, or once caretPos reaches 254.
        if (caretPos < 254 && textLength > 0)
        {
            boolean flag = true;
            char space = '\0';

            // Erase the current caret position before moving
            eraseCaretArea();
            // j is the flag whose runs layoutLines reverses for the current host.leftToRight: 2048
            // when it is true, 4096 otherwise.
            int j = host.leftToRight ? 2048 : 4096;
            if (caretPos < 0)
            {
                // Caret is before all text - move to the first character
                caretPos = 0;
                caretOffset = 0;
                pendingMove = 0;
                short nCharWidth;
                // The caret moves onto the first character and adds that character's width unless
                // it carries j.
                if (((nCharWidth = displayOrder == null ? charWidths[0] : charWidths[displayOrder[0]]) & j) == 0)
                {
                    caretOffset += nCharWidth & 255;
                }
            }
            else if (caretOffset >= maskPadding)
            {
                // Caret is at or past the right edge of visible area (need to scroll)
                if (visibleEnd >= textLength)
                {
                    // We are at the logical end of text - auto-append a space
                    char last = displayOrder == null ? chars[textLength - 1] : chars[displayOrder[textLength - 1]];
                    // At the right end of the whole text, a space of width style is appended and
                    // the caret moves onto it, unless the text already ends in a space. The call
                    // returns false either way.
                    if (last != ' ')
                    {
                        caretPos = textLength++;
                        chars[caretPos] = ' ';
                        charWidths[caretPos] = style;
                        if (displayOrder != null)
                        {
                            displayOrder[caretPos] = (short)caretPos;
                        }
                        visibleEnd    = textLength;
                        maskPadding  += style;
                        caretOffset   = maskPadding;
                        pendingMove   = 0;
                        space = '\001';
                    }
                    flag = false;
                }
                else if (caretPos + 1 >= visibleEnd)
                {
                    // The caret is at the window's right end with more text beyond: the window
                    // widens by one, and the anchored relayout below drops characters from the
                    // left.
                    caretPos++;
                    visibleEnd++;
                    pendingMove = 0;
                    space = '\001';
                }
            }
            else if (pendingMove < 0)
            {
                // Caret sits half a step back - step over the current character
                short nCharWidth1 = displayOrder == null ? charWidths[caretPos] : charWidths[displayOrder[caretPos]];
                caretOffset += nCharWidth1 & 255;
                pendingMove = 0;
            }
            else if (pendingMove > 0)
            {
                // Caret sits half a step ahead - move to the next character
                caretPos++;
                // Moves onto the next character without changing the offset, leaving a half step
                // that the next press takes by adding the width.
                pendingMove = -1;
            }
            else
            {
                // Neutral state - determine how to move based on the direction flags
                short nCharWidth2;
                short nCharWidth3;
                if (displayOrder == null)
                {
                    // Compares the caret's character with the next one; caretPos is advanced first
                    // and put back in the case that leaves a run.
                    nCharWidth2 = charWidths[caretPos];
                    nCharWidth3 = charWidths[caretPos + 1];
                }
                else
                {
                    nCharWidth2 = charWidths[displayOrder[caretPos]];
                    nCharWidth3 = charWidths[displayOrder[caretPos + 1]];
                }
                caretPos++;
                if ((nCharWidth2 & j) != 0 && (nCharWidth3 & j) == 0)
                {
                    // Leaving a flagged run
                    caretOffset += nCharWidth2 & 255;
                    caretPos--;
                    // Leaving a flagged run takes two presses: this one moves the offset over the
                    // flagged character and sets pendingMove 1, and the next one advances
                    // caretPos.
                    pendingMove = 1;
                }
                else if ((nCharWidth2 & j) != 0 || (nCharWidth3 & j) == 0)
                {
                    // Advance past the character width
                    if ((nCharWidth2 & j) == 0)
                    {
                        // When the caret's character is unflagged, the next character's width is
                        // added; otherwise the current one's.
                        caretOffset += nCharWidth3 & 255;
                    }
                    else
                    {
                        caretOffset += nCharWidth2 & 255;
                    }
                    // Stepping past the window end while text remains widens the window and
                    // triggers a relayout.
                    if (caretPos >= visibleEnd && visibleEnd < textLength)
                    {
                        visibleEnd++;
                        space = '\001';
                    }
                }
            }
            // Any scroll is laid out anchored at the end, and paint then recomputes caretOffset
            // from caretPos.
            if (space != 0)
            {
                if (displayOrder == null)
                {
                    fitLine(true);
                }
                else
                {
                    layoutLines(true, -1);
                }
                paint(null);
            }
            refreshState();
            drawCaret(true);
            return flag;
        }
        return false;
    }

    /**
     * Moves the cursor one character to the left.
     * Returns true if cursor was successfully moved.
     */
    final boolean moveCursorBack()
    {
        // Does nothing once the caret is before all text (caretPos -1) or when the buffer is
        // empty.
        if (caretPos >= 0 && textLength > 0)
        {
            boolean flag = true;
            char c = '\0';
            eraseCaretArea();
            int i10 = host.leftToRight ? 2048 : 4096;
            if (caretPos <= 0)
            {
                short nCharWidth;
                // At the first position the caret goes before all text, unless the first character
                // carries the run flag. Either way the offset drops to 0 and the call returns
                // false.
                if (((nCharWidth = displayOrder == null ? charWidths[0] : charWidths[displayOrder[0]]) & i10) == 0)
                {
                    caretPos = -1;
                }
                caretOffset = 0;
                pendingMove = 0;
                flag = false;
            }
            else if (pendingMove > 0)
            {
                // Caret sits half a step ahead - step back over the current character
                short nCharWidth1 = displayOrder == null ? charWidths[caretPos] : charWidths[displayOrder[caretPos]];
                caretOffset -= nCharWidth1 & 255;
                pendingMove = 0;
            }
            else if (pendingMove < 0)
            {
                // Half step back: moves onto the previous character and sets pendingMove 1, so the
                // next press takes off the width.
                caretPos--;
                pendingMove = 1;
            }
            else
            {
                // Step backward through the character runs
                caretPos--;
                short nCharWidth2;
                short nCharWidth3;
                if (displayOrder == null)
                {
                    // After the decrement, nCharWidth2 is the character now under the caret and
                    // nCharWidth3 is the one it came from.
                    nCharWidth2 = charWidths[caretPos];
                    nCharWidth3 = charWidths[caretPos + 1];
                }
                else
                {
                    nCharWidth2 = charWidths[displayOrder[caretPos]];
                    nCharWidth3 = charWidths[displayOrder[caretPos + 1]];
                }
                if (caretPos < scrollOffset)
                {
                    // Scroll left to show the character
                    scrollOffset = caretPos;
                    c = '\001';
                }
                else if ((nCharWidth2 & i10) != 0 || (nCharWidth3 & i10) == 0)
                {
                    // Stepping into a flagged run from its right side: the offset drops by the
                    // width left behind, caretPos is put back, and pendingMove -1 lets the next
                    // press finish the step.
                    if ((nCharWidth2 & i10) != 0 && (nCharWidth3 & i10) == 0)
                    {
                        // Entering a flagged run
                        caretOffset -= nCharWidth3 & 255;
                        caretPos++;
                        pendingMove = -1;
                    }
                    else
                    {
                        // Normal: back past the character width
                        if ((nCharWidth3 & i10) == 0)
                        {
                            // Subtracts the width of the character just left when it is unflagged,
                            // otherwise the width of the one now under the caret.
                            caretOffset -= nCharWidth3 & 255;
                        }
                        else
                        {
                            caretOffset -= nCharWidth2 & 255;
                        }
                        // Reaching the window start scrolls one place left while earlier text
                        // remains.
                        if (caretPos <= scrollOffset && scrollOffset > 0)
                        {
                            scrollOffset--;
                            c = '\001';
                        }
                    }
                }
            }
            // Scrolls to the left lay out forward from the new scrollOffset, which keeps the caret
            // near the left end.
            if (c != 0)
            {
                if (displayOrder == null)
                {
                    fitLine(false);
                }
                else
                {
                    layoutLines(false, -1);
                }
                paint(null);
            }
            refreshState();
            drawCaret(true);
            return flag;
        }
        return false;
    }

    /**
     * Draws the text cursor at the current caret X offset, or erases it and
     * stops the blink timer when show is false.
     */
    final void drawCaret(boolean show)
    {
        if (show)
        {
            host.setKeyState(caretPos >= 0);
        }
        Graphics g = host.canvasGraphics;
        // x mirrors paint: measured from the left inset when host.leftToRight is true and from the
        // right inset otherwise, then one pixel before the glyph boundary.
        int x = host.leftToRight ? textX + 3 + caretOffset : rightEdge - 3 - caretOffset;
        x--;
        int j;
        // Caret height is the box height for a one-row item, or the font spacing otherwise, less
        // 11. Example: terminalY 20 and padding 40 give a line from y 26 to y 35.
        if (wrapLines)
        {
            j = padding - terminalY;
        }
        else
        {
            j = glyphRenderer.spacing;
        }
        j -= 10 + 1;
        int k = terminalY + 5 + 1;
        if (show)
        {
            cursorVisible = true;
            g.setColor(2833217);
        }
        else
        {
            // Hiding cancels the blink timer; the fixed colour value is used when no item is
            // attached.
            EventPump.cancel(idleTimer);
            cursorVisible = false;
            g.setColor(item != null ? item.backgroundColor : 16711386);
        }
        g.drawLine(x, k, x, k + j);
        host.flushFrame(rightEdge - textX);
        if (show && item != null)
        {
            // Showing restarts the 500 delay, so the caret stays solid for a full period after
            // each move or key.
            EventPump.scheduleExisting(idleTimer, this, 500);
        }
    }

    /**
     * Erases the current caret position area and re-draws the characters around it.
     * Called before any caret movement.
     */
    private final void eraseCaretArea()
    {
        EventPump.cancel(idleTimer);
        cursorVisible = false;
        int charIdx1;
        // charIdx1 becomes the display index of the character before the caret, or -1 when the
        // caret is before all text.
        if (caretPos < 0)
        {
            charIdx1 = -1;
        }
        else if (displayOrder == null)
        {
            charIdx1 = caretPos;
        }
        else
        {
            charIdx1 = caretPos;
            int i9 = host.leftToRight ? 2048 : 4096;
            // A caret character that carries the run flag is stepped back over, then any half-step
            // pendingMove is applied.
            if ((charWidths[displayOrder[charIdx1]] & i9) != 0)
            {
                charIdx1--;
            }
            charIdx1 += pendingMove;
        }
        int charIdx2;
        int caretX;
        // Left to right, the second neighbour is the next index. Right to left, the post-increment
        // gives the old index to charIdx2 and the higher index to charIdx1, because higher indexes
        // are drawn further left.
        if (host.leftToRight)
        {
            charIdx2 = charIdx1 + 1;
            caretX = textX + 3 + caretOffset;
        }
        else
        {
            charIdx2 = charIdx1++;
            caretX = rightEdge - 3 - caretOffset;
        }
        char c1 = '\0';
        char c2 = '\0';
        // Indexes outside 0 to visibleEnd give no character, which widens the erase to the box
        // edge on that side.
        if (charIdx1 >= 0 && charIdx1 < visibleEnd)
        {
            if (displayOrder != null)
            {
                charIdx1 = displayOrder[charIdx1];
            }
            c1 = chars[charIdx1];
        }
        if (charIdx2 >= 0 && charIdx2 < visibleEnd)
        {
            if (displayOrder != null)
            {
                charIdx2 = displayOrder[charIdx2];
            }
            c2 = chars[charIdx2];
        }
        int leftX = caretX;
        int rightX = caretX;
        int eraseLeft;

        // Determine how many pixels left/right of caret to repaint
        if (c1 == 0)
        {
            eraseLeft = textX + 1;
        }
        else if ((eraseLeft = leftX - (charWidths[charIdx1] & 255)) < textX)
        {
            eraseLeft = textX;
            c1 = '\0';
        }
        int eraseRight;
        if (c2 == 0)
        {
            eraseRight = rightEdge - 1;
        }
        else if ((eraseRight = rightX + (charWidths[charIdx2] & 255)) > rightEdge)
        {
            eraseRight = rightEdge;
            c2 = '\0';
        }
        Graphics g;
        (g = host.canvasGraphics).setColor(item != null ? item.backgroundColor : 16711386);
        // Clears both neighbours and the caret line between them, then redraws the neighbours
        // whole, so only the caret disappears.
        g.fillRect(eraseLeft, terminalY, eraseRight - eraseLeft, padding - terminalY - 1);
        g.setColor(2833217);
        if (c1 != 0)
        {
            glyphRenderer.drawChar(c1, g, eraseLeft, terminalY, 0);
        }
        if (c2 != 0)
        {
            glyphRenderer.drawChar(c2, g, caretX, terminalY, 0);
        }
    }

    /**
     * Returns key unchanged while initialized, except 65536 and 196608,
     * which give 0. Returns 0 before initialization.
     */
    final int mapKey(int key)
    {
        int n = 0;
        if (initialized)
        {
            switch (key)
            {
                case 65536:
                case 196608:
                    break;
                case 131072:
                case 262144:
                    n = key;
                    break;
                default:
                    n = key;
                    break;
            }
        }
        return n;
    }

    /**
     * Removes the character before the cursor (backspace).
     * Returns true if the removed character was not the first in the buffer.
     */
    final boolean deleteChar(int param1)
    {
        // Release any pending multi-tap character first
        handleKeyRelease(0);
        if (textLength <= 0)
        {
            return false;
        }
        modified = true;
        // Hides the caret and stops its blink before the buffer changes.
        drawCaret(false);

        // Find the buffer index of the character to remove
        if (caretPos < 0)
        {
            // A caret before all text deletes the first character. Otherwise the character the
            // caret follows is deleted, or the one before it when a half step back is pending.
            insertPos = 0;
        }
        else
        {
            insertPos = displayOrder == null ? caretPos : displayOrder[caretPos];
            if (pendingMove < 0 && insertPos > 0)
            {
                insertPos--;
            }
        }
        pendingMove = 0;
        // The width and flags are kept in s, both for the offset update now and for the caret step
        // after relayout.
        short s = charWidths[insertPos];
        caretOffset -= s & 255;
        maskPadding -= s & 255;

        // Compact the buffer by shifting characters down
        for (int i = insertPos; i < textLength; i++)
        {
            // The last copy pulls the sentinel down.
            chars[i] = chars[i + 1];
            charWidths[i] = charWidths[i + 1];
        }
        visibleEnd--;
        textLength--;
        charWidths[textLength] = 0;
        chars[textLength] = '\0';
        // Only the sentinel entry of displayOrder is written here; layoutLines, which always runs
        // below when a display order exists, rebuilds the rest.
        if (displayOrder != null)
        {
            displayOrder[textLength] = (short)textLength;
        }
        boolean flag = true;

        // Adjust scroll offset to maintain view continuity
        if (scrollOffset > 0)
        {
            // If the window now has room for another 'X'-wide glyph, one more character scrolls in
            // from the left. A deleted character before the window pulls the start back to it.
            int k = (rightEdge - textX - 6) - glyphRenderer.getCharWidth('X') - 1;
            if (maskPadding < k)
            {
                scrollOffset--;
            }
            if (insertPos < scrollOffset)
            {
                scrollOffset = insertPos;
            }
        }
        else if (displayOrder == null && insertPos == textLength)
        {
            // Deleting the last character - reset caret to new end
            caretPos = textLength - 1;
            // Deleting the last character in buffer order skips the relayout, and only the tail
            // past the caret is erased below.
            flag = false;
        }
        if (flag)
        {
            if (displayOrder == null)
            {
                fitLine(false);
            }
            else
            {
                layoutLines(false, -1);
            }
            int j10;
            // Deleting a character that lacks the run flag moves the caret back one place.
            if (((j10 = host.leftToRight ? 2048 : 4096) & s) == 0)
            {
                caretPos--;
            }
            // The caret is then kept inside the visible range, or set to -1 when the text is now
            // empty.
            if (textLength <= 0)
            {
                caretPos = -1;
            }
            else if (caretPos < scrollOffset)
            {
                caretPos = scrollOffset;
            }
            else if (caretPos >= visibleEnd)
            {
                caretPos = visibleEnd - 1;
            }
            paint(null);
        }
        else
        {
            // Erase from the caret to the right edge and redraw the border above it
            Graphics g = host.canvasGraphics;
            // The erase starts at the caret's x, which caretOffset has already reduced by the
            // deleted width, and runs to rightEdge.
            int j = (textX + 3) + caretOffset;
            int l = terminalY;
            g.setColor(9211791);
            g.drawLine(j - 1, l - 2, rightEdge + 1, l - 2);
            g.drawLine(j - 1, l - 3, rightEdge + 1, l - 3);
            g.setColor(14608105);
            g.drawLine(j - 1, l - 1, rightEdge + 1, l - 1);
            g.setColor(item != null ? item.backgroundColor : 16711386);
            g.fillRect(j, terminalY, rightEdge - j, padding - terminalY - 1);
        }
        refreshState();
        drawCaret(true);
        // Returns true when a character other than the first was removed.
        return insertPos > 0;
    }

    /**
     * Toggles cursor blink state and redraws the caret.
     * Called by the blink timer; resets its delay to 500.
     */
    public final boolean validate(int param1)
    {
        // Timer ticks before attach draw nothing and return false.
        if (initialized == false)
        {
            return false;
        }
        Graphics g;
        (g = host.canvasGraphics).setColor(cursorVisible ? 2833217 : (item != null ? item.backgroundColor : 16711386));
        int j;
        if (wrapLines)
        {
            j = padding - terminalY;
        }
        else
        {
            j = glyphRenderer.spacing;
        }
        j -= 10 + 1;
        int slope = terminalY + 5 + 1;
        int x = host.leftToRight ? textX + 3 + caretOffset : rightEdge - 3 - caretOffset;
        x--;
        // The marker starts facing 1 in right-to-left mode with caseState below 11, testing flag
        // 4096, and otherwise 0 with 2048; it flips when the caret's character carries that flag.
        // The line also grows 5 pixels upward to carry it.
        if (displayOrder != null)
        {
            // Draw a small direction marker at the top of the caret
            slope -= 5;
            j += 5;
            int slopeDirection;
            int i14;
            if (!host.leftToRight && caseState < 11)
            {
                slopeDirection = 1;
                i14 = 4096;
            }
            else
            {
                slopeDirection = 0;
                i14 = 2048;
            }
            if (caretPos >= 0 && (charWidths[displayOrder[caretPos]] & i14) != 0)
            {
                slopeDirection = slopeDirection == 0 ? 1 : 0;
            }
            int xEnd = x;
            int yEnd = slope + 5;
            int xStep = slopeDirection != 0 ? -1 : 1;
            int xCurr = xEnd + xStep;
            // Three columns at 2, 3 and 4 pixels from x, 6, 4 and 2 pixels tall, form a triangle
            // pointing away from the caret line; xStep -1 mirrors it to the left.
            for (int yCurr = slope; yEnd >= yCurr; yEnd--)
            {
                xCurr += xStep;
                g.drawLine(xCurr, yCurr++, xCurr, yEnd);
            }
        }
        g.drawLine(x, slope, x, slope + j);
        cursorVisible = !cursorVisible;
        host.flushFrame(rightEdge - textX);
        // Resets idleTimer.count to 500, the same delay used when scheduling it.
        idleTimer.count = 500;
        return true;
    }
}
