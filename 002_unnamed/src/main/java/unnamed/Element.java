/*
 * Represents one list row: an optional image beside wrapped text, with its own colors, padding,
 * alignment and a word of bit flags. Each text setter stores the characters, copies them into a
 * TextLayout and calls layout. layout wraps the text to the width left after padding and images,
 * and derives the height; paint then draws the background, image, text lines and two border lines
 * from those results. Parser callbacks (start, setAttribute, onResult, onEvent) fill fields from
 * tag attributes and text. addChild and setWidth build and resize a child tree. Right-to-left
 * mode, read from ServerConfig, mirrors alignment and image side in every setter.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * GUI element with an optional image and text, with layout and rendering support.
 * Elements form a tree through parent/child links and are configured from
 * parsed tag attributes.
 * Uses bitflags for state such as hidden, disabled and image placement.
 * Layout is calculated via layout() and rendering is done via paint().
 */
public class Element implements XmlHandler {

    public String defaultValue;
    public boolean isSaved;
    /**
     * Deep-copied by copyTo through location.copy(), so copies do not share it; onResult creates
     * it as a Place when a "location" tag arrives.
     */
    public AbstractPlace location;
    public short index;
    public byte verticalPadding;
    public short zOrder;
    public byte spaceBefore;  // Horizontal padding (pixels)
    public byte spaceBefore2;  // Additional space before (pixels)
    public short width;  // Element width
    /**
     * Holds -2 for right, -1 for center and 0 for left, stored after the right-to-left swap has
     * been applied, so paint uses it directly.
     */
    protected byte alignment;
    public Element nextSibling;  // Next sibling in tree
    public Element firstChild;
    public boolean template;
    public byte spaceAfter;  // Space after element (pixels)
    public short height;  // Element height

    public byte margin;

    // Rendering
    public int normalLineColor;
    public Image image;
    public int focusLineColor;
    public int focusBackgroundColor;
    public int focusTextColor;
    boolean dirty;
    public boolean visible = true;  // Element visible
    public Element parent;  // Parent element
    public String elementId;
    public String templateKey;
    public String templateKeyText_;

    /**
     * Bit 0x2 draws the image on the right, 0x200 switches to ServerConfig.mediumBoldFont, and 0x800 draws
     * the image centered. setAttribute sets 0x1 for isvisible=false and 0x40 for isdisabled=true;
     * the other bits are reached through setFlag and hasFlag.
     */
    protected int flags;  // State flags
    protected short scrollOffset;
    protected byte imageGap;  // Gap between image and text (pixels)
    protected byte minRows;  // Minimum number of text lines
    protected byte rowCount;
    protected int backgroundColor;
    protected int textColor;
    protected TextFont font;
    protected ChoiceList owner;  // Owning list
    public TextLayout textLayout;
    public ActionMessage action;
    /**
     * Raw characters of the current text, or null; getText builds a String from this, while
     * textLayout keeps its own copy for wrapping.
     */
    private char[] text;
    /**
     * Every text setter keeps this equal to the first character, or '\0' when the text is null or
     * empty.
     */
    private char firstChar;
    /**
     * Strings for the two toggle states; index 0 is the first state and index 1 the second, and
     * setToggled picks one.
     */
    protected String[] textLines;
    Element previousSibling;
    boolean attached;  // true while the element is in a list
    public Element selectedChild;  // of a radio group: the option selected last
    Element nextItem;

    /**
     * Kind 0 is never painted. layout turns any kind other than 2, 3, 17, 19-24 or 26 into 0 when
     * there is no image and no text, and into 1 otherwise.
     */
    public byte kind;  // Element type

    short top;
    short bottom;
    short clipTop;
    /**
     * Acts as a height floor only for the kinds in layout's first switch group.
     */
    short minHeight;  // Minimum height

    /**
     * Tail of the child list, so addChild appends without walking the siblings; copyTo clears it
     * together with the other tree links.
     */
    Element lastChild;  // Last child for tree building
    public Element container;  // Container for nested elements
    public Object userData;
    public byte type;  // row type of a list that mixes entry rows: 0 a plain entry, 1 a group
    protected String[] templateTexts;
    /**
     * Images for the two toggle states; layout reserves the taller height and the wider width of
     * the pair, so switching state does not change the row size.
     */
    protected Image[] lineImages;
    protected byte selection;
    protected boolean visibleLine;  // true shows the first toggle state, false the second
    protected boolean enabled;  // Element is enabled/focusable

