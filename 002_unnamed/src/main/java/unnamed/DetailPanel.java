/*
 * Shows the details of one DetailsModel in a scrolling view and offers up to seven command buttons
 * for it. init builds the buttons, the text layout and the section labels, so it must run before
 * onShow, paint or onCommand. onShow picks which buttons appear from the caption and from the
 * listener's index and position, and rebuilds the command bar each time. paint stacks the title
 * beside an optional icon, then the subtitle, caption, footer and two character lists, and passes
 * the height reached to the scroll base. onCommand maps the pressed item back to its button index
 * and acts on the model or its owner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Details view with seven command buttons. Their index matches buttonIds and the cases in
 * onCommand.
 */
public final class DetailPanel extends ScrollBar {

    private DetailsModel model;

    private CommandItem[] buttons;
    /**
     * Which buttons onShow adds to the command bar, indexed like buttons and recomputed on every
     * show.
     */
    private boolean[] enabled2;

    /**
     * Section headings drawn in the small bold font; each is a string-table entry with a ":"
     * suffix, prepared once in init.
     */
    private char[] labelAuthor;
    private char[] labelTitle;
    private char[] labelDate;
    private char[] labelTags;

    /**
     * Shared by the title, subtitle and footer blocks; paint calls setString on it before each
     * layout.
     */
    private TextLayout textLayout;

    public DetailPanel(int i, BaseItem viewModel)
    {
        super(i, StringTable.getString(166));
        model = (DetailsModel)viewModel;
    }

    public final void init()
    {
        super.init();

        enabled2 = new boolean[7];
        buttons = new CommandItem[7];
        textLayout = new TextLayout();

        short[] buttonIds = new short[] {
            460, 378, 379, 358, 359, 370, 371
        };
        for (int j = 0; j < buttons.length; j++)
            buttons[j] = new CommandItem(buttonIds[j]);

        // Button 3 exists only when autoRoute is on. onShow and onCommand treat a null
        // entry as absent.
        if (Settings.autoRoute)
            buttons[3].flags = (byte)1;
        else
            buttons[3] = null;

        labelTitle = UiUtils.processChars(StringTable.getStringWithSuffix(262, ":"));
        labelAuthor = UiUtils.processChars(StringTable.getStringWithSuffix(266, ":"));
        labelDate = UiUtils.processChars(StringTable.getStringWithSuffix(264, ":"));
        labelTags = UiUtils.processChars(StringTable.getStringWithSuffix(265, ":"));
    }

    public final void onShow()
    {
        super.onShow();

        // With no listener both stay 0, which matches none of the special cases below.
        int kind = 0;
        int i = 0;
        if (model.listener != null)
        {
            kind = model.listener.getIndex();
            i = model.listener.getPosition();
        }

        // Starting from "exists" keeps a button dropped in init hidden whatever the later rules
        // say.
        for (int j = 0; j < 7; j++)
            enabled2[j] = buttons[j] != null;

        // Button 2 acts on the caption, so it is hidden when there is none.
        if (model.caption == null || model.caption.length() <= 0)
            enabled2[2] = false;

        // Buttons 5 and 6 show only when the listener's position is 4, which also hides button 4;
        // an index of 4 alone hides button 4, and an index of 5 hides button 1. Example: index 4
        // with position 0 leaves only buttons 0 to 3 eligible.
        enabled2[5] = false;
        enabled2[6] = false;
        if (i == 4)
        {
            enabled2[5] = true;
            enabled2[6] = true;
            enabled2[4] = false;
        } else
        if (kind == 4)
        {
            enabled2[4] = false;
        }
        if (kind == 5)
            enabled2[1] = false;

        // Clearing first keeps a repeated show from adding the buttons twice; standard command 6
        // goes before the buttons, 11 and 0 after them.
        removeAllCommands();

        addStandardCommand(6);
        for (int j = 0; j < 7; j++)
            if (enabled2[j])
                addCommand(buttons[j]);

        addStandardCommand(11);
        addStandardCommand(0);
    }

    public final void dispose()
    {
        resetLayout();
    }

