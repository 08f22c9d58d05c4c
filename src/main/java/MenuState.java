import javax.microedition.lcdui.Graphics;

/**
 * Menu state shared by StateUpdater, ScreenRenderer and WaveScheduler, the frames and layout of
 * the menu screens, and buildMenu, which builds their GUI tree.
 */
public class MenuState extends GuiItems {

    // font slots of TextRenderer.fonts
    public static int fontLarge = 1;
    public static int fontSmall = 2;

    // intro: 1 shows the title for timer ms, 2 and 3 lead to 4, the running menu
    public static int state;
    public static int timer = 1500;
    public static int action;
    public static int menuMask;
    public static boolean introDone;
    public static boolean holdEnding;
    public static boolean nameEntryPending;
    // high-score table B shown instead of A
    public static boolean tableB;
    public static boolean dirty;
    // the first update builds the menu
    public static boolean pendingRefresh = true;
    // a screen change runs: active until the new screen is set up, running until it has come in
    public static boolean active;
    public static boolean running;
    public static boolean hudHidden;
    public static boolean hintPending;

    /**
     * Text ids of the labels. The static block fills them with consecutive ids starting at 310.
     */
    public static int[] labelIds = new int[51];
    public static String[] helpLines;
    public static String statusText;
    public static String[][] menuLabels = new String[3][];
    public static int currentLabelId = -1;
    public static String scoreText;
    // text of the text panel (state 1048576)
    public static int textId = 395;

    // sine offsets of the indicators, marquee scroll, transition shift and counters
    public static int[] waveValues = new int[2];
    public static int marqueeX;
    public static int baseX;
    public static int[] counters = new int[6];

    public static int marginX;
    public static int rowY;

    // frames
    public static int bodyItem, buttonA, buttonB, labelItem, dividerItem, capTopItem, capBottomItem, backgroundItem;
    public static int arrowLeft, arrowRight, indicatorOn, indicatorIcon;

    // items
    public static short mainList, optionsList, pauseList, languageList;
    public static short timeRankIcon, pointsRankIcon, accuracyRankIcon, scoreRankIcon;
    public static short[] rowNames = new short[5];
    public static short[] rowScores = new short[5];
    public static short nameHeader, scoreHeader, versionLabel;

    static {
        // labelIds[0] is 310 and labelIds[50] is 360.
        for (int i = 0; i < labelIds.length; i++) {
            labelIds[i] = 310 + i;
        }
    }

    // option marks follow the saved settings
    public static void refreshOptionFlags() {
        StateUpdater.setMusicFlags();
        StateUpdater.setSoundFlags();
        StateUpdater.setAimMarkerFlags();
    }

    public static void refreshFrames() {
        backgroundItem = HudText.loadFrame(296);
        capTopItem = HudText.loadFrame(315);
        bodyItem = HudText.loadFrame(305);
        capBottomItem = HudText.loadFrame(316);
        labelItem = HudText.loadFrame(290);
        buttonA = HudText.loadFrame(321);
        buttonB = HudText.loadFrame(314);
        dividerItem = HudText.loadFrame(312);
        arrowLeft = HudText.loadFrame(307);
        arrowRight = HudText.loadFrame(308);
        indicatorOn = HudText.loadFrame(309);
        indicatorIcon = HudText.loadFrame(310);
    }

    public static void refreshLayout() {
        marginX = 0;
        rowY = toScreenY(100);
    }

    // texts of the three plain-string labels, again after a language change
    public static void setLabels(short name, short score, short version) {
        // Reads ids 396 to 398, the same texts buildMenu gives nameHeader, scoreHeader and
        // versionLabel.
        setText(name, getScene().getText(396));
        setText(score, getScene().getText(397));
        setText(version, getScene().getText(398));
    }

    // the logo shows on the main menu only
    public static void showLogo(boolean on) {
        if (on) {
            setFlag(262144);
        } else {
            clearFlag(262144);
        }
    }

    // over a stage the menu backdrop is not drawn
    public static void setOverStage(boolean on) {
        if (on) {
            // Clearing 65536 hides the four backdrop sprites and the version label, which were
            // created with that flag.
            clearFlag(65536);
        } else {
            setFlag(65536);
        }
    }

