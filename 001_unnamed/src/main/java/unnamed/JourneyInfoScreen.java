/*
 * Shows route progress: a FormTitleB header with a distance and a time value, above five icon rows
 * for current area, next item, departure time, distance and arrival time. render fills the header
 * and rows from its string arguments and from the display fields duration, routePos and finished,
 * and uses placeholders once the route is finished. Commands are removed and then added again on
 * each onDisplay and update2, so none is attached twice. Pressing '#' while a route session exists
 * refreshes the soft keys.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class JourneyInfoScreen extends DetailScreen implements KeyHandler, ViewHost
{
    /**
     * Default system font, used only to measure the widths of the texts set in render.
     */
    private static final Font labelFont = Font.getFont(0, 0, 0);

    private Command detailCommand = new BackAction(this, StringTable.get((short)220), 4, 1);
    
    private CommandMenu2 listView;

    private Image   icon2;
    private String  title;
    private String  subtitle;
    private String  timeText;
    private String  departureText;

    private String  arrivalText;
    private String  delayText;
    private String  timeLabel;
    private String  distanceLabel;
    /**
     * Captions are looked up once and given a trailing colon. They label the time, distance and
     * arrival rows.
     */
    private String timeCaption = StringTable.get((short)469) + ":";
    private String distanceCaption = StringTable.get((short)468) + ":";
    private String eatCaption = StringTable.get((short)537) + ":";

    private PaddedTextItem areaRow, nextRow, timeRow, delayRow, eatRow;

    private int maxLabelWidth;

    public JourneyInfoScreen()
    {
        timeLabel = StringTable.get((short)56) + ":";
        distanceLabel = StringTable.get((short)792) + ":";
        Image  youAreOnIcon = Item.loadImage("/you_are_on.png");
        Image  nextIcon = Item.loadImage("/next.png");
        Image  timeIcon = Item.loadImage("/time.png");
        Image  distanceIcon = Item.loadImage("/distance.png");
        Image  eatIcon = Item.loadImage("/eat.png");

        // Each row starts with a single space as its value until render sets real text.
        areaRow = new PaddedTextItem(youAreOnIcon, distanceLabel, " ", Styles.infoRow);
        areaRow.focusable = true;
        nextRow = new PaddedTextItem(nextIcon, timeLabel , " ", Styles.infoRow);
        timeRow = new PaddedTextItem(timeIcon, timeCaption, " ", Styles.infoRow);
        delayRow = new PaddedTextItem(distanceIcon, distanceCaption, " ", Styles.infoRow);
        eatRow = new PaddedTextItem(eatIcon, eatCaption, " ", Styles.infoRow);
        CanvasHelper  screen = CanvasHelper.getInstance();
        int width = screen.getWidth();
        // the header takes the height left over by the rows
        int headerHeight = screen.getHeight() + screen.getOffset() - (timeRow.getHeight(width) + delayRow.getHeight(width) + eatRow.getHeight(width) + areaRow.getHeight(width) + nextRow.getHeight(width));
        // For example, a 320 pixel screen with offset 0 and five 40 pixel rows leaves a 120 pixel
        // header.
        listView = new SeparatorRenderer(new FormTitleB(null, null, headerHeight), Styles.infoList);
        listView.setCompact(true);
        // The append order fixes the row order: area, next, time, distance, arrival.
        listView.appendItem(areaRow);
        listView.appendItem(nextRow);
        listView.appendItem(timeRow);
        listView.appendItem(delayRow);
        listView.appendItem(eatRow);
        rebuildCommands();
        listView.setItemListener(this);
    }

    public final void onDisplay(Display display)
    {
        onSuspend();
        listView.setActive(BaseScreen.markState, Styles.menuStyle);
        // Removing first keeps rebuildCommands from adding the same commands a second time.
        removeCommands();
        rebuildCommands();
        listView.setDisplay(display);
        listView.repaintScreen();
    }

    public final CommandMenu2 getModel()
    {
        return listView;
    }

    public final WidgetModel getView()
    {
        return Styles.menuStyle;
    }

    public final void update2()
    {
        removeCommands();
        rebuildCommands();
        listView.invalidateLayout();
        onSuspend();
    }

    protected final void render(String areaTitle, String nextTitle, String timeTitle, String title, String distance, Image currentPlaceIcon)
    {
        this.title = areaTitle;
        subtitle = nextTitle;
        departureText = timeTitle;
        timeText = title;
        icon2 = currentPlaceIcon;
        StringBuffer stringbuffer = new StringBuffer();
        // The duration is in seconds, so a duration of 600 gives a time of day ten minutes from
        // now.
        long arrivalTime = display.duration * 1000L + System.currentTimeMillis();
        UnitStrings   df = UnitStrings.defaultInstance;
        // A finished route shows "--:--" instead of a clock time.
        if (display.finished)
        {
            stringbuffer.setLength(0);
            stringbuffer.append("--:--");
        }
        else
        {
            df.appendTimeOfDay(arrivalTime, stringbuffer, false);
        }
        arrivalText = stringbuffer.toString();
        stringbuffer.setLength(0);
        // routePos is formatted as a distance for the distance row; it is replaced by "--" once
        // the route is finished.
        int delay = display.routePos;
        boolean  doColor = true;
        df.appendDistance(delay, stringbuffer, doColor);
        delayText = stringbuffer.toString();
        if (display.finished)
        {
            stringbuffer.setLength(0);
            delayText = "--";
        }
        
        // The widest of the three texts is measured before timeText may be replaced by "0" below.
        int w2 = labelFont.stringWidth(departureText);
        int w3 = labelFont.stringWidth(timeText);
        int w4 = labelFont.stringWidth(arrivalText);

        maxLabelWidth = w2;
        if (w3 > maxLabelWidth)
            maxLabelWidth = w3;
        if (w4 > maxLabelWidth)
            maxLabelWidth = w4;
        if ( display.finished)
            timeText = "0";

        // The cast holds because the constructor gave listView a FormTitleB as its title.
        FormTitleB  body = (FormTitleB) listView.alertMessage;
        body.setText(distance);
        body.setValue(timeText, icon2);

        // A local copy keeps departureText unchanged while the row shows "--:--" after the route
        // is finished.
        String dt = departureText;
        if (display.finished)
            dt = "--:--";
        timeRow.setText(dt);
        delayRow.setText(delayText);
        eatRow.setText(arrivalText);
        nextRow.setText(subtitle);
        areaRow.setText(this.title);

        // Layout is recomputed because the new texts can change item sizes.
        listView.invalidateLayout();
    }

    protected final void onAction()
    {
        MainController.toggleMark((ViewHost) this);
    }

    private void rebuildCommands()
    {
        listView.addCommand(backCommand, false);
        listView.addCommand(menuCommand, true);
        listView.addCommand(detailCommand, false);
        Labels.addChoice(listView, cancelCommand, saveCommand);
        listView.addCommand(deleteCommand, false);
        // okCommand is added only while rerouting is disabled; removeCommands removes it in every
        // case.
        if ( !context.isRerouteEnabled())
        {
            listView.addCommand(okCommand, false);
        }
    }

    private void removeCommands()
    {
        listView.removeCommand(detailCommand);
        listView.removeCommand(backCommand);
        listView.removeCommand(deleteCommand);
        listView.removeCommand(menuCommand);
        listView.removeCommand(okCommand);
    }

    public final boolean handleKey(int keyCode, int action)
    {
        if( context.getRouteSession() != null)
        {
            // Only this key, and only while a route session exists, is consumed; every other key
            // returns false and is passed on.
            if ( keyCode == 35)// '#' key
            {
                updateSoftKeys();
                return true;
            }
        }

        return false;
    }

    static ScreenManager getScreenManager()
    {
        return navigator;
    }
}
