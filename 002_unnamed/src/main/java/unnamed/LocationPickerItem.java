/*
 * Builds and paints one form row that can carry a label drawn above it, an optional image and
 * wrapped option text, and turns parsed markup into its settings and child options. startElement
 * resets spacing through layoutItem, loads box images by kind and passes each attribute to
 * setAttribute. onResult adds selectoption, radioitem and toggleoption children and applies label
 * attributes, while onEvent stores label text, location texts and images, and toggle slots.
 * setLabelLayout splits the viewport into width and scrollOffset, which paint, paintOptions and
 * paintLabel read. select untoggles the container's previous toggle child before toggling this
 * one.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Form item with an optional label; also parses select options, radio items,
 * toggle options and location picker attributes.
 */
public class LocationPickerItem extends Element {
    // Fields
    public char[] labelChars;
    private short labelWidth;  // label width requested by setLabelLayout
    private byte labelAlign;  // left/center/right aligned label
    /**
     * Alignment of the label text: -2 right, -1 centre, anything else left; setLabelChars swaps
     * left and right on non-touch devices before storing it.
     */
    private byte textAlign;
    /**
     * Label colour, parsed from a hex label color attribute; paintLabel blends it toward the
     * screen background under flag 0x40 unless labelSet is true.
     */
    int textColor;
    /**
     * Font for the label unless flag 0x200 forces the medium bold font; the label font attribute
     * picks one of seven fonts.
     */
    private TextFont labelFont;
    /**
     * Set only by setLabelChecked and cleared by resetState; when true, paintLabel keeps the full
     * textColor even under flag 0x40.
     */
    private boolean labelSet;
    int horizontalPadding;
    int textOffset;  // y offset of the option text in its row
    int borderColor;  // the two frame colours, 0xFF000000 for none
    int shadowColor;
    private int toggleIndex = -1;  // toggleoption tags seen so far
    /**
     * Ids of the first and second toggleoption children, indexed by toggleIndex; later
     * toggleoption tags are counted but their ids are not stored.
     */
    private String[] toggleIds = new String[2];
    /**
     * Set together with visibleLine by the ischecked attribute of a kind 22 item.
     */
    public boolean checked;
    
    public int requiredFlags;  // Required location data (bit flags)
                              // bit 0 => if true, isaddresssearchrequired
                              // bit 2 => if true, iscurrentlocationrequired
                              // bit 3 => if true, isrecentrequired
                              // bit 4 => if true, isaddressbookrequired
                              // bit 5 => if true, isinboxrequired
                              // bit 6 => if true, iscontactsrequired
                              // bit 7 => iscitysearchonly
    