    /**
     * Builds the GUI tree, children first; the root, made last, is what paint draws. Items are
     * shown by screen state (mask) and by flags: 65536 backdrop, 1 | 1024 any menu screen, the
     * rest as StateUpdater sets them.
     */
    public static void buildMenu() {
        WaveScheduler.buildSineTable(toScreenX(4));
        // all is 1025. Items given it as their flag show on any menu screen.
        int all = 1 | 1024;
        int top = rightPanelWidth + tinyGap;
        // Each list entry takes step in height: one banner plus spacingFive.
        int step = bannerHeight + spacingFive;
        int bottom = rightPanelX - tinyGap;
        // The masks of every screen with a banner list, one per createList call below. The list
        // scroll marks show on all of them.
        int lists = 1 | 2 | 4 | 32 | 64 | 256 | 2048 | 4194304;
        int x = getHalfWidth() + marginX;
        int h = getFontHeight(fontSmall) + mediumGap;
        // There are 48 slots and the code below fills 39. More than 9 further items would overflow
        // this array.
        short[] root = new short[48];
        int n = 0;
        // Backdrop pieces carry flag 65536, which setOverStage clears to hide them over a stage.
        root[n++] = createSprite(0, 0, 0, false, -60, -60, 0, -1, 65536, 0, 0);
        root[n++] = createSprite(0, 0, 0, false, -50, -50, 0, -1, 65536, 0, 0);
        root[n++] = createSprite(0, 0, 0, false, 284, -1, 0, -1, 65536, 0, 0);
        root[n++] = createSprite(0, getViewHeight(), 32, false, 306, -1, 0, -1, 65536, 0, 0);
        // With mask 1 and flag 262144, the logo appears only on the main menu screen while
        // showLogo(true) holds.
        root[n++] = createSprite(smallGap, smallGap, 0, false, 322, -1, 0, 1, 262144, 0, 0);
        root[n++] = mainList = createList(1, new int[] { 361, 362, 363, 364, 391, 365 }, null, columnCount, top, step);
        root[n++] = createList(2, new int[] { 366, 367 }, null, 2, top, step);
        root[n++] = createList(32, new int[] { 368, 369 }, null, 2, top, step);
        root[n++] = createList(64, new int[] { 368, 369 }, null, 2, top, step);
        root[n++] = createList(256, new int[] { 370, 371, 372 }, null, 3, top, step);
        // The first three options get On and Off marks from the flag pairs 64/128, 256/512 and
        // 16384/32768.
        root[n++] = optionsList = createList(4, new int[] { 373, 374, 375, 376, 377, 392 }, new int[] { 64, 256, 16384 }, columnCount, top, step);
        root[n++] = pauseList = createList(2048, new int[] { 390, 399, 400 }, null, columnCount, top, step);
        root[n++] = languageList = createList(4194304, new int[] { 378 }, null, columnCount, top, step);
        // list scroll marks, text page scroll marks
        root[n++] = createSprite(x, top, 33, false, arrowUpImage, -1, 0, lists, 4096, 0, 0);
        // The down mark sits below the last of columnCount rows. For example, 6 rows with step 30
        // put it at top + 180.
        root[n++] = createSprite(x, top + columnCount * step, 17, false, arrowDownImage, -1, 0, lists, 8192, 0, 0);
        root[n++] = createSprite(x, top, 17, false, arrowUpImage, -1, 0, 8 | 128, 8, 0, 0);
        root[n++] = createSprite(x, bottom, 33, false, arrowDownImage, -1, 0, 8 | 128, 16, 0, 0);
        // Both text panels are inset by mediumGap + 6 at the top and bottom, which leaves room for
        // the page scroll marks. Text 393 shows on screen 8 and text 394 on screen 128.
        root[n++] = createView(x, top + mediumGap + 6, 17, false, contentWidth, bottom - top - 2 * (mediumGap + 6), 393, fontSmall, 8, all, 0);
        root[n++] = createView(x, top + mediumGap + 6, 17, false, contentWidth, bottom - top - 2 * (mediumGap + 6), 394, fontSmall, 128, all, 0);
        // high scores: table mark, headers, five rows
        root[n++] = createSprite(x, top, 17, false, 332, 333, 512, 32768 | 2097152, all, 0, 0);
        root[n++] = nameHeader = createText(paddingFive * 4, top + h, 20, false, getScene().getText(396), fontSmall, wideGap / 2, 32768 | 2097152, all, 0);
        root[n++] = scoreHeader = createText(getViewWidth() - paddingFive * 4, top + h, 24, false, getScene().getText(397), fontSmall, wideGap / 2, 32768 | 2097152, all, 0);
        for (int i = 0; i < 5; i++) {
            // The headers sit one small-font line below top, and the rows start two large-font
            // lines down. With a large font of 12 and mediumGap 4, row 0 is at top + 32 and row 4
            // at top + 96.
            int y = top + (i + 2) * (getFontHeight(fontLarge) + mediumGap);
            root[n++] = rowNames[i] = createText(paddingFive * 4, y, 20, false, "", fontLarge, wideGap * 2 / 3, 32768 | 2097152, all, 0);
            root[n++] = rowScores[i] = createText(getViewWidth() - paddingFive * 4, y, 24, false, "", fontLarge, wideGap / 3, 32768 | 2097152, all, 0);
        }
        root[n++] = versionLabel = createText(x, bottom, 33, false, getScene().getText(398), fontSmall, contentWidth, 1, 65536, 0);
        // soft keys, pressed by FIRE or the key itself
        root[n++] = createSprite(0, getViewHeight(), 32, false, 311, 317, 1, -1, 4, 0, 0);
        root[n++] = createSprite(getViewWidth(), getViewHeight(), 40, false, 311, 317, 2, -1, 2, 0, 0);
        // rank icons of the stage statistics
        int iy = bottom - resolveWidth(331);
        // Four icons centred on x, 2 * bannerHeight apart. With bannerHeight 20 they sit at x -
        // 60, x - 20, x + 20 and x + 60.
        timeRankIcon = createSprite(x - 3 * bannerHeight, iy, 17, false, 331, -1, 0, 262144, all, 0, 0);
        pointsRankIcon = createSprite(x - bannerHeight, iy, 17, false, 331, -1, 0, 262144, all, 0, 0);
        accuracyRankIcon = createSprite(x + bannerHeight, iy, 17, false, 331, -1, 0, 262144, all, 0, 0);
        scoreRankIcon = createSprite(x + 3 * bannerHeight, iy, 17, false, 331, -1, 0, 262144, all, 0, 0);
        root[n++] = timeRankIcon;
        root[n++] = pointsRankIcon;
        root[n++] = accuracyRankIcon;
        root[n++] = scoreRankIcon;
        // Only the n filled slots go to the root, so no unused zero entries reach it.
        short[] children = new short[n];
        System.arraycopy(root, 0, children, 0, n);
        // The root is created last, once all its children exist. It covers the whole view with
        // mask -1.
        createItem(0, 0, 0, false, getViewWidth(), getViewHeight(), -1, -1, 0, 0, children);
        // Sets flag 65536 so the backdrop shows on the first menu.
        setOverStage(false);
        // the menus start at the boot table
        getScene().select(0, 0, false);
    }