    /**
     * Default constructor.
     * Sets up default styling: black background, focus colors, main road text color.
     */
    public Element() {
        nextItem = null;
        previousSibling = null;
        kind = 0;
        dirty = false;
        flags = 0;

        // Default styling
        imageGap = 3;
        spaceBefore = 3;
        verticalPadding = 3;
        spaceBefore2 = 0;
        spaceAfter = 0;
        margin = 3;
        rowCount = 0;
        minRows = 0;
        // This exact value means "no background": paint fills the row only when focused or when
        // backgroundColor differs from it.
        backgroundColor = 0xFF000000;  // Black background
        focusBackgroundColor = Settings.colorBuilding;    // Focused item background
        focusTextColor = Settings.colorAccent; // Focused text
        textColor = Settings.colorMainRoad;       // Main road text color
        font = ServerConfig.largeBoldFont;
        normalLineColor = 0x8F9697;
        focusLineColor = 0x8F9697;

        zOrder = -1;
        index = 0;
        height = 4;
        minHeight = 0;
        // In right-to-left mode the default is right alignment, and flag 2 puts the image on the
        // right as well.
        if (!ServerConfig.rightToLeft) {
            alignment = 0;
        } else {
            alignment = -2;
            flags |= 2;
        }
        scrollOffset = 0;
        width = 0;
        firstChar = '\0';
        textLayout = new TextLayout();

        template = false;
        lastChild = null;
        nextSibling = null;
        firstChild = null;
        parent = null;
        defaultValue = null;
        container = null;

        textLines = new String[2];
        textLines[1] = "";
        textLines[0] = "";
        templateTexts = new String[2];
        lineImages = new Image[2];

        visibleLine = true;
        enabled = true;
        selection = -1;  // No selection initially
        isSaved = false;
    }

    /**
     * Create element with specified owner and Z-order.
     *
     * @param owner Owning ChoiceList
     * @param zOrder Z-order value
     */
    public Element(ChoiceList owner, int zOrder) {
        this();  // Call default constructor
        this.owner = owner;
        this.zOrder = (short) zOrder;

        // Set width from viewport
        this.width = (short) owner.getViewportWidth(false);
    }

    /**
     * Copy this element (creates new instance with same properties).
     *
     * @return Copy of this element
     */
    public Element copy() {
        Element copy = new Element();
        copyTo(copy);
        return copy;
    }

    /**
     * Copy all properties from this element to target.
     *
     * @param target Element to copy properties to
     */
    public void copyTo(Element target) {

        target.index = index;
        target.spaceBefore = spaceBefore;
        // Tree links are cleared below rather than shared, so the copy starts detached from any
        // parent or siblings.
        target.verticalPadding = verticalPadding;
        target.spaceBefore2 = spaceBefore2;
        target.spaceAfter = spaceAfter;
        target.margin = margin;
        target.flags = flags;
        target.scrollOffset = scrollOffset;
        target.width = width;
        target.height = height;
        target.backgroundColor = backgroundColor;
        target.textColor = textColor;
        target.font = font;
        target.kind = kind;
        target.imageGap = imageGap;
        target.minRows = minRows;
        target.rowCount = rowCount;
        target.alignment = alignment;
        target.owner = owner;
        target.image = image;
        target.isSaved = isSaved;
        target.top = top;
        target.bottom = bottom;
        target.minHeight = minHeight;
        target.firstChar = firstChar;
        target.elementId = elementId;

        // Copy action
        if (action == null) {
            target.action = null;
        } else {
            // The action is copied field by field, so the copy gets its own ActionMessage object
            // and edits to one do not reach the other.
            ActionMessage newAction = new ActionMessage();
            newAction.parameter = action.parameter;
            newAction.message = action.message;
            newAction.type = action.type;
            target.action = newAction;
        }

        if (location == null) {
            target.location = null;
        } else {
            target.location = location.copy();
        }
        target.normalLineColor = normalLineColor;
        target.focusLineColor = focusLineColor;
        target.focusBackgroundColor = focusBackgroundColor;
        target.focusTextColor = focusTextColor;
        // This call runs layout(true) on the target, so it comes after the size, font, image,
        // flags and padding fields have been copied.
        target.setTextChars(text, rowCount, alignment);
        target.alignment = alignment;
        target.container = container;
        target.defaultValue = defaultValue;

        // Tree structure references are not copied
        target.nextSibling = null;
        target.firstChild = null;
        target.lastChild = null;

        // Copy text lines
        if (textLines != null) {
            // The arrays are new, but the Strings and Images in them are shared with the source.
            target.textLines = new String[textLines.length];
            for (int i = 0; i < textLines.length; i++) {
                target.textLines[i] = textLines[i];
            }
        }

        // Copy template texts
        if (templateTexts != null) {
            target.templateTexts = new String[templateTexts.length];
            for (int i = 0; i < templateTexts.length; i++) {
                target.templateTexts[i] = templateTexts[i];
            }
        }

        // Copy line images
        if (lineImages != null) {
            target.lineImages = new Image[lineImages.length];
            for (int i = 0; i < lineImages.length; i++) {
                target.lineImages[i] = lineImages[i];
            }
        }
        target.layout(true);

        target.visibleLine = visibleLine;
        target.enabled = enabled;
    }