    public String gpsFixText;
    /**
     * The constructor loads default GPS texts from StringTable and default icons from image files,
     * and onEvent tags replace them; the no-fix and low-accuracy images both default to the same
     * gps_off icon.
     */
    public String noGpsFixText;
    public String lowAccuracyText;
    public Image gpsFixImage;
    public Image noGpsFixImage;
    public Image lowAccuracyImage;
    /**
     * Replaced by the wheretoscreentitle event, defaulting to string 237.
     */
    public String screenTitle;
    
    
    // Methods
    private final void resetState(int rows) {
        // Restores default spacing (4 horizontal, 6 before, 3 text offset, 6 image gap) and clears
        // the label layout, so the constructor and layoutItem start from the same base;
        // spaceBefore2 stays 0 until a label is present.
        this.spaceBefore2 = 0;
        this.horizontalPadding = 4;
        super.spaceBefore = 6;
        this.textOffset = 3;
        this.imageGap = 6;
        this.minRows = 0;
        
        // Set row count (clamp to non-negative)
        this.rowCount = (byte)(rows > 0 ? rows : 0);
        this.labelSet = false;
        this.labelAlign = 0;
        this.labelWidth = 0;
    }
    
    
    /**
     * copy and onResult create items with index -1. Colours come from the shared Settings palette,
     * and resetState runs last so spacing and label layout start at their defaults.
     */
    public LocationPickerItem(ChoiceList choiceList, int index) {
        super(choiceList, index);
        
        this.kind = (byte)2;
        this.flags |= 4;
        this.backgroundColor = Settings.colorWater;
        this.normalLineColor = Settings.colorMotorway;
        this.textColor = 2833217;  
        this.labelFont = ServerConfig.largeBoldFont;
        this.focusBackgroundColor = Settings.colorPark;
        this.focusLineColor = Settings.colorArrow;
        this.borderColor = 0xFF000000;
        this.shadowColor = 0xFF000000;
        
        this.textAlign = 0;
        this.noGpsFixText = StringTable.getString(254);
        this.gpsFixText = StringTable.getString(514);
        this.lowAccuracyText = StringTable.getString(316);
        
        // Load GPS status icons
        this.gpsFixImage = ImageCache.loadImage("/i/general/near_me.png");
        this.noGpsFixImage = ImageCache.loadImage("/i/general/gps_off.png");
        this.lowAccuracyImage = ImageCache.loadImage("/i/general/gps_off.png");
        
        this.screenTitle = StringTable.getString(237);
        // Bit 7, city search only, starts cleared.
        this.requiredFlags = 125;  // 1 + 4 + 8 + 16 + 32 + 64
        this.resetState(0);
    }
    
    
    /*
     *  Copies this item's settings into target.
     */
    public void copyTo(Element target) {
        // target must be a LocationPickerItem or the cast throws ClassCastException. The label
        // array and images are assigned by reference; fields not assigned here, such as toggleIds,
        // checked, labelSet, borderColor and shadowColor, keep the target's own values.
        LocationPickerItem item = (LocationPickerItem)target;
        super.copyTo(item);
        item.labelChars = this.labelChars;
        item.labelWidth = this.labelWidth;
        item.labelAlign = this.labelAlign;
        item.width = this.width;
        item.scrollOffset = this.scrollOffset;
        item.textAlign = this.textAlign;
        item.textColor = this.textColor;
        item.requiredFlags = this.requiredFlags;
        item.labelFont = this.labelFont;
        item.gpsFixText = this.gpsFixText;
        item.noGpsFixText = this.noGpsFixText;
        item.lowAccuracyText = this.lowAccuracyText;
        item.noGpsFixImage = this.noGpsFixImage;
        item.gpsFixImage = this.gpsFixImage;
        item.lowAccuracyImage = this.lowAccuracyImage;
        item.screenTitle = this.screenTitle;
    }
    
    
    public Element copy() {
        // The constructor's defaults are then overwritten by copyTo, so the clone gets this item's
        // label, layout, colours and location settings under the same owner.
        LocationPickerItem clone = new LocationPickerItem(this.owner, -1);
        this.copyTo(clone);
        return clone;
    }
    
    
    public final void layoutItem(int rows, int spaceBefore, int textOffset, int imageGap) {
        // Rebuilds spacing from the defaults plus the given increments. Example: startElement
        // calls layoutItem(1, 2, 2, 0), giving spaceBefore 6 + 2 = 8, textOffset 3 + 2 = 5,
        // imageGap 6 and one row; a kind 3 item gets one extra pixel in both, 9 and 6.
        this.resetState(rows);
        if(this.kind == 3) {
            this.textOffset++;
            this.spaceBefore++;
        }
        this.spaceBefore += spaceBefore;
        this.textOffset += textOffset;
        this.imageGap += imageGap;
        if(this.labelChars != null) {
            // A label reserves its font spacing plus 2 pixels above the item.
            TextFont font = (this.flags & 0x200) != 0 ? ServerConfig.mediumBoldFont : this.labelFont;
            this.spaceBefore2 = (byte)(font.spacing + 2);
        }
        
        if (rows <= 0) {
            this.minRows = 0;
            this.rowCount = 0;
        } else {
            this.rowCount = this.minRows = (byte)rows;
        }
        
        this.textLayout.setCharsCopy(null, false);
        this.layout(true);
    }
    
    
    /**
     * Stores the requested label width and alignment as given, then splits the viewport: the label
     * is capped at viewport minus 20 and the item gets the rest, unless its content needs more, in
     * which case the label shrinks. Example with a 240-pixel viewport, label 100 and content 80:
     * width 140, and for right alignment scrollOffset 100; with content 160 the label drops to 80
     * and width becomes 160.
     */
    public final void setLabelLayout(int labelW, int align) {
        this.labelWidth = (short)labelW;
        this.labelAlign = (byte)align;
        int parentWidth = this.owner.getViewportWidth(false);
        if(labelW > parentWidth - 20) {
            labelW = parentWidth - 20;
        }
        
        int contentWidth;
        // When the content alone fills the viewport, width and scrollOffset are left unchanged.
        if((contentWidth = this.getContentWidth()) >= parentWidth) {
            return;
        }
        
        int rest = parentWidth - labelW;
        if(contentWidth > rest) {
            labelW -= contentWidth - rest;
            rest = contentWidth;
        }
        
        this.width = (short)rest;
        // On non-touch devices left alignment is handled as right, placing the item after the full
        // label width.
        if(!ServerConfig.touchEnabled && align == 0) {
            align = -2;
        }
        
        if(align == -2) {
            this.scrollOffset = (short)labelW;
            return;
        }
        
        // Centre puts the item halfway into the label width; left alignment on touch devices
        // leaves scrollOffset as it was.
        if(align == -1) {
            this.scrollOffset = (short)(labelW >> 1);
        }
    }
    
    
    /**
     * Narrows the item to the given width and sets scrollOffset to half the removed width,
     * centring it in the old span; going from 200 to 160 gives scrollOffset 20.
     */
    public final void setWidthAndX(int widthDiff, int x) {
        int delta = this.width - widthDiff;
        this.width = (short)widthDiff;
        this.scrollOffset = (short)(delta >> 1);
    }
    
    
    /**
     * Minimum width the item needs: four times spaceBefore, plus the image and its gap, plus the
     * text layout's anchor when it holds lines. Example: spaceBefore 8 and a 16-pixel image with
     * gap 6 give 32 + 22 = 54 before text. setLabelLayout compares this with the viewport.
     */
    public final int getContentWidth() {
        int w = this.spaceBefore << 2;
        if(this.image != null) {
            w += this.image.getWidth() + this.imageGap;
        }
        
        if(this.textLayout.count > 0) {
            w += this.textLayout.anchor;
        }
        
        return w;
    }
    
    
    public final void setLabelChars(char[] chars, int align) {
        this.labelChars = chars;
        // On non-touch devices left (0) and right (-2) swap; centre (-1) is kept.
        if(!ServerConfig.touchEnabled) {
            if(align == 0) {
                align = -2;
            } else if(align == -2) {
                align = 0;
            }
        }
        
        this.textAlign = (byte)align;
        // Unlike layoutItem, this leaves the label one font spacing above the item, without the 2-pixel
        // margin.
        if(this.labelChars != null) {
            this.spaceBefore2 = (byte)(((this.flags & 0x200) != 0 ? ServerConfig.mediumBoldFont : this.labelFont).spacing);
        }
    }
    
    
    /**
     * Sets the label with alignment 0, which becomes right on non-touch devices, and marks it as
     * set so paintLabel does not fade it under flag 0x40; resetState clears the mark.
     */
    public final void setLabelChecked(char[] chars, int checked, boolean sizeChanged) {
        this.setLabelChars(chars, 0);
        this.labelSet = true;
    }
    
    
    /**
     * A stored label layout is reapplied after the width is set, and that replaces width with the
     * viewport share left beside the label. A stored right alignment is passed as left on
     * non-touch devices, where setLabelLayout turns it back into right, so labelAlign is stored as
     * 0 there.
     */
    public final void setWidth(int i, boolean sizeChanged) {
        this.width = (short)i;
        if(this.labelWidth != 0) {
            byte align = this.labelAlign;
            if(!ServerConfig.touchEnabled && align == -2) {
                align = 0;
            }
            
            this.setLabelLayout(this.labelWidth, align);
        }
        
        this.layout(sizeChanged);
    }
    
    
    protected void paint(Graphics graphics, int lineHeight, boolean selected) {
        // Paints background, image, option text, optional panel and border, then the label last.
        // Flag 0x100 replaces the filled background with an outline drawn only when selected; flag
        // 0x40 keeps the unfocused colours and paints the owner's panel over the row.
        int x = this.scrollOffset;
        int top = 0;
        if((this.flags & 0x100) == 0) {
            graphics.setColor(
                selected && (this.flags & 0x40) == 0? this.focusBackgroundColor : this.backgroundColor);
            
            graphics.fillRect(x + 1, 1, this.width - 2, lineHeight - 2);
        } else if(selected) {
            graphics.setColor(this.backgroundColor);
            graphics.drawRect(x + 1, 1, this.width - 1, lineHeight - 1);
        }
        
        // A filled, selected row without flag 0x40 shifts its content one pixel right and down.
        if(selected && (this.flags & 0x100) == 0 && (this.flags & 0x40) == 0) {
            x++;
            top++;
        }
        
        // Content runs between spaceBefore on each side, with one more pixel trimmed from the
        // right.
        int textX = x + this.spaceBefore;
        int textEnd = x + this.width - this.spaceBefore - 1;
        if(this.image != null) {
            // An image at least as wide as the item resets the text bounds to the whole width
            // starting at 0, without scrollOffset.
            if(this.image.getWidth() >= this.width) {
                textX = 0;
                textEnd = this.width;
            }
            
            int imgH;
            int imgY;
            // Shorter images are centred vertically: for lineHeight 30 and a 16-pixel image, (30 -
            // 16 + 1) >> 1 = 7, minus 1, so the image sits 6 pixels below top.
            if((imgH = this.image.getHeight()) >= lineHeight) {
                imgY = top;
            } else {
                imgY = top + (lineHeight - imgH + 1 >> 1) - 1;
            }
            
            // Flag 0x800 centres the image on the item with anchor 3 (HCENTER | VCENTER) and
            // leaves the text bounds alone; otherwise the image goes left of the text, or at the
            // right end when flag 2 is set.
            if((this.flags & 0x800) != 0) {
                graphics.drawImage(this.image, x + this.width / 2, top + this.height / 2, 3);
            } else if((this.flags & 2) == 0) {
                graphics.drawImage(this.image, textX, imgY, 0);
                textX += this.image.getWidth() + 6;
                // Left-aligned text adds imageGap after the fixed 6-pixel gap.
                if(this.alignment == 0) {
                    textX += this.imageGap;
                }
            } else {
                textEnd -= this.image.getWidth();
                graphics.drawImage(this.image, textEnd, imgY, 0);
                textEnd -= 6;
                // Right-aligned text keeps imageGap clear before a right-hand image.
                if(this.alignment == -2) {
                    textEnd -= this.imageGap;
                }
            }
        }
        
        if((this.flags & 0x100) == 0 && (this.flags & 0x40) == 0) {
            graphics.setColor(selected ? this.focusLineColor : this.normalLineColor);
        } else {
            graphics.setColor(this.normalLineColor);
        }
        
        // Text is drawn in the line colour chosen above, between textX and textEnd.
        this.paintOptions(graphics, top, lineHeight, textX, textEnd);
        if((this.flags & 0x40) != 0) {
            this.owner.paintPanel(graphics, 2, x + 1, top + 1, this.width - 2, lineHeight - 2);
        }
        
        if((this.flags & 0x100) == 0) {
            short left = this.scrollOffset;
            int right = left + this.width - 1;
            // The frame is drawn only for filled rows, in borderColor and shadowColor, with its
            // style switched by selection.
            UiUtils.drawBorderColors(graphics, left, 0, right, lineHeight - 1, 2, 
                selected ? 1 : 0, this.borderColor, this.shadowColor);
        }
        
        this.paintLabel(graphics);
    }  // end paint()
    
    
    /**
     * Flag 0x200 forces the medium bold font here, as in paintLabel. lineX carries the vertical
     * position and lineY the horizontal one, matching paintNextLine, to which paintLabel also
     * passes x before y.
     */
    protected final void paintOptions(Graphics graphics, int y, int rowHeight, int left, int right) {
        TextFont font = (this.flags & 0x200) != 0? ServerConfig.mediumBoldFont : this.font;
        if(this.textLayout.hasText()) {
            int lineH = font.spacing;
            int lineX;
            // Flag 6 centres the whole block vertically: rowHeight 40, spacing 12 and two lines
            // give y + (40 - 24) / 2 = y + 8; otherwise text starts textOffset below y.
            if(this.hasFlag(6)) {
                lineX = y + (rowHeight - lineH * this.textLayout.count) / 2;
            } else {
                lineX = y + this.textOffset;
            }
            
            int lineY;
            int anchorFlags;
            // As MIDP Graphics anchors, 24 is TOP | RIGHT at the right bound, 17 is TOP | HCENTER
            // at the midpoint and 20 is TOP | LEFT at the left bound.
            switch(this.alignment) {
                case -2:  // ALIGN_RIGHT
                    lineY = right;
                    anchorFlags = 24;
                    break;
                case -1:  // ALIGN_CENTER
                    lineY = (left + right + 2) / 2;
                    anchorFlags = 17;
                    break;
                default:  // ALIGN_LEFT
                    lineY = left;
                    anchorFlags = 20;
                    break;
            }
            
            // paint each line, incrementing Y position by lineH
            while(this.textLayout.paintNextLine(graphics, font, lineY, lineX, anchorFlags) >= 0) {
                // Advances one line spacing after each painted line; the loop stops once
                // paintNextLine returns a negative value.
                lineX += lineH;
            }
        }
    }  // End paintOptions()
    
    
    /**
     * Draws a single line of the label with its baseline 2 pixels above the item's top.
     */
    protected final void paintLabel(Graphics graphics) {
        if(this.labelChars != null) {
            TextFont font = (this.flags & 0x200) != 0 ? ServerConfig.mediumBoldFont : this.labelFont;
            // Under flag 0x40 a label not set through setLabelChecked is blended with the owner's
            // background, which needs the owner to be a Screen.
            if((this.flags & 0x40) != 0 && !this.labelSet) {
                graphics.setColor(UiUtils.blendColor(126, this.textColor, 
                    ((Screen)this.owner).backgroundColor));

            } else {
                graphics.setColor(this.textColor);
            }
            
            int x;
            int mode;
            // Modes are MIDP anchors with BASELINE (64): 72 adds RIGHT, 65 adds HCENTER and 68
            // adds LEFT; x is 2 pixels in from the chosen edge, or the middle.
            switch(this.textAlign) {
                case -2:  // ALIGN_RIGHT
                    x = this.width - 2;
                    mode = 72;
                    break;
                case -1:  // ALIGN_CENTER
                    x = this.width >> 1;
                    mode = 65;
                    break;
                default:  // ALIGN_LEFT
                    x = 2;
                    mode = 68;
                    break;
            }
            
            int x0 = x + this.scrollOffset;
            TextLayout measure;
            (measure = new TextLayout(this.labelChars, 1)).rewind();
  
            // Wrap width: right-aligned labels use the space left of x0, others the space right of
            // it. Example: width 200, scrollOffset 0 and left alignment give x0 2 and 197 pixels.
            int i3;
            if(this.textAlign == -2) {  // ALIGN_RIGHT
                i3 = x0 - 1;
            } else {
                i3 = this.width - x0 - 1;
            }
            
            // Only the first wrapped line is painted, at y -2.
            TextLayout rendered;
            (rendered = UiUtils.layoutString(new String(this.labelChars), font, 1, i3)).
                paintNextLine(graphics, font, x0, -2, mode);
        }
    }  // End paintLabel()

    
    /**
     * selectoption and radioitem tags with an id create a child that takes this item's colours,
     * font, alignment and flags, is linked through container and addChild, then starts on the tag;
     * every tag except label also reaches super.onResult.
     */
    public final void onResult(String tag, Hashtable attributes) {
        Enumeration keys = attributes.keys();
        if(tag.equals("selectoption")) {
            if(attributes.containsKey("id")) {
                Element option;
                // style listitem gives a plain Element; any other or missing style gives another
                // LocationPickerItem.
                if(attributes.containsKey("style") && 
                    ((String)attributes.get("style")).equalsIgnoreCase("listitem")) {
                    option = new Element(this.owner, -1);
                } else {
                    option = new LocationPickerItem(this.owner, -1);
                }
                
                option.setFlag(17, true);
                option.setFlag(5, this.hasFlag(5));
                option.backgroundColor = this.backgroundColor;
                option.normalLineColor = this.normalLineColor;
                option.font = this.font;
                option.alignment = this.alignment;
                option.flags = this.flags;
                option.container = this;
                this.addChild(option);
                option.start(tag, attributes);
            }
            
        } else if(tag.equals("radioitem")) {
            if(attributes.containsKey("id")) {
                LocationPickerItem option;
                (option = new LocationPickerItem(this.owner, -1)).setFlag(23, true);
                
                option.backgroundColor = this.backgroundColor;
                option.normalLineColor = this.normalLineColor;
                option.font = this.font;
                option.alignment = this.alignment;
                // Radio children also copy the label split, position and row counts so they line
                // up with this item, carry no label, and take this item's two box images.
                option.labelWidth = this.labelWidth;
                option.labelAlign = this.labelAlign;
                option.width = this.width;
                option.scrollOffset = this.scrollOffset;
                option.rowCount = this.rowCount;
                option.minRows = this.minRows;
                option.labelChars = null;
                option.flags = this.flags;
                option.lineImages[0] = this.lineImages[0];
                option.lineImages[1] = this.lineImages[1];
                option.container = this;
                this.addChild(option);
                option.start(tag, attributes);
            }
        } else if(tag.equals("toggleoption") && this.kind == 20) {
            // The counter advances for every toggleoption, with or without an id, and later
            // toggleimg and toggletext events fill the slot of the latest one; ids from a third or
            // later toggleoption are dropped.
            this.toggleIndex++;
            if(attributes.containsKey("id") && 
                (this.toggleIndex == 0 || this.toggleIndex == 1)) {
                this.toggleIds[this.toggleIndex] = (String)attributes.get("id");
            }
        }
        
        // Label attributes are applied here and not passed to super.
        if(tag.equals("label")) {
            while(keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                String value = (String)attributes.get(key);
                if(key.equals("alignment")) {
                    int align = 0;
                    if(value.equalsIgnoreCase("right")) {
                        align = -2;
                    } else if(value.equalsIgnoreCase("center")) {
                        align = -1;
                    }
                     
                    // Goes through setLabelChars, which swaps left and right on non-touch devices.
                    this.setLabelChars(this.labelChars, align);
                    
                } else if(key.equals("font")) {
                    // Byte.parseByte throws NumberFormatException for non-numeric values; codes
                    // outside 0 to 6 leave the font as it was.
                    switch(Byte.parseByte(value)) {
                        case 0:
                            this.labelFont = ServerConfig.smallFont;
                            break;
                        case 1:
                            this.labelFont = ServerConfig.mediumFont;
                            break;
                        case 2:
                            this.labelFont = ServerConfig.largeFont;
                            break;
                        case 3:
                            this.labelFont = ServerConfig.smallBoldFont;
                            break;
                        case 4:
                            this.labelFont = ServerConfig.mediumBoldFont;
                            break;
                        case 5:
                            this.labelFont = ServerConfig.largeBoldFont;
                            break;
                        case 6:
                            this.labelFont = ServerConfig.fallbackFont;
                            break;
                    }
                } else if(key.equals("color")) {
                    // Hex colour text, e.g. FF0000 becomes 0xFF0000.
                    this.textColor = Integer.parseInt(value, 16);
                }
            }
            
            return;
        }
        
        super.onResult(tag, attributes);
    }  // end onResult()
    
    
    /**
     * For kind 3, an item tag makes the row count reached so far the minimum before super handles
     * the tag.
     */
    public final void onMessage(String tag) {
        if(tag.equals("item") && this.kind == 3) {
            this.minRows = this.rowCount;
        }
        
        super.onMessage(tag);
    }
    
    
    /**
     * Resets layout with layoutItem(1, 2, 2, 0) and loads default box images for kinds 22 and 23
     * before reading attributes, so boxtype can replace them and ischecked can override
     * visibleLine. Hashtable enumeration order is unspecified, so width and alignment, which each
     * read the other's stored value, may come in either order.
     */
    public void startElement(String tag, Hashtable attributes) {
        this.layoutItem(1, 2, 2, 0);
        if(this.kind == 22) {
            this.lineImages[0] = ImageCache.loadImage("/i/general/tick_box_full.png");
            this.lineImages[1] = ImageCache.loadImage("/i/general/tick_box_empty.png");
            this.visibleLine = true;
        } else if(this.kind == 23) {
            this.lineImages[0] = ImageCache.loadImage("/i/general/radio_box_full.png");
            this.lineImages[1] = ImageCache.loadImage("/i/general/radio_box_empty.png");
        }
        
        Enumeration keys = attributes.keys();
        while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            String value = (String)attributes.get(key);
            this.setAttribute(tag, key, value);
        }
        