    private static final int arrowUpImage = 318;
    private static final int arrowDownImage = 319;

    /**
     * A list of banners, one per entry, the focused one (alt bit of its position) lit; the label
     * of an entry scrolls when it is wider than its banner. onBits adds On / Off marks to the
     * first entries.
     */
    private static short createList(int mask, int[] texts, int[] onBits, int rows, int top, int step) {
        int all = 1 | 1024;
        // Centres the label in its banner. A banner of 30 and a font of 14 give y = 8.
        int y = (bannerHeight - getFontHeight(fontLarge)) / 2;
        short[] entries = new short[texts.length];
        for (int i = 0; i < texts.length; i++) {
            // Each entry has its own alt bit, starting at 4. Entry 0 uses 4 and entry 5 uses 128.
            short banner = createSprite(0, 0, 0, true, -20, -10, 1 << (i + 2), mask, all, 0, 0);
            short label = createAutoItem(marginX, y, 17, true, texts[i], fontLarge, bannerWidth - 4 * paddingFive, mask, all, 0, 1 << (i + 2));
            short[] parts = { banner, label };
            // Entries beyond the end of onBits get no marks, and a null onBits gives none at all.
            if (onBits != null && i < onBits.length) {
                int vx = (bannerWidth - getViewWidth()) / 2 - paddingFive;
                // The Off mark uses the flag bit just above the On bit, for example 64 and 128.
                parts = new short[] { banner, label,
                    createAutoItem(vx, y, 24, true, 379, fontSmall, bannerWidth, mask, onBits[i], 0, 0),
                    createAutoItem(vx, y, 24, true, 380, fontSmall, bannerWidth, mask, onBits[i] << 1, 0, 0) };
            }
            // Entries stack step apart inside the list, with entry i at i * step.
            entries[i] = createItem(0, i * step, 0, true, getViewWidth(), bannerHeight, mask, all, 0, 0, parts);
        }
        // The tiled container is rows * step high and shows rows entries at once. For example, 2
        // rows of step 30 give 60.
        return createTiled(0, top, 0, false, getViewWidth(), rows * step, mask, all, 0, 0, rows, step, entries);
    }

    // HudText and TextRenderer calls the menu renderers make
    public static final Game getScene() {
        return HudText.getScene();
    }

    public static final int getViewWidth() {
        return HudText.getViewWidth();
    }

    public static final int getViewHeight() {
        return HudText.getViewHeight();
    }

    public static final int getHalfWidth() {
        return HudText.getHalfWidth();
    }

    public static final int getItemWidth(int frame) {
        return HudText.getItemWidth(frame);
    }

    public static final int getItemHeight(int frame) {
        return HudText.getItemHeight(frame);
    }

    public static final int getFontHeight(int font) {
        return HudText.getFontHeight(font);
    }

    public static final int measureString(int id, int font) {
        return HudText.measureString(id, font);
    }

    public static final void drawItem(Graphics g, int frame, int x, int y) {
        HudText.drawItem(g, frame, x, y);
    }

    public static final void drawItemAt(Graphics g, int frame, int x, int y, int anchor) {
        HudText.drawItemAt(g, frame, x, y, anchor);
    }

    public static final void drawCachedText(Graphics g, int id, int x, int y, int anchor) {
        HudText.drawCachedText(g, id, x, y, anchor);
    }
}