    /**
     * Create text element with image, text and maximum line count.
     *
     * @param owner Owning ChoiceList
     * @param zOrder Z-order value
     * @param image Image to display (can be null)
     * @param text Text content
     * @param lineCount Maximum line count (ignored unless positive)
     */
    public Element(ChoiceList owner, int zOrder, Image image, String text, int lineCount) {
        this();  // Call default constructor
        this.owner = owner;
        this.zOrder = (short) zOrder;

        // Set width from viewport
        this.width = (short) owner.getViewportWidth(false);

        // Set image
        this.image = image;

        // Set line count
        if (lineCount > 0) {
            this.rowCount = (byte) lineCount;
        }

        // Set text
        char[] textChars;
        if (text == null) {
            textChars = null;
        } else {
            textChars = text.toCharArray();
        }
        setText(textChars);
    }

    /**
     * Calculate element layout (measure text/image heights).
     *
     * @param forceRecalc If true, re-wrap the text; otherwise reuse the current line count
     */
    public final void layout(boolean forceRecalc) {
        // Select font
        TextFont displayFont = (flags & 0x200) != 0 ? ServerConfig.mediumBoldFont : font;

        // Measure image height
        if (image != null) {
            // Height starts from the image and then grows to fit the text and padding; with no
            // image it starts at 0.
            height = (short) image.getHeight();
        } else {
            height = 0;
        }

        // Measure toggle images
        if (lineImages[0] != null || lineImages[1] != null) {
            int img0H = 0;
            int img1H = 0;

            if (lineImages[0] == null) {
                img0H = 0;
            } else {
                img0H = lineImages[0].getHeight();
            }

            if (lineImages[1] == null) {
                img1H = 0;
            } else {
                img1H = lineImages[1].getHeight();
            }

            int maxImgH;
            if (img0H > img1H) {
                maxImgH = img0H;
            } else {
                maxImgH = img1H;
            }

            if (maxImgH > height) {
                height = (short) maxImgH;
            }
        }

        // Measure text
        int lineCount = rowCount;
        if (textLayout.hasText()) {
            // Calculate available width
            int textWidth = width - (spaceBefore << 1);

            // When toggle images exist, the wider of them is reserved instead of the main image,
            // even when image is set.
            if (lineImages[0] == null && lineImages[1] == null) {
                if (image != null) {
                    textWidth -= image.getWidth() + imageGap;
                }
            } else {
                int img0W;
                if (lineImages[0] == null) {
                    img0W = 0;
                } else {
                    img0W = lineImages[0].getWidth();
                }

                int img1W;
                if (lineImages[1] == null) {
                    img1W = 0;
                } else {
                    img1W = lineImages[1].getWidth();
                }

                int maxImgW = img0W > img1W ? img0W : img1W;
                textWidth -= maxImgW + imageGap;
            }

            // Default to 3 lines
            int maxLines = lineCount > 0 ? lineCount : 3;

            if (kind > 1) {
                textWidth -= 3;
            }

            // Without forceRecalc the previous wrapping is reused and only the height is rebuilt;
            // callers that changed the text or the width must pass true.
            if (forceRecalc) {
                textLayout.setCharsCopy(text, true);
                lineCount = UiUtils.layoutBuffer(textLayout, displayFont, maxLines, textWidth);
            } else {
                lineCount = textLayout.count;
            }
        }

        // Apply minimum line count
        if (minRows > lineCount) {
            lineCount = minRows;
        }

        // Calculate element height based on lines
        if (lineCount > 0) {
            // For example, 2 lines with a spacing of 12 give 26, which replaces a 20-pixel image
            // height; the padding below then adds 2×3 for a total of 32.
            int lineHeight = lineCount * displayFont.spacing + 2;
            if (lineHeight > height) {
                height = (short) lineHeight;
            }
        }

        // Add padding
        height = (short) (height + (verticalPadding << 1));

        // Adjust by element kind
        switch (kind) {
            case 2:
            case 17:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 26:
                // These kinds get one extra pixel and are raised to minHeight when they fall at or
                // below it. Otherwise the owner's layout is marked invalid so the list re-measures
                // its rows.
                height++;
                if (height <= minHeight) {
                    height = minHeight;
                    return;
                }
                if (owner != null) {
                    owner.layoutValid = false;
                    owner.layoutDone = false;
                    return;
                }
                break;

            case 3:
                // Kind 3 keeps the computed height and its kind unchanged.
                return;

            default:
                // Elements without image and text are hidden
                if (image == null && textLayout.count <= 0) {
                    // An element with neither image nor wrapped text collapses to a 4-pixel kind-0
                    // row that paint skips.
                    kind = 0;
                    height = 4;
                    return;
                }
                kind = 1;
                break;
        }
    }

