/*
 * Holds package-wide layout sizes, colour levels, timing values and flags as mutable static
 * fields. One static initializer gives them their starting values when the class is first used.
 * Nothing here computes anything: readers take the values directly. Because the fields are not
 * final, any code in the package can replace a default at run time, and every later reader then
 * sees the new value.
 */
package unnamed;

final class LayoutConfig {
    static int smallGap;
    static int mediumGap;
    static int tallRowHeight;
    static int rowHeight;
    static int iconSize;
    static int tinyGap;
    static int wideButtonWidth;
    static int screenWidth;
    static int headerHeight;
    static int edgeInset;
    static boolean soundEnabled;
    static boolean showHints;
    static int columnCount;
    static int noColor;
    static int highlightColor;
    static int barWidth;
    static int barHeight;
    static int dimColor;
    static int lightColor;
    static int lightTint;
    static int sliderWidth;
    static int topMargin;
    static int bottomMargin;
    static int scrollStep;
    static int timeoutLong;
    static int timeoutShort;
    static int pollDelay;
    static int retryDelay;
    static int connectTimeout;
    static int readTimeout;
    static int maxRetries;
    static int maxWidth;
    static int minWidth;
    static int panelWidth;
    static int panelHeight;
    static int iconPadding;
    static boolean verbose;
    static int maxBytes;
    static int listRowHeight;
    static int cellPadding;
    static int cellWidth;
    static int cellHeight;
    static int maxItems;
    static int itemLimit;
    static int bufferSize;

    /**
     * No instance is ever needed, since all state is static.
     */
    LayoutConfig() {
    }

    static {
        // Runs once, on first use of the class. Several pairs share a value, such as timeoutLong
        // and timeoutShort at 7000, topMargin and bottomMargin at 40, and maxItems and itemLimit
        // at 60. Changing one of a pair leaves its twin as it was.
        smallGap = 2;
        mediumGap = 20;
        tallRowHeight = 60;
        rowHeight = 35;
        iconSize = 20;
        tinyGap = 5;
        wideButtonWidth = 70;
        screenWidth = 290;
        headerHeight = 45;
        edgeInset = 10;
        soundEnabled = false;
        showHints = true;
        columnCount = 2;
        noColor = 20;
        highlightColor = 120;
        barWidth = 80;
        barHeight = 80;
        dimColor = 50;
        lightColor = 200;
        lightTint = 160;
        sliderWidth = 75;
        topMargin = 40;
        bottomMargin = 40;
        scrollStep = 20;
        timeoutLong = 7000;
        timeoutShort = 7000;
        pollDelay = 6000;
        retryDelay = 7000;
        connectTimeout = 6500;
        readTimeout = 2000;
        maxRetries = 3;
        maxWidth = 250;
        minWidth = 150;
        panelWidth = 100;
        panelHeight = 130;
        iconPadding = 20;
        verbose = false;
        maxBytes = 20000;
        listRowHeight = 45;
        cellPadding = 20;
        cellWidth = 40;
        cellHeight = 50;
        maxItems = 60;
        itemLimit = 60;
        bufferSize = 400;
    }
}