        this.layout(true);
    }
    
    
    public final void setAttribute(String tag, String attribute, String value) {
        if(attribute.equals("width")) {
            // width is the item's share in percent and the label gets the rest: width 200 and 60
            // give a label of 200 - 120 = 80. The value must fit in a byte.
            byte percent = Byte.parseByte(value);
            this.setLabelLayout(this.width - this.width * percent / 100, this.labelAlign);
            return;
        } 
        
        if(attribute.equals("alignment")) {
            int align = 0;
            if(value.equalsIgnoreCase("right")) {
                align = -2;
            } else if(value.equalsIgnoreCase("center")) {
                align = -1;
            }
            
            // Uses the stored label width, which is 0 after layoutItem until a width attribute is
            // applied.
            this.setLabelLayout(this.labelWidth, align);
            return;
        }
        
        // The location bits apply only to kind 19; true in any case sets the bit and any other
        // value clears it. For other kinds these names fall through to super.setAttribute.
        if(attribute.equals("iscurrentlocationrequired") && this.kind == 19) {  
            if(value.equalsIgnoreCase("true")) {
                this.requiredFlags |= 0x4;
                return;
            }
            
            this.requiredFlags &= ~0x4;
            
        } else if(attribute.equals("isaddressbookrequired") && this.kind == 19) {
            if(value.equalsIgnoreCase("true")) {
                this.requiredFlags |= 0x10;
                return;
            }
            
            this.requiredFlags &= ~0x10;
            
        } else if(attribute.equals("isaddresssearchrequired") && this.kind == 19) {
            if(value.equalsIgnoreCase("true")) {
                this.requiredFlags |= 0x1;
                return;
            }
            
            this.requiredFlags &= ~0x1;
            
        } else if(attribute.equals("isinboxrequired") && this.kind == 19) {
            if(value.equalsIgnoreCase("true")) {
                this.requiredFlags |= 0x20;
                return;
            }
            
            this.requiredFlags &= ~0x20;
            
        } else if(attribute.equals("iscontactsrequired") && this.kind == 19) {
            if(value.equalsIgnoreCase("true")) {
                this.requiredFlags |= 0x40;
                return;
            }
            
            this.requiredFlags &= ~0x40;
            
        } else if(attribute.equals("isrecentrequired") && this.kind == 19) {
            if(value.equalsIgnoreCase("true")) {
                this.requiredFlags |= 0x8;
                return;
            }
            
            this.requiredFlags &= ~0x8;
            
        } else if(attribute.equals("iscitysearchonly") && this.kind == 19) {
            if(value.equalsIgnoreCase("true")) {
                this.requiredFlags |= 0x80;
                return;
            }
            
            this.requiredFlags &= ~0x80;
            
        } else if(!attribute.equals("boxtype") || this.kind != 22) {
            // Reached by every attribute not handled above except boxtype on kind 22: ischecked on
            // kind 22 sets both checked and visibleLine, anything else goes to super.
            if(attribute.equals("ischecked") && this.kind == 22) {
                this.visibleLine = this.checked = value.equalsIgnoreCase("true");
                return;
            }
            
            super.setAttribute(tag, attribute, value);
            
        } else if(value.equalsIgnoreCase("v")) {
            // boxtype v on kind 22 swaps in check box images; other boxtype values keep the tick
            // box images and are not passed on.
            this.lineImages[0] = ImageCache.loadImage("/i/general/check_box_full.png");
            this.lineImages[1] = ImageCache.loadImage("/i/general/check_box_empty.png");
        }
        
    }  // end setAttribute()
    
    
    public final void onEvent(String tag, String value) {
        if(tag.equals("label")) {
            // The swap here and the one in setLabelChars cancel out, so textAlign keeps its stored
            // value; null or empty text clears the label.
            int align = this.textAlign;
            if(!ServerConfig.touchEnabled) {
                if(align == 0) {
                    align = -2;
                } else if(align == -2) {
                    align = 0;
                }
            }
            this.setLabelChars(value != null && value.length() != 0 ? value.toCharArray() : null, align);
            
        } else if(tag.equals("gpsfixtext")) {
            this.gpsFixText = value;
        } else if(tag.equals("nogpsfixtext")) {
            this.noGpsFixText = value;
        } else if(tag.equals("wheretoscreentitle")) {
            this.screenTitle = value;
        } else if(tag.equals("gpsfiximg")) {
            // Image events resolve names through DeckResources; text events store the strings as
            // given.
            this.gpsFixImage = DeckResources.getImage(value);
        } else if(tag.equals("nogpsfiximg")) {
            this.noGpsFixImage = DeckResources.getImage(value);
        } else if(tag.equals("lowaccuracyimg")) {
            this.lowAccuracyImage = DeckResources.getImage(value);
        } else if(tag.equals("lowaccuracytext")) {
            this.lowAccuracyText = value;
        } else if(tag.equals("toggleimg") && this.kind == 20) {
            // Toggle images and texts go to slot 0 or 1 of the latest toggleoption; before any
            // toggleoption, or after the second, they are ignored.
            if(this.toggleIndex == 0 || this.toggleIndex == 1) {
                this.lineImages[this.toggleIndex] = DeckResources.getImage(value);
            }
        } else if(tag.equals("toggletext") && this.kind == 20) {
            if(this.toggleIndex == 0 || this.toggleIndex == 1) {
                this.textLines[this.toggleIndex] = value;
            }
        } else {
            super.onEvent(tag, value);
        }
        
    }  // end onEvent()

    /*
     *  Turns this item into a check box with the given label
     */
    public final void setCheckBoxOption(byte code, String label, boolean checked) {
        // Both text lines carry the same label so it shows in either state, and check box images
        // replace whatever lineImages held; setToggled then applies the initial state.
        this.setFlag(22, true);
        String[] lines = this.textLines;
        this.textLines[1] = label;
        lines[0] = label;
        this.lineImages[0] = ImageCache.loadImage("/i/general/check_box_full.png");
        this.lineImages[1] = ImageCache.loadImage("/i/general/check_box_empty.png");
        this.setToggled(checked);
    }
    
    
    public final void select() {
        Element listContainer;
        // Without a container nothing happens. A previously selected child with flag 23 or 24 is
        // untoggled first; if that child is this item, it is untoggled and toggled again, ending
        // toggled.
        if((listContainer = this.container) != null) {
            Element group;
            if((group = listContainer.selectedChild) != null && 
                (group.hasFlag(24) || group.hasFlag(23))) {
                
                group.setToggled(false);
            }
            
            this.setToggled(true);
            listContainer.selectedChild = this;
        }
    }
    
    
    public final void addRadioOption(LocationPickerItem option, String label, boolean selected) {
        // option gets flag 24, the label on both lines and radio images, and is added as this
        // item's child; then it either goes through select, which untoggles the container's
        // previous choice, or is simply untoggled.
        option.setFlag(24, true);
        String[] lines = option.textLines;
        option.textLines[1] = label;
        lines[0] = label;
        option.lineImages[0] = ImageCache.loadImage("/i/general/radio_box_full.png");
        option.lineImages[1] = ImageCache.loadImage("/i/general/radio_box_empty.png");
        this.addChild(option);
        if(selected) {
            option.select();
        } else {
            option.setToggled(false);
        }
    }
    
}