    /**
     * Set maximum number of display lines.
     *
     * @param lineCount Maximum lines to display
     */
    public final void setRowCount(byte lineCount) {
        // This only stores the value; nothing is re-wrapped until layout(true) runs.
        rowCount = lineCount;
    }

    /**
     * Set text from char array and relayout.
     *
     * @param chars Text characters
     */
    private void setText(char[] chars) {
        // This private overload always re-wraps through layout(true); the public setText(String)
        // goes through setTextAndRelayout instead.
        if (chars == null || chars.length == 0) {
            firstChar = '\0';
        } else {
            firstChar = chars[0];
        }

        text = chars;
        textLayout.setCharsCopy(text, true);
        layout(true);
    }

    /**
     * Set image and text from string table index.
     *
     * @param img Image to display
     * @param textIdx Text string table index (-1 for no text)
     * @param lineCount Ignored
     */
    public final void setImageAndTextIndex(Image img, int textIdx, int lineCount) {
        image = img;

        // Get text from string table
        char[] textChars;
        if (textIdx < 0) {
            textChars = null;
        } else {
            // A negative index means no text, which clears the text and collapses the row on the
            // next layout.
            textChars = StringTable.decodeString(textIdx);
        }

        setText(textChars);
    }

    /**
     * Set image and text from String.
     *
     * @param img Image to display
     * @param str Text string
     * @param lineCount Maximum line count (0 for default)
     */
    public final void setImageAndText(Image img, String str, int lineCount) {
        image = img;

        // Set line count
        if (lineCount > 0) {
            // A non-positive lineCount keeps the current rowCount rather than clearing it.
            rowCount = (byte) lineCount;
        }

        // Convert string to chars
        char[] textChars;
        if (str == null) {
            textChars = null;
        } else {
            textChars = str.toCharArray();
        }

        setText(textChars);
    }

    /**
     * Set text from string table index.
     *
     * @param textIdx String table index
     * @param lineCount Maximum line count
     * @param align Text alignment (-2=right, -1=center, 0=left)
     */
    public final void setTextIndex(int textIdx, int lineCount, int align) {
        // Get text from string table
        char[] textChars;
        if (textIdx < 0) {
            textChars = null;
        } else {
            textChars = StringTable.decodeString(textIdx);
        }

        setTextChars(textChars, lineCount, align);
    }

    /**
     * Set text from char array.
     *
     * @param chars Text characters
     * @param lineCount Maximum line count
     * @param align Text alignment (-2=right, -1=center, 0=left)
     */
    public final void setTextChars(char[] chars, int lineCount, int align) {
        // RTL handling
        if (ServerConfig.rightToLeft) {
            if (align == 0) {
                align = -2;  // Left -> Right for RTL
            } else if (align == -2) {
                align = 0;   // Right -> Left for RTL
            }
        }

        alignment = (byte) align;

        // Set line count
        if (lineCount > 0) {
            rowCount = (byte) lineCount;
        }

        // Set first char and text
        firstChar = (chars == null || chars.length == 0) ? '\0' : chars[0];
        text = chars;
        textLayout.setCharsCopy(text, true);

        // Calculate layout
        layout(true);
    }

    /**
     * Set text with line count and alignment; an empty string clears the text.
     *
     * @param str Text string
     * @param lineCount Maximum line count
     * @param align Text alignment
     */
    public final void setTextWithLines(String str, int lineCount, int align) {
        // Convert string to char array
        char[] textChars;
        // An empty string is turned into null, so it clears the text and sets firstChar to '\0'.
        if (str == null || str.length() == 0) {
            textChars = null;
        } else {
            textChars = str.toCharArray();
        }

        setTextChars(textChars, lineCount, align);
    }

    /**
     * Set text content.
     *
     * @param text Text string to set
     */
    public void setText(String text) {
        setTextAndRelayout(text, true);
    }

    /**
     * Set text and optionally relayout.
     *
     * @param text Text to set
     * @param forceRelayout If true, recalculate layout
     */
    private void setTextAndRelayout(String text, boolean forceRelayout) {
        // setString is used for non-empty text. Empty or null text clears the layout with
        // setCharsCopy(null, false), so hasFlag(13) then reports no text.
        if (text != null && text.length() > 0) {
            firstChar = text.charAt(0);
            textLayout.setString(text);
            this.text = text.toCharArray();
        } else {
            firstChar = '\0';
            textLayout.setCharsCopy(null, false);
            this.text = null;
        }

        // Passing false leaves height and line count stale until layout is called; onEvent uses
        // that path while parsing.
        if (forceRelayout) {
            layout(true);
        }
    }

    /**
     * Sets the value the element shows; a plain element shows it as its text, input items also
     * keep it as their entered value.
     *
     * @param value Value to show, null for none
     */
    public void setValue(String value) {
        setText(value);
    }

