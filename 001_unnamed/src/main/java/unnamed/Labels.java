/*
 * Holds the shared LCDUI commands that screens add to their menus and compare against by identity.
 * Only spaceCommand exists from class load; every other field stays null until initCommands builds
 * it from the string table, so initCommands must run before any screen uses them. addChoice puts a
 * pair of these commands on a menu and enables one of them.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class Labels {
    static Command actionCommand;
    public static Command backCommand;
    static Command spaceCommand;
    static Command settingsCommand;
    static Command aboutCommand;
    public static Command confirmCommand;
    static Command cancelCommand;
    static Command skipCommand;
    static Command startCommand;
    public static Command stopCommand;
    static Command clearCommand;
    static Command editCommand;
    static Command deleteCommand;
    static Command closeCommand;
    public static Command selectCommand;
    static Command viewCommand;
    static Command refreshCommand;
    static Command blankCommand;
    static Command sendCommand;
    static Command yesCommand;
    static Command noCommand;
    public static Command unlabeledCommand;
    public static Command retryCommand;
    public static Command leftCommand;
    public static Command rightCommand;
    public static Command moreCommand;
    static Command backwardCommand;
    static Command homeCommand;
    public static Command menu;
    public static Command report;
    public static Command restart;
    public static Command open;
    public static Command back;
    public static Command help;
    public static Command play;
    public static Command resume;
    public static Command pause;
    public static Command settings;
    public static Command close;
    public static Command options;
    public static Command next;
    public static Command previous;
    public static Command map;
    public static Command list;
    public static Command save;
    public static Command remove;
    public static Command replay;
    public static Command enable;
    public static Command disable;
    public static Command wholeRoute;
    public static Command mapSelect;
    public static Command route;

    static {
        // Built at class load because its label is a fixed space and needs no string table.
        spaceCommand = new Command(" ", 1, 8);
    }

    /**
     * Adds both commands, then enables only one: the default when BaseScreen4.debugMode is set,
     * otherwise the secondary.
     */
    public static void addChoice(Refreshable menu, Command defaultCommand, Command secondaryCommand) {
        menu.addCommand(defaultCommand);
        menu.addCommand(secondaryCommand);
        if (BaseScreen4.debugMode) menu.setCommandEnabled(defaultCommand, true);
        else menu.setCommandEnabled(secondaryCommand, true);
    }

    /**
     * Each Command gets a label, a MIDP type and a priority; types here are 1 SCREEN, 2 BACK, 3
     * CANCEL, 4 OK and 5 HELP, and a lower priority number ranks the command higher when the
     * device maps commands to keys.
     */
    public static void initCommands(LaneImageFactory strings) {
        startCommand = new Command(strings.getText((short) 130), 4, 0);
        confirmCommand = new Command(strings.getText((short) 128), 4, 0);
        stopCommand = new Command(strings.getText((short) 701), 4, 0);
        cancelCommand = new Command(strings.getText((short) 704), 4, 0);
        skipCommand = new Command(strings.getText((short) 132), 4, 0);
        // menu, report, restart and blankCommand share label 377, and play, resume and replay
        // share 338; they are still distinct objects, so screens that test commands with == tell
        // them apart.
        menu = new Command(strings.getText((short) 377), 1, 0);
        editCommand = new Command(strings.getText((short) 702), 1, 1);
        selectCommand = new Command(strings.getText((short) 252), 1, 2);
        viewCommand = new Command(strings.getText((short) 214), 1, 3);
        deleteCommand = new Command(strings.getText((short) 135), 1, 3);
        report = new Command(strings.getText((short) 377), 1, 4);
        restart = new Command(strings.getText((short) 377), 1, 4);
        sendCommand = new Command(strings.getText((short) 47), 1, 5);
        yesCommand = new Command(strings.getText((short) 464), 1, 6);
        noCommand = new Command(strings.getText((short) 463), 1, 6);
        actionCommand = new Command(strings.getText((short) 524), 1, 7);
        settingsCommand = new Command(strings.getText((short) 703), 1, 8);
        aboutCommand = new Command(strings.getText((short) 124), 1, 9);
        clearCommand = new Command(strings.getText((short) 525), 1, 10);
        blankCommand = new Command(strings.getText((short) 377), 1, 4);
        refreshCommand = new Command(strings.getText((short) 222), 1, 0);
        unlabeledCommand = new Command("", 1, 0);
        // retryCommand is typed HELP with priority 98, and homeCommand below is typed CANCEL with
        // priority 99.
        retryCommand = new Command(strings.getText((short) 126), 5, 98);
        closeCommand = new Command(strings.getText((short) 714), 2, 99);
        homeCommand = new Command(strings.getText((short) 123), 3, 99);
        // backCommand and back are BACK commands at priority 98, and closeCommand is BACK at 99,
        // so the platform ranks the first two above it.
        backCommand = new Command(strings.getText((short) 705), 2, 98);
        open = new Command(strings.getText((short) 526), 1, 1);
        String leftText;
        String rightText;
        // On the platform this check detects, the left and right labels come from string ids 895
        // and 896 instead of 835 and 836.
        if (CanvasHelper.isMainPlatformNokiaE90()) {
            leftText = strings.getText((short) 895);
            rightText = strings.getText((short) 896);
        }
        else {
            leftText = strings.getText((short) 835);
            rightText = strings.getText((short) 836);
        }
        leftCommand = new Command(leftText, 1, 11);
        rightCommand = new Command(rightText, 1, 12);
        moreCommand = new Command(strings.getText((short) 465), 1, 4);
        backwardCommand = new Command(strings.getText((short) 473), 1, 5);
        new Command(strings.getText((short) 330), 2, 99);
        back = new Command(strings.getText((short) 330), 2, 98);
        help = new Command(strings.getText((short) 333), 1, 0);
        play = new Command(strings.getText((short) 338), 1, 0);
        resume = new Command(strings.getText((short) 338), 1, 0);
        pause = new Command(strings.getText((short) 336), 1, 0);
        settings = new Command(strings.getText((short) 335), 1, 2);
        close = new Command(strings.getText((short) 331), 2, 98);
        options = new Command(strings.getText((short) 334), 1, 2);
        next = new Command(strings.getText((short) 56), 1, 5);
        previous = new Command(strings.getText((short) 55), 1, 5);
        map = new Command(strings.getText((short) 218), 1, 3);
        list = new Command(strings.getText((short) 700), 1, 3);
        save = new Command(strings.getText((short) 119), 1, 4);
        remove = new Command(strings.getText((short) 138), 1, 4);
        replay = new Command(strings.getText((short) 338), 1, 0);
        enable = new Command(strings.getText((short) 527), 1, 3);
        disable = new Command(strings.getText((short) 528), 1, 3);
        wholeRoute = new Command(strings.getText((short) 854), 1, 3);
        // mapSelect uses the same label (701) and OK type as stopCommand, but is a separate
        // object.
        mapSelect = new Command(strings.getText((short) 701), 4, 0);
        route = new Command(strings.getText((short) 121), 1, 0);
    }
}