    protected final void paint(Graphics g)
    {
        // gap is the left margin of the white title box and of the headings; xOffset, three gaps
        // or 21, indents the values.
        int gap = 7;

        TextFont font = ServerConfig.smallBoldFont;
        TextFont font1 = ServerConfig.mediumFont;
        // Line height is the font spacing plus one, and half of it separates sections; a spacing
        // of 15 gives j1 = 16 and i1 = 8.
        int k = font1.spacing;
        int j1 = k + 1;
        int i1 = j1 >> 1;
        int y = 0;

        if (super.beginPaint(g))
        {
            int xOffset = gap * 3;

            // For a width of 240, drawWidth is 240 - 18 - 7 = 215.
            int drawWidth = width - 18 - gap;
            int j2 = 0; // icon/thumbnail height
            int xLeft = 0;
            int xRight = xOffset;
            String title = model.title;
            Image icon = model.icon;

            // The title text moves right by the icon width plus a gap on either side setting; with
            // no title the icon is centred, left to right it sits against the right edge,
            // otherwise at xOffset. Example: width 240 and an icon 40 wide give xRight 68 and,
            // left to right, xLeft 179.
            if (icon != null)  // icon/thumbnail
            {
                xLeft = xOffset;
                xRight = xOffset + (icon.getWidth() + gap);
                if (title == null) // no text
                    xLeft = (width - icon.getWidth()) / 2;
                else
                if (!ServerConfig.rightToLeft)
                    xLeft = width - xOffset - icon.getWidth();

                j2 = icon.getHeight();
            }

            String formattedTitle = title;
            textLayout.setString(formattedTitle);
            if (formattedTitle != null)
                UiUtils.layoutBuffer(textLayout, font1, 3, drawWidth - xRight - gap);

            // The white box is as tall as the title lines or the icon, whichever is taller.
            int boxHeight = j1 * textLayout.count;
            if (boxHeight < j2)
                boxHeight = j2;
            g.setColor(0xffffff);
            g.fillRect(gap, 0, drawWidth - gap, boxHeight);

            if (icon != null)
                g.drawImage(icon, xLeft, 0, 0);

            g.setColor(0x2b3b41);
            if (formattedTitle != null)
                y = super.layoutText(textLayout, font1, xRight, 0, j1);

            // The next section starts below whichever ends lower, the title text or the icon.
            if (j2 > y)
                y = j2;

            String subtitle = model.subtitle;
            // Each section below is drawn only when its source is present, the subtitle also
            // needing a non-empty string; each adds half a line, a heading line, then the value
            // indented by xOffset.
            if (subtitle != null && subtitle.length() > 0)
            {
                y += i1;
                g.setColor(0x2b3b41);
                super.drawText(labelAuthor, font, gap, y);
                y += j1;

                textLayout.setString(subtitle);
                UiUtils.layoutBuffer(textLayout, font1, 10, drawWidth - xOffset);

                g.setColor(0x2b3b41);
                y = super.layoutText(textLayout, font1, xOffset, y, j1);
            }

            String authorliteral = model.caption;
            if (authorliteral != null)
            {
                y += i1;
                g.setColor(0x2b3b41);
                super.drawText(labelTitle, font, gap, y);
                y += j1;
                g.setColor(0x2b3b41);
                // The caption is drawn as one line without wrapping.
                super.drawText(authorliteral.toCharArray(), font1, xOffset, y);
                y += j1;
            }


            String modifiedDate = model.footer;
            if (modifiedDate != null)
            {
                y += i1;
                g.setColor(0x2b3b41);
                super.drawText(labelDate, font, gap, y);
                y += j1;

                textLayout.setString(modifiedDate);
                UiUtils.layoutBuffer(textLayout, font1, 10, drawWidth - xOffset);

                g.setColor(0x2b3b41);
                y = super.layoutText(textLayout, font1, xOffset, y, j1);
            }

            // Both lists are needed; the second follows the first on the same line when it fits,
            // otherwise it starts a new line at xOffset.
            if (model.titleChars != null && model.bodyChars != null)
            {
                y += i1;
                g.setColor(0x2b3b41);
                super.drawText(labelTags, font, gap, y);
                y += j1;
                g.setColor(0x2b3b41);
                int l2 = 0;
                int length = model.titleChars.length;

                char[] chars;
                // Right to left, the separator ", " is appended to a copy of the first list and
                // drawn with it, leaving l2 at 0; left to right, processChars runs on a copy
                // rather than on model.titleChars, and " ," is drawn after it at its measured
                // width.
                if (ServerConfig.rightToLeft)
                {
                    chars = new char[length+2];
                    System.arraycopy(model.titleChars, 0, chars, 0, length);
                    chars[length++] = ',';
                    chars[length] = ' ';
                    super.drawText(chars, font1, xOffset, y);
                } else
                {
                    chars = new char[length];
                    System.arraycopy(model.titleChars, 0, chars, 0, length);
                    UiUtils.processChars(chars);
                    super.drawText(chars, font1, xOffset, y);

                    l2 = font1.charsWidthRange(chars, 0, chars.length);
                    chars = new char[2];
                    chars[0] = ' ';
                    chars[1] = ',';
                    super.drawText(chars, font1, xOffset + l2, y);
                }

                // x after the first list and its separator; decides whether the second list fits on the same line
                int i3 = l2+font1.charsWidthRange(chars, 0, chars.length) + xOffset;

                char[] chars1 = new char[model.bodyChars.length];
                if (ServerConfig.rightToLeft)
                {
                    System.arraycopy(model.bodyChars, 0, chars1, 0, model.bodyChars.length);
                } else
                {
                    System.arraycopy(model.bodyChars, 0, chars1, 0, model.bodyChars.length);
                    UiUtils.processChars(chars1);

                }

                int j3 = font1.charsWidthRange(chars1, 0, chars1.length);
                // Example: i3 = 150 and a list 70 wide against drawWidth 215 gives 220, which is
                // not below 215, so the list moves to the next line.
                if (i3 + j3 < drawWidth)
                {
                    super.drawText(chars1, font1, i3, y);
                } else
                {
                    y += j1;
                    super.drawText(chars1, font1, xOffset, y);
                }
                y += j1 - 2;
            }
        }
        // Runs whether or not beginPaint succeeded; y is then 0 or the bottom of the last section
        // drawn.
        super.paintScroll(g, y);
    }