    /**
     * Get text content as string.
     *
     * @return Text string, or null if no text
     */
    public final String getText() {
        if (text == null) {
            return null;
        }
        // A new String is built on each call, so changing it does not affect the element.
        return new String(text);
    }

    /**
     * Set image and whether it is drawn on the left or right of the text.
     *
     * @param image Image to display
     * @param onLeft If true, draw the image on the left (swapped for RTL)
     */
    public final void setImageMirrored(Image image, boolean onLeft) {
        this.image = image;

        // Handle RTL
        if (ServerConfig.rightToLeft) {
            // In right-to-left mode the side is reversed, so "left" means the reading start.
            onLeft = !onLeft;
        }

        // Flag 2 places the image on the right
        if (onLeft) {
            flags &= ~2;
        } else {
            flags |= 2;
        }

        // layout(false) keeps the current line count even though the image size may have changed
        // the available text width; only the height is recomputed.
        layout(false);
    }

    /**
     * Set image.
     *
     * @param image Image to set
     */
    public final void setImage(Image image) {
        // Unlike the text setters, this does not run layout, so the height may not match the new
        // image until layout is called.
        this.image = image;
    }

    /**
     * Get image.
     *
     * @return Current image, or null if none
     */
    public final Image getImage() {
        return image;
    }

    /**
     * Check if element has a specific flag or kind.
     *
     * @param flagType Flag or kind to check
     * @return true if flag is set
     */
    public final boolean hasFlag(int flagType) {
        boolean result = false;

        // Values 0-3 and 17-26 compare against kind, 12 and 13 test for an image and for wrapped
        // text, and the rest test bits of flags. Types 7, 11 and 16 have no case here and always
        // return false.
        switch (flagType) {
            // Kind-based checks
            case 0:
                result = (kind == 0);
                break;

            case 1:
                result = (kind == 1);
                break;

            case 2:
                result = (kind == 2);
                break;

            case 3:
                result = (kind == 3);
                break;

            case 4:
                result = (flags & 0x1) != 0;
                break;

            case 5:
                result = (flags & 0x2) != 0;
                break;

            case 6:
                result = (flags & 0x4) != 0;
                break;

            case 8:
                result = (flags & 0x10) != 0;
                break;

            case 9:
                result = (flags & 0x20) != 0;
                break;

            case 10:
                result = (flags & 0x40) != 0;
                break;

            case 12:
                result = image != null;
                break;

            case 13:
                result = textLayout.count > 0;
                break;

            case 15:
                result = (flags & 0x100) != 0;
                break;

            case 17:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 26:
                result = (kind == flagType);
                break;

            case 25:
                result = (flags & 0x400) != 0;
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * Get maximum number of display lines.
     *
     * @param contentType Ignored
     * @return Maximum line count
     */
    public final int getMaxLines(int contentType) {
        return rowCount;
    }

    /**
     * Set or clear a specific flag, or set the kind.
     *
     * @param flagType Flag or kind to set
     * @param value If true, set the flag; if false, clear the flag
     */
    public final void setFlag(int flagType, boolean value) {
        int flagBit = 0;

        switch (flagType) {
            // Kind values set the kind directly
            case 0:
            case 1:
            case 2:
            case 3:
            case 17:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 26:
                // Kind codes replace kind and return without touching flags; a kind set here is
                // still changed by layout unless it is 3 or in layout's first case group.
                kind = (byte) flagType;
                return;

            case 4:
                flagBit = 0x0001;
                break;

            case 5:
                if (ServerConfig.rightToLeft) {
                    // In right-to-left mode the meaning of the image-on-right bit is reversed, as
                    // in setImageMirrored.
                    value = !value;
                }
                flagBit = 0x0002;
                break;

            case 6:
                flagBit = 0x0004;
                break;

            case 7:
                flagBit = 0x0008;
                break;

            case 8:
                flagBit = 0x0010;
                break;

            case 9:
                flagBit = 0x0020;
                break;

            case 10:
                flagBit = 0x0040;
                break;

            case 11:
                flagBit = 0x0080;
                break;

            case 15:
                flagBit = 0x0100;
                break;

            case 16:
                flagBit = 0x0200;
                break;

            case 25:
                flagBit = 0x0400;
                break;

            default:
                // For unknown types flagBit stays 0, so the OR below leaves flags unchanged.
                value = true;
                break;
        }

        if (value) {
            flags |= flagBit;
        } else {
            flags &= ~flagBit;
        }
    }

    /**
     * Get element height including optional spacing.
     *
     * @param includeSpacing If true, add spaceBefore2
     * @return Size in pixels
     */
    public final int getHeight(boolean includeSpacing) {
        // For example, height 32 with spaceBefore2 6 gives 38 when spacing is included.
        int size = height;

        if (includeSpacing) {
            size += spaceBefore2;
        }

        return size;
    }

    /**
     * Set element width and recalculate layout.
     *
     * @param width New width in pixels
     * @param forceRecalc If true, force layout recalculation
     */
    public void setWidth(int width, boolean forceRecalc) {
        this.width = (short) width;
        // The parent is laid out before its children, and every child gets the same width;
        // siblings are walked through nextSibling.
        layout(forceRecalc);

        // Propagate to children
        for (Element child = firstChild; child != null; child = child.nextSibling) {
            child.setWidth(width, forceRecalc);
        }
    }

    /**
     * Paint this element to the graphics context.
     * Handles background, image, text, and border rendering.
     *
     * @param g Graphics context to draw on
     * @param clipHeight Height of the painted area
     * @param isFocused Whether this element has focus
     */
    protected void paint(Graphics g, int clipHeight, boolean isFocused) {
        // Don't paint if unused
        if (kind == 0) {
            return;
        }

        // Paint background
        if (isFocused) {
            g.setColor(focusBackgroundColor);
            // The fill starts 2 pixels down and is 3 pixels shorter than clipHeight, leaving the
            // border rows uncovered.
            g.fillRect(0, 2, width, clipHeight - 3);
        } else if (backgroundColor != 0xFF000000) {
            // Only paint if background color is set (not default black)
            g.setColor(backgroundColor);
            g.fillRect(0, 2, width, clipHeight - 3);
        }

        // Select font
        TextFont displayFont;
        if ((flags & 0x200) != 0) {
            displayFont = ServerConfig.mediumBoldFont;
        } else {
            displayFont = font;
        }

        int lineHeight = displayFont.spacing;
        int textStartX = spaceBefore;
        int textEndX = width - spaceBefore;

        // Calculate vertical center
        int totalTextHeight = lineHeight * textLayout.count;
        // The text block is centered vertically. For example, clipHeight 32 with two 12-pixel
        // lines gives (33 - 24) >> 1 = 4.
        int textStartY = (clipHeight + 1 - totalTextHeight) >> 1;

        // Paint image if present
        if (image != null) {
            int imageHeight = image.getHeight();
            int imageY;

            // Calculate image Y position
            if (imageHeight >= clipHeight - (verticalPadding << 1)) {
                // Image too tall, position at start
                imageY = verticalPadding;
            } else {
                // Center image with text
                int centeredY = textStartY + (lineHeight - imageHeight + 1) / 2;
                if (centeredY < verticalPadding) {
                    imageY = verticalPadding;
                } else {
                    imageY = centeredY;
                }
            }

            // A centered image is anchored at the middle of the element's own height, not
            // clipHeight, and it does not move the text start or end.
            if ((flags & 0x800) != 0) {
                // Draw image centered
                g.drawImage(image, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            } else if ((flags & 2) == 0) {
                // Draw image on left, shift text right
                g.drawImage(image, textStartX, imageY, 0);
                // Text starts after the image and its gap, so a 16-pixel image with gap 3 and
                // spaceBefore 3 moves it to x = 22.
                textStartX = image.getWidth() + imageGap + textStartX;
            } else {
                // Draw image on right, shift text left
                int xPos = textEndX - image.getWidth();
                g.drawImage(image, xPos, imageY, 0);
                textEndX = xPos - imageGap;
            }
        }

        // Paint text if present
        if (textLayout.rewind()) {
            // Set text color
            if (isFocused) {
                g.setColor(focusTextColor);
            } else {
                g.setColor(textColor);
            }

            // Configure text alignment
            int anchor;
            int textX;

            switch (alignment) {
                case -2: // Right-aligned
                    textX = textEndX;
                    anchor = Graphics.TOP | Graphics.RIGHT;
                    break;

                case -1: // Center-aligned
                    textX = (textStartX + textEndX) / 2;
                    anchor = Graphics.TOP | Graphics.HCENTER;
                    break;

                default: // Left-aligned (case 0)
                    textX = textStartX;
                    anchor = Graphics.TOP | Graphics.LEFT;
                    break;
            }

            // Draw text lines
            int lineY = textStartY;
            // paintNextLine returns a negative value after the last wrapped line, which ends the
            // loop.
            while (textLayout.paintNextLine(g, displayFont, textX, lineY, anchor) >= 0) {
                lineY += lineHeight;
            }
        }

        // Get clipping information
        int clipY = g.getClipY();
        int clipEndY = clipY + g.getClipHeight() - 1;
        if (clipEndY > clipHeight) {
            clipEndY = clipHeight;
        }
        if (clipY < 0) {
            clipY = 0;
        }

        // Paint border lines
        int lineEndX = width - 1;

        g.setColor(isFocused ? focusLineColor : normalLineColor);
        g.drawLine(0, clipY, lineEndX, clipY);
        g.drawLine(0, clipEndY, lineEndX, clipEndY);
    }

    /**
     * Set text alignment.
     *
     * @param align Alignment: 0=left, -1=center, -2=right (swapped for RTL)
     */
    public final void setAlignment(int align) {
        if (ServerConfig.rightToLeft) {
            if (align == 0) {
                align = -2;  // Left -> Right for RTL
            } else if (align == -2) {
                align = 0;   // Right -> Left for RTL
            }
        }

        alignment = (byte) align;
    }

    /**
     * Apply attributes from hashtable.
     *
     * @param tag Tag name
     * @param attrs Attribute hashtable
     */
    public void applyAttributes(String tag, Hashtable attrs) {
        // Each attribute goes through the overridable setAttribute, so subclasses can handle their
        // own keys; Hashtable enumeration order is unspecified.
        Enumeration keys = attrs.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String value = (String) attrs.get(key);
            setAttribute(tag, key, value);
        }
    }

    /**
     * Set a single attribute.
     *
     * @param tag Tag name
     * @param key Attribute key
     * @param value Attribute value
     */
    public void setAttribute(String tag, String key, String value) {
        if (key.equals("id")) {
            elementId = value;
            return;
        }

        if (key.equals("maxnumberoflines")) {
            // Byte.parseByte throws NumberFormatException on non-numeric input. The value is
            // raised to minRows, and a result of 0 or below sets both counts to 1; for example "0"
            // gives minRows 1 and rowCount 1.
            rowCount = Byte.parseByte(value);
            if (rowCount < minRows) {
                rowCount = minRows;
            }
            if (rowCount <= 0) {
                minRows = 1;
                rowCount = 1;
            }
            return;
        }

        if (key.equals("minnumberoflines")) {
            // rowCount is raised to at least the new minimum. A minimum of 0 or below resets both
            // counts to 1, for example "-2" gives 1 and 1.
            minRows = Byte.parseByte(value);
            if (rowCount < minRows) {
                rowCount = minRows;
            }
            if (minRows <= 0) {
                minRows = 1;
                rowCount = 1;
            }
            return;
        }

        if (key.equals("isdisabled")) {
            if (value.equalsIgnoreCase("true")) {
                setFlag(10, true);
            }
            return;
        }

        if (key.equals("isvisible")) {
            // Only "false" hides the element; any other value leaves the current state, so a
            // hidden element is never shown again by this key.
            if (value.equalsIgnoreCase("false")) {
                setFlag(4, true);
                visible = false;
            }
            return;
        }

        if (key.equals("save")) {
            if (value.equalsIgnoreCase("true")) {
                isSaved = true;
            }
            return;
        }

        if (key.equals("bgcolor")) {
            // The value is read as hexadecimal without a prefix, for example "336699".
            backgroundColor = Integer.parseInt(value, 16);
            return;
        }

        if (key.equals("spaceafter")) {
            // Each occurrence adds 150% of the value to the current spacing, so "4" adds 6; the
            // sum is narrowed to a byte.
            spaceAfter = (byte) (spaceAfter + (Byte.parseByte(value) * 150 / 100));
            return;
        }

        if (key.equals("spacebefore")) {
            spaceBefore2 = (byte) (spaceBefore2 + (Byte.parseByte(value) * 150 / 100));
            return;
        }

        if (key.equals("istemplate")) {
            // The template flag is accepted only for kinds 1, 2 and 21, so the kind must already
            // be set when this attribute arrives.
            if (kind == 1 || kind == 2 || kind == 21) {
                template = value.equalsIgnoreCase("true");
            }
            return;
        }

        if (key.equals("default")) {
            // Only kinds 17 and 23 keep a default value; start resets it to null for every
            // element.
            if (kind == 17 || kind == 23) {
                defaultValue = value;
            }
        }
    }

    /**
     * Called when XML element is closed.
     *
     * @param tag Tag name
     */
    public void onMessage(String tag) {
        if (tag.equals("item") || tag.equals("selectoption") || tag.equals("radioitem")) {
            XmlParser.record();
        }
    }

    /**
     * Called when done processing
     */
    public final void onDone() {
    }

    /**
     * Called when XML element starts.
     *
     * @param tag Tag name
     * @param attrs Attribute hashtable
     */
    public final void start(String tag, Hashtable attrs) {
        // The toggle state, selection and default are reset before attributes are applied, so an
        // element reused for a new tag starts clean.
        visibleLine = true;
        selection = -1;
        defaultValue = null;
        XmlParser.record(this);
        applyAttributes(tag, attrs);
    }

    /**
     * Handle nested XML elements.
     *
     * @param tag Tag name
     * @param attrs Attribute hashtable
     */
    public void onResult(String tag, Hashtable attrs) {
        if (tag.equals("action")) {
            // Set action for clickable kinds
            if (kind == 1 || kind == 2 ||
                    kind == 21 || kind == 19) {
                // Create action if needed
                if (action == null) {
                    action = new ActionMessage();
                }
                // Load action attributes
                action.loadAttributes(tag, attrs);
            }
            return;
        }

        if (tag.equals("location")) {
            // Create location if needed
            if (location == null) {
                location = new Place();
                ((Place) location).onSelected(tag);
            }
            return;
        }

        if (tag.equals("img") || tag.equals("toggleimg")) {
            // Handle image/toggleimg for specific kinds
            if (kind == 1 || kind == 2 || kind == 17 ||
                    kind == 21 || kind == 20) {
                Enumeration keys = attrs.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    String value = (String) attrs.get(key);

                    if (key.equals("alignment")) {
                        // Any value other than "right" puts the image on the left, including
                        // "center".
                        boolean left = !value.equalsIgnoreCase("right");
                        setImageMirrored(image, left);
                        if (value.equalsIgnoreCase("center")) {
                            // Centering applies only when no text has arrived yet and the kind is
                            // not 20; onEvent clears the bit when text comes later.
                            if (text == null && kind != 20) {
                                flags |= 0x800;
                            }
                        }
                    } else if (key.equals("templatekey")) {
                        templateKey = value;
                    }
                }
            }
            return;
        }

        if (tag.equals("text") || tag.equals("toggletext")) {
            // Handle text formatting
            int fontSize;
            Enumeration keys = attrs.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                String value = (String) attrs.get(key);

                if (key.equals("alignment")) {
                    int align = 0; // Left
                    if (value.equalsIgnoreCase("right")) {
                        align = -2; // Right
                    } else if (value.equalsIgnoreCase("center")) {
                        align = -1; // Center
                    }
                    setAlignment(align);

                } else if (key.equals("font")) {
                    fontSize = Byte.parseByte(value);
                    // Sizes outside 0..6 leave the current font unchanged.
                    switch (fontSize) {
                        case 0:
                            font = ServerConfig.smallFont;
                            break;
                        case 1:
                            font = ServerConfig.mediumFont;
                            break;
                        case 2:
                            font = ServerConfig.largeFont;
                            break;
                        case 3:
                            font = ServerConfig.smallBoldFont;
                            break;
                        case 4:
                            font = ServerConfig.mediumBoldFont;
                            break;
                        case 5:
                            font = ServerConfig.largeBoldFont;
                            break;
                        case 6:
                            font = ServerConfig.fallbackFont;
                            break;
                    }

                } else if (key.equals("color")) {
                    textColor = Integer.parseInt(value, 16);

                } else if (key.equals("templatekey")) {
                    templateKeyText_ = value;
                }
            }
        }
    }