    protected final void onSelect(int rowIndex)
    {
        // Row 2 opens the same detail as button 0.
        if (rowIndex == 2)
            model.openDetail();
    }

    public final void onCommand(CommandItem commandbar)
    {
        // The pressed item is matched by identity among the seven buttons; no match leaves n at
        // -1, which falls through to the base class handler.
        int n = -1;
        for (int j = 0; j < 7; j++)
            if (commandbar == buttons[j])
            {
                n = j;
                break;
            }

        switch (n)
        {
            case 0:
                model.openDetail();
                break;

            case 1:
                ((GameController)model.owner).navigateTo(model.item);
                break;

            case 2:
                // If button 2 arrives with an empty caption, the owner gets an entry built from a
                // string-table message instead.
                if (model.caption != null && model.caption.length() > 0)
                {
                    ((GameController)model.owner).setPhoneText(model.caption);
                } else
                {
                    model.owner.addEntryAt(null, StringTable.getString(74), 4, -1);
                }
                break;

            case 3:
                model.owner.hasFlag(1);
                model.owner.matchesSet(model.title, model.caption, model.item);
                break;

            case 4:
                // With the listener at index 4, button 4 hands the item to the listener; otherwise
                // the owner opens a location for the item at the model's level.
                if (model.listener != null && model.listener.getIndex() == 4)
                {
                    model.owner.hasFlag(1);
                    model.listener.addItem(model.item);
                    break;
                }

                ((GameController)model.owner).openLocationFor(model.item, model.level);
                break;

            case 5:
                // Buttons 5 and 6 act only while the listener's index is 4; onShow shows them when
                // its position is 4.
                if (model.listener.getIndex() == 4)
                {
                    model.owner.hasFlag(1);
                    model.listener.startPlayback();
                }
                break;

            case 6:
                if(model.listener.getIndex() == 4)
                {
                    model.owner.hasFlag(1);
                    model.listener.stopPlayback();
                }
                break;

            default:
                super.onCommand(commandbar);
                break;
        }
    }

}