    /**
     * Handle XML text events.
     *
     * @param tag Tag name
     * @param value Text value
     */
    public void onEvent(String tag, String value) {
        if (tag.equals("text")) {
            // For kinds 22 and 23 the text seeds both toggle states instead of the visible text;
            // setToggled shows it later.
            if (kind == 22 || kind == 23) {
                textLines[1] = value;
                textLines[0] = value;
                return;
            }

            // No relayout runs here, so the height stays stale until layout or setWidth is called
            // after parsing.
            setTextAndRelayout(value, false);

            if ((flags & 0x800) != 0) {
                flags &= ~0x800;  // Text present, image is no longer centered alone
            }
            return;
        }

        if (tag.equals("img")) {
            // Load image from cache
            image = DeckResources.getImage(value);
        }
    }

    /**
     * Toggle between the two states (for elements with alternate states).
     */
    public final void toggleLine() {
        setToggled(!visibleLine);
    }

    /**
     * Set toggle state (for elements with alternate states).
     * Switches between the first and second text/image.
     *
     * @param visible True for the first state, false for the second
     */
    public final void setToggled(boolean visible) {
        // Only kinds 20, 22, 23 and 24 switch state; for other kinds the call does nothing.
        if (20 == kind || 23 == kind || 22 == kind || 24 == kind || 24 == kind) {
            int lineIndex = visible ? 0 : 1;

            // The image is replaced even when the chosen slot is null, while the text is replaced
            // only when that slot's string is non-null.
            image = lineImages[lineIndex];
            if (textLines[lineIndex] != null) {
                setText(textLines[lineIndex]);
            }

            visibleLine = visible;
        }
    }

    /**
     * Add child element to tree structure.
     *
     * @param child Child element to add
     */
    public final void addChild(Element child) {
        // Set parent
        child.parent = this;

        // Link as first child if no children
        if (firstChild == null) {
            firstChild = child;
        } else {
            // Link after last child
            lastChild.nextSibling = child;
        }

        // Update last child pointer
        child.nextSibling = null;
        lastChild = child;
    }

    /**
     * Check if the first toggle state is shown.
     *
     * @return true if the first state is shown
     */
    public final boolean isVisibleLine() {
        return visibleLine;
    }

    /**
     * Check if element is focusable/enabled.
     *
     * @return true if element can receive focus
     */
    public final boolean isFocusable() {
        return enabled;
    }
}
