/*
 * Drives the game's top-level screen from the canvas frame callbacks: onTick measures the elapsed
 * milliseconds and feeds update, and drawContent paints the frame for the current
 * AnimatedCanvasBase.gameState. Startup goes through game states 0 (load assets, text and the
 * Cheats-enabled property), 1 (a one-second wait) and 2 (ticking the Loader) to reach 4. States 3,
 * 9 and 10 tick the Loader and then switch to nextState or to 4, and changeState does each state's
 * entry work. While the debug console is visible it takes over both updating and drawing, and its
 * key-driven menu can pick a level and scene, start or rebuild a level, toggle cheats and page the
 * image cache. hideNotify and showNotify set pendingPause and deferredRestart, which later frames
 * consume.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Top-level screen for the game. The debug console menu and the boot/loading/in-game state machine
 * both run from the frame callbacks here. Game state codes come from AnimatedCanvasBase.gameState;
 * console menu codes come from the state field.
 */
public final class Game extends GameApp {

    /**
     * Left cap, tiling middle and right cap of the loading bar; loadImages fills them during game
     * state 0, drawLoadingBar uses them, and they are null until then.
     */
    private Image barLeft = null;
    private Image barRight = null;
    private Image barTile = null;
    /**
     * Caption above the loading bar; changeState sets it to text 70 on entering game state 3 and
     * sets it to null on entering any other state.
     */
    private String statusText = null;
    /**
     * Reassigned to 187 at the start of every drawLoadingBar call.
     */
    private static int barWidth = 0;
    public static Game instance;
    public static int fontSoftKeys;
    public static int musicTrack;
    public static int fontMedium;
    public static int soundVolume;
    public static int spareCounter;
    public static int spareFlag;
    public static boolean soundOn = true;
    /**
     * Id returned by HudText.loadFrame(26) at boot and drawn centred in game state 2; set to -1
     * once game state 10 has released it.
     */
    private int bgImageId;
    /**
     * Recorded on entering game state 1; update leaves that state once GameMath.elapsedMillis() is
     * 1000 or more past it.
     */
    private long menuStartTime;
    /**
     * Target game state for the loading (3) and unloading (9) states; when the Loader is ready it
     * is passed to changeState and then reset to -1.
     */
    public int nextState;
    /**
     * Console menu code: 1 main menu, 2 level, 3 scene, 5 cheats, 6 image cache preview. It stays
     * -1 unless the constructor opens menu 1, which it does only when Console.enabled is true.
     */
    public int state = -1;
    private Console console = null;
    /**
     * Level and scene picked in the console menus; both start at 1 and are clamped back to 1 when
     * a menu is redrawn while below 1, with no upper limit.
     */
    private int levelNumber = 1;
    private int sceneNumber = 1;
    public static boolean unlimitedAmmo = false;
    public static boolean unlimitedLife = false;
    public static int levelMusic;
    /**
     * Set by onHide when the canvas is hidden; while true, update only waits for a resume key and
     * drawContent darkens the frame and shows text 9.
     */
    private boolean pendingPause = false;
    /**
     * -1 means no language has been chosen; boot then loads text 0, and buildString must not be
     * called.
     */
    public static int language = -1;
    public static boolean exiting = false;
    /**
     * Initialised at construction, so the first onTick delta covers the time since the screen was
     * built.
     */
    private long lastTickTime = System.currentTimeMillis();
    /**
     * Wrapped lines of the pause text, rebuilt on every frame that draws the pause overlay.
     */
    private String[] textLines = null;
    /**
     * Set by onShow when the app comes back while exiting; the next full update plays the pending
     * music and clears it.
     */
    public static boolean deferredRestart = false;
    /**
     * One shared slot written by saveClip and read by restoreClip, so a second saveClip before
     * restoreClip overwrites the first.
     */
    private static int clipX;
    private static int clipY;
    private static int clipW;
    private static int clipH;

    /**
     * Refuses a switch to the menu already shown, logging it through fatalError and leaving the
     * display as it is; otherwise it redraws the console for the new menu. The constructor's first
     * call goes from -1 to 1.
     */
    private void setState(int newState) {
        if (state == newState) {
            console.fatalError("Trying to set console to state in wich it already is!");
            return;
        }
        state = newState;
        updateMenu();
    }

    /**
     * Passes the message to the base logger and also echoes it into the console with mask -1,
     * which has every bit set.
     */
    public final void logMessage(String message, int level) {
        super.logMessage(message, level);
        Console.getInstance().logWithMask(message, -1);
    }

    /**
     * Redraws the console for the current menu code. Menus 1, 2, 3 and 5 first switch auto-scroll
     * on, toggling only when it is off because toggleAutoScroll flips it. Menu 6 only clears the
     * console, and any other code leaves it untouched.
     */
    private void updateMenu() {
        switch (state) {
            case 1:
                console.clear();
                if (!console.autoScroll) {
                    console.toggleAutoScroll();
                }
                console.logWithLevel("===== MENU =====", (short) 3, 16777216);
                console.logWithLevel(new StringBuffer().append("Level: ").append(levelNumber).toString(), (short) 4, 16777216);
                console.logWithLevel(new StringBuffer().append("Scene: ").append(sceneNumber).toString(), (short) 4, 16777216);
                console.logWithLevel("1 - change level...", (short) 4, 16777216);
                console.logWithLevel("2 - change scene...", (short) 4, 16777216);
                console.logWithLevel("3 - launch level", (short) 4, 16777216);
                console.logWithLevel("4 - restart level", (short) 4, 16777216);
                console.logWithLevel("5 - cheats menu", (short) 4, 16777216);
                console.logWithLevel("6 - img cache preview", (short) 4, 16777216);
                break;
            case 5:
                if (!console.autoScroll) {
                    console.toggleAutoScroll();
                }
                showCheatsMenu();
                break;
            case 2:
                if (!console.autoScroll) {
                    console.toggleAutoScroll();
                }
                showLevelMenu();
                break;
            case 3:
                if (!console.autoScroll) {
                    console.toggleAutoScroll();
                }
                showSceneMenu();
                break;
            case 6:
                console.clear();
                break;
        }
    }

    private void showCheatsMenu() {
        console.clear();
        // Applies the same scene clamp as showSceneMenu, then prints each cheat flag with its
        // current value.
        if (sceneNumber < 1) {
            sceneNumber = 1;
        }
        console.logWithLevel("===== CHEATS MENU =====", (short) 3, 16777216);
        console.logWithLevel(new StringBuffer().append("1 - unlimited ammo: ").append(unlimitedAmmo).toString(), (short) 4, 16777216);
        console.logWithLevel(new StringBuffer().append("2 - unlimited life: ").append(unlimitedLife).toString(), (short) 4, 16777216);
        console.logWithLevel("", (short) 4, 16777216);
        console.logWithLevel("Press 0 to back.", (short) 4, 16777216);
    }

    /**
     * The clamp happens here rather than at the decrement, so pressing decrease at scene 1 briefly
     * makes it 0 and this redraw sets it back to 1 before printing.
     */
    private void showSceneMenu() {
        console.clear();
        if (sceneNumber < 1) {
            sceneNumber = 1;
        }
        console.logWithLevel("===== SCENE =====", (short) 3, 16777216);
        console.logWithLevel("Press 3 to increase.", (short) 4, 16777216);
        console.logWithLevel("Press 7 to decrease.", (short) 4, 16777216);
        console.logWithLevel("Press 0 to back.", (short) 4, 16777216);
        console.logWithLevel("=================", (short) 3, 16777216);
        console.logWithLevel("", (short) 3, 16777216);
        console.logWithLevel(new StringBuffer().append("Scene set to: ").append(sceneNumber).toString(), (short) 4, 16777216);
    }

    /**
     * Same layout as showSceneMenu but for the level number; level 1 minus one gives 0, which the
     * clamp turns back into 1.
     */
    private void showLevelMenu() {
        console.clear();
        if (levelNumber < 1) {
            levelNumber = 1;
        }
        console.logWithLevel("===== LEVEL =====", (short) 3, 16777216);
        console.logWithLevel("Press 3 to increase.", (short) 4, 16777216);
        console.logWithLevel("Press 7 to decrease.", (short) 4, 16777216);
        console.logWithLevel("Press 0 to back.", (short) 4, 16777216);
        console.logWithLevel("=================", (short) 3, 16777216);
        console.logWithLevel("", (short) 3, 16777216);
        console.logWithLevel(new StringBuffer().append("Level set to: ").append(levelNumber).toString(), (short) 4, 16777216);
    }

    /**
     * Handles the keys pressed this frame for the current menu, and only the first matching mask
     * in each chain counts. In the main menu the printed options 1 to 6 answer to masks 2, 4, 8,
     * 16, 32 and 64, and mask 128 hides the console. The level, scene and cheat menus use mask 1
     * to go back, matching their printed 0; the level and scene menus use masks 128 and 8 for
     * their printed 7 and 3.
     */
    private void handleInput() {
        switch (state) {
            case 1:
                if (isKeyPressed(2)) {
                    setState(2);
                    return;
                } else if (isKeyPressed(4)) {
                    setState(3);
                    return;
                } else if (isKeyPressed(8)) {
                    // Launching needs game state 4. It hides the console, sets the stage to the
                    // chosen level with 3 lives, makes the scene the start unit and enters the
                    // level.
                    if (AnimatedCanvasBase.gameState == 4) {
                        console.toggleVisible();
                        GameData.setStage((byte) levelNumber);
                        GameData.setLives(3);
                        GameScene.setStartUnit(sceneNumber);
                        GameScene.enterLevel(GameData.getStage(), true);
                        return;
                    }
                    console.fatalError("Cannot start level 'ingame'!");
                    console.fatalError("You can start level only in main menu.");
                    return;
                } else if (isKeyPressed(16)) {
                    // Rebuilding needs game state 6, and the chosen scene becomes the start unit
                    // before the rebuild.
                    if (AnimatedCanvasBase.gameState == 6) {
                        console.toggleVisible();
                        GameScene.setStartUnit(sceneNumber);
                        GameScene.rebuildLevel();
                        return;
                    }
                    console.fatalError("Cannot restart level in main menu!");
                    console.fatalError("You can restart level only 'ingame'.");
                    return;
                } else {
                    if (isKeyPressed(32)) {
                        setState(5);
                        return;
                    } else if (isKeyPressed(64)) {
                        setState(6);
                        return;
                    } else if (isKeyPressed(128)) {
                        console.toggleVisible();
                        return;
                    }
                    return;
                }
            case 2:
                if (isKeyPressed(1)) {
                    setState(1);
                    return;
                } else if (isKeyPressed(128)) {
                    levelNumber--;
                    showLevelMenu();
                    return;
                } else if (isKeyPressed(8)) {
                    levelNumber++;
                    showLevelMenu();
                    return;
                } else {
                    return;
                }
            case 3:
                if (isKeyPressed(1)) {
                    setState(1);
                    return;
                } else if (isKeyPressed(128)) {
                    sceneNumber--;
                    showSceneMenu();
                    return;
                } else if (isKeyPressed(8)) {
                    sceneNumber++;
                    showSceneMenu();
                    return;
                } else {
                    return;
                }
            case 5:
                if (isKeyPressed(1)) {
                    setState(1);
                    return;
                } else if (isKeyPressed(2)) {
                    unlimitedAmmo = !unlimitedAmmo;
                    showCheatsMenu();
                    return;
                } else if (isKeyPressed(4)) {
                    unlimitedLife = !unlimitedLife;
                    showCheatsMenu();
                    return;
                } else {
                    return;
                }
            case 6:
                // The preview has its own masks: 2048 goes back to the main menu, and 65536 and
                // 131072 step the console's image index down and up.
                if (isKeyPressed(2048)) {
                    setState(1);
                    return;
                } else if (isKeyPressed(65536)) {
                    console.changeImageIndex(-1);
                    return;
                } else if (isKeyPressed(131072)) {
                    console.changeImageIndex(1);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Registers the singleton and sets the console's log mask to the same value the menu lines are
     * written with. It opens menu 1 only if Console.enabled is already true at this point, then
     * disables MusicPlayer and hands itself to HudText.
     */
    public Game() {
        instance = this;
        console = Console.getInstance();
        console.setLogMask(16777216);
        if (Console.enabled) {
            setState(1);
        }
        MusicPlayer.disable();
        HudText.setScene(this);
    }

    /**
     * Image ids 325, 323 and 324 become the bar's tile, left cap and right cap.
     */
    private void loadImages() {
        barTile = getDefaultImage(325);
        barLeft = getDefaultImage(323);
        barRight = getDefaultImage(324);
    }

    /**
     * Queues a loader job and enters game state 10, whose update ticks the Loader until it is
     * ready, then switches to 4 and frees the boot image.
     */
    public final void resetGame() {
        Loader.queue(2, 1);
        changeState(10);
    }

    /**
     * Runs once per frame with delta in milliseconds. While a pause is pending, nothing else
     * advances until key 32, key 1048576 or the paused flag ends it. The pending music is then
     * played again, except in game states 0 and 1 or scene state 5.
     */
    private void update(int delta) {
        if (pendingPause) {
            if (isKeyPressed(32) || isKeyPressed(1048576) || InputCanvas.paused) {
                pendingPause = false;
                if (AnimatedCanvasBase.gameState != 1 && AnimatedCanvasBase.gameState != 0 && GameScene.getState() != 5) {
                    instance.playPendingMusic();
                    return;
                }
                return;
            }
            return;
        }
        // elapsed time converted to fixed-point seconds for the console
        int fixedDelta = FixedMath.fixedDiv(FixedMath.toFixed(delta), FixedMath.toFixed(1000));
        try {
            if (Console.enabled) {
                // While Console.enabled, the console is updated every frame, shown or hidden; a 50
                // ms frame hands it one twentieth of a second in fixed point.
                console.update(fixedDelta);
            }
            // A visible console freezes the game: no game state advances, and the console is
            // updated here if the branch above skipped it. Menu keys are read only while it is
            // running, and the return also skips the deferredRestart check below.
            if (console.visible) {
                if (!Console.enabled) {
                    console.update(fixedDelta);
                }
                if (console.running) {
                    handleInput();
                }
                return;
            } else {
                switch (AnimatedCanvasBase.gameState) {
                    case 0:
                        // Boot loads the shared assets, the config bytes, the bar images and the
                        // text, then reads the Cheats-enabled property. Console.enabled becomes
                        // true only when the value is exactly "true", so a missing property or any
                        // other value turns the console off.
                        clearAssets();
                        setAssetFlag(8);
                        getInstance().loadFrameIndex(26, -1, -1, false);
                        bgImageId = HudText.loadFrame(26);
                        getInstance().setAssetFlag(16);
                        Loader.reset();
                        Sprite.loadFrames();
                        GameData.configBytes = readConfig(239);
                        Assets.setGlobalFlag(16);
                        loadImages();
                        if (language != -1) {
                            loadText(language);
                        } else {
                            loadText(0);
                        }
                        String cheats;
                        if ((cheats = readAppProperty("Cheats-enabled")) != null) {
                            Console.enabled = cheats.compareTo("true") == 0;
                        } else {
                            Console.enabled = false;
                        }
                        changeState(1);
                        break;
                    case 1:
                        // The one-second wait counts from menuStartTime, which changeState set on
                        // entering this state; after it, three loader jobs are queued and loader
                        // mode 3 is chosen before game state 2.
                        if (GameMath.elapsedMillis() - menuStartTime >= 1000) {
                            Loader.queue(1, 1);
                            Loader.queue(1, 2);
                            Loader.queue(1, 3);
                            Loader.setMode(3);
                            changeState(2);
                        }
                        break;
                    case 2:
                        // Loader.tick runs only on frames where the Loader is not yet ready; game
                        // state 4 follows once it is.
                        if (Loader.isReady()) {
                            changeState(4);
                        } else {
                            Loader.tick();
                        }
                        break;
                    case 3:
                        if (Loader.isReady()) {
                            Console.getInstance().info(new StringBuffer().append("Is loaded... loadingNextState: ").append(nextState).toString());
                            changeState(nextState);
                            // After loading into game state 6, a non-arcade game whose
                            // stage-plus-one is 5 or 9 in phase 1 also opens the level select map.
                            if (nextState == 6 && !GameData.isArcade() && (GameData.getStagePlusOne() == 5 || GameData.getStagePlusOne() == 9) && GameData.getPhase() == 1) {
                                MapScreen.showLevelSelect();
                            }
                            nextState = -1;
                            break;
                        } else {
                            Loader.tick();
                            break;
                        }
                    case 4:
                        // Game state 4 hands the frame to StateUpdater, game state 6 hands it to
                        // GameScene, and game state 7 quits.
                        StateUpdater.update(delta);
                        break;
                    case 6:
                        GameScene.update(delta);
                        break;
                    case 7:
                        quit();
                        break;
                    case 9:
                        if (Loader.isReady()) {
                            Console.getInstance().info(new StringBuffer().append("Is unloaded... loadingNextState: ").append(nextState).toString());
                            changeState(nextState);
                            nextState = -1;
                            break;
                        } else {
                            Console.getInstance().info("Loading...");
                            Loader.tick();
                            break;
                        }
                    case 10:
                        // Unlike states 3 and 9, this state always goes on to 4 and does not read
                        // nextState.
                        if (Loader.isReady()) {
                            changeState(4);
                        } else {
                            Loader.tick();
                        }
                        // Reached after resetGame. The boot image and MenuState.backgroundItem are
                        // released once; bgImageId = -1 records the release.
                        if (bgImageId != -1) {
                            getInstance().release(bgImageId);
                            getInstance().release(MenuState.backgroundItem);
                            bgImageId = -1;
                            break;
                        }
                        break;
                }
            }
        } catch (Throwable error) {
            // Any Throwable from a state's update is logged to the console and the console is made
            // visible, which stops the game until it is hidden again; printStackTrace also writes
            // it out.
            console.logWithMask("ERROR in update:", -1);
            console.logWithMask(error.toString(), -1);
            error.printStackTrace();

            if (!console.visible) {
                console.toggleVisible();
            }
        }
        // Reached only on frames that had no pendingPause and a hidden console; it plays the
        // pending music once after onShow asked for it.
        if (deferredRestart) {
            instance.playPendingMusic();
            deferredRestart = false;
        }
    }

    public final void onTick() {
        super.onTick();
        // milliseconds since the previous tick
        long now;
        int delta = (int) ((now = System.currentTimeMillis()) - lastTickTime);
        lastTickTime = now;
        update(delta);
    }

    /**
     * Paints one 240 by 300 frame. A visible console is drawn alone and returns early, so the
     * pause overlay never covers it.
     */
    public final void drawContent(Graphics graphics) {
        if (console.visible) {
            console.render(graphics);
            return;
        } else {

            try {
                switch (AnimatedCanvasBase.gameState) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        graphics.setColor(-1);
                        graphics.fillRect(0, 0, 240, 300);
                        HudText.drawItemAt(graphics, bgImageId, 240 / 2, 300 / 2, 3);
                        graphics.setColor(0);
                        break;
                    // Loading and unloading share the progress bar, and the menu (4) and reset
                    // loading (10) both draw through ScreenRenderer; states 0, 1, 5, 7 and 8 draw
                    // nothing here.
                    case 3:
                    case 9:
                        drawLoadingBar(graphics);
                        break;
                    case 4:
                    case 10:
                        ScreenRenderer.render(graphics);
                        break;
                    case 5:
                        break;
                    case 6:
                        GameScene.render(graphics);
                        break;
                    case 7:
                        break;
                    case 8:
                        break;
                }
                console.assertTrue(true, "eee?");
            } catch (Throwable error) {
                console.logWithMask("ERROR in render:", -1);
                console.logWithMask(error.toString(), -1);
                error.printStackTrace();

                if (!console.visible) {
                    console.toggleVisible();

                }
            }
        }
        // argb holds one row of 240 half-transparent black pixels (0x80000000), and drawRGB with a
        // scanlength of 0 reads that same row for all 300 rows, dimming the whole screen. Text 9
        // is wrapped to 230 pixels and drawn over the middle of the screen.
        if (pendingPause) {
            int argb[] = new int[240];
            for (int i = 0; i < 240; i++) {
                argb[i] = 0x80000000;
            }
            textLines = wrapText(getText(9), fontMedium, 230);
            graphics.drawRGB(argb, 0, 0, 0, 0, 240, 300, true);
            TextRenderer.setFont(graphics, fontMedium);
            int fontHeight = getFontHeight(fontMedium);
            drawLines(graphics, textLines, 240 / 2, 300 / 2, 3, fontHeight);
        }
    }

    /**
     * Draws the loading screen: a black background, then a coloured band at y 225 that is twice
     * the tile height plus 4 tall. Anchor 10 (RIGHT|VCENTER) makes the left cap end at startX.
     * With barWidth 187, startX is (240 - 187) >> 1 = 26, because subtraction binds tighter than
     * the shift.
     */
    private void drawLoadingBar(Graphics graphics) {
        barWidth = 187;
        int bandHeight = (barTile.getHeight() << 1) + 4;
        int startX = 240 - barWidth >> 1;
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 300);
        graphics.setColor(202790);
        graphics.fillRect(0, 225, 240, bandHeight);
        graphics.drawImage(barLeft, startX, 225 + (bandHeight >> 1), 10);
        int tileX = 0;
        graphics.setClip(240 - barWidth >> 1, 225 + (bandHeight >> 1) - (barTile.getHeight() >> 1), barWidth, barTile.getHeight());
        // Tiles are drawn from startX in steps of the tile width until 187 pixels are covered; the
        // clip set above cuts off any part of the last tile past the bar's end.
        do {
            if (tileX >= barWidth) {
                break;
            }
            graphics.drawImage(barTile, startX + tileX, 225 + (bandHeight >> 1), 6);
            tileX += barTile.getWidth();
        } while (true);
        // Progress is read as a percentage: its fixed-point value is divided by 100 and multiplied
        // by the bar width, so 50 percent gives about half of 187 pixels. The fill is inset 4
        // pixels top and bottom within the tile height.
        int fillWidth = FixedMath.fixedToInt(FixedMath.fixedMul(FixedMath.toFixed(Loader.getProgress()) / 100, FixedMath.toFixed(barWidth)));

        graphics.setColor(8317939);
        graphics.fillRect(startX, 225 + (bandHeight >> 1) - (barTile.getHeight() >> 1) + 4, fillWidth, barTile.getHeight() - 8);
        // The clip goes back to the full screen before the right cap, which anchor 6
        // (LEFT|VCENTER) starts at x 213 (26 + 187), just past the bar.
        graphics.setClip(0, 0, 240, 300);
        graphics.drawImage(barRight, barWidth + startX, 225 + (bandHeight >> 1), 6);
        TextRenderer.setFont(graphics, fontMedium);
        drawString(graphics, statusText, startX, 225 - (getFontHeight(fontMedium) >> 1), 36, -1);
    }

    /**
     * Draws each soft-key label only when it is set, in the soft-key font: rightSoftLabel at x 0
     * and leftSoftLabel at x 240, both on the bottom edge.
     */
    public final void drawSoftLabels(Graphics graphics) {
        TextRenderer.setFont(graphics, fontSoftKeys);
        if (InputCanvas.rightSoftLabel != null) {
            drawString(graphics, InputCanvas.rightSoftLabel, 0, 300, 36, -1);
        }
        if (InputCanvas.leftSoftLabel != null) {
            drawString(graphics, InputCanvas.leftSoftLabel, 240, 300, 40, -1);
        }
    }

    /**
     * Enters a game state and does its entry work; update acts on AnimatedCanvasBase.gameState
     * from the next frame. stopAll runs on every change, and statusText survives only into state
     * 3, which sets it itself.
     */
    public final void changeState(int newState) {
        setGameState(newState);
        stopAll();
        if (AnimatedCanvasBase.gameState != 3) {
            statusText = null;
        }
        switch (AnimatedCanvasBase.gameState) {
            case 1:
                menuStartTime = GameMath.elapsedMillis();
                return;
            case 2:
                Loader.begin();
                // If no save can be loaded, a fresh game is created and saved at once, and the save
                // flags are cleared.
                if (!GameData.loadAll()) {
                    GameData.resetGame();
                    language = -1;
                    GameData.backupSaveA();
                    GameData.backupSaveB();
                    GameData.saveAll();
                    GameData.storySaved = false;
                    GameData.arcadeSaved = false;
                    return;
                }
                // When the loaded data leaves a language set, the text is reloaded in that
                // language, replacing the text loaded at boot.
                if (language != -1) {
                    loadText(language);
                    return;
                }
                return;
            case 3:
                // Loading (3) shows text 70 above the bar, removes both soft-key labels and begins
                // the Loader before update starts ticking it.
                statusText = getText(70);
                setSoftLabels(null, null);
                Loader.begin();
                return;
            case 4:
                // The menu and the level both select music 271 and play it; levelMusic keeps that
                // id for the level.
                MusicPlayer.setMusic(271);
                playPendingMusic();
                return;
            case 6:
                levelMusic = 271;
                MusicPlayer.setMusic(levelMusic);
                // Scene state 5 keeps its current music, so 271 is only recorded for it.
                if (GameScene.getState() != 5) {
                    playPendingMusic();
                    return;
                }
                return;
            case 7:
                // Game state 7 saves on entry, and the next update then quits.
                GameData.saveAll();
                return;
            default:
                return;
        }
    }

    public static Game getInstance() {
        return instance;
    }

    /**
     * Tests the mask against pressedKeys; any bit of a multi-bit mask counts. isKeyDown tests
     * heldKeys instead.
     */
    public static boolean isKeyPressed(int i) {
        if ((InputCanvas.pressedKeys & i) != 0) {
            return true;
        }
        return false;
    }

    public static boolean isKeyDown(int i) {
        if ((InputCanvas.heldKeys & i) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Showing and hiding the canvas also run the pause logic in onHide and onShow after the base
     * class has handled them.
     */
    public final void hideNotify() {
        super.hideNotify();
        onHide();
    }

    public final void showNotify() {
        super.showNotify();
        onShow();
    }

    /**
     * Sets pendingPause when the canvas is hidden, unless exiting is set. It is cleared again in
     * the boot, loading, unloading and quit states (0, 1, 2, 3, 7 and 9). In a level (6) with
     * scene state 0 and GameData.counter 0 the pause menu opens instead, scene state 1 gets no
     * overlay, and other scene states keep it. Game states 4, 5, 8 and 10 keep it too.
     */
    private void onHide() {
        if (Game.exiting) {
            return;
        }
        pendingPause = true;
        switch (AnimatedCanvasBase.gameState) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 7:
            case 9:
                pendingPause = false;
                break;
            case 6:
                if (GameScene.getState() == 0 && GameData.counter == 0) {
                    pendingPause = false;
                    GameScene.setState(1);
                    StateUpdater.openPauseMenu();
                    return;
                } else if (GameScene.getState() == 1) {
                    pendingPause = false;
                    break;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Acts only when exiting is set and ScreenManager is ready with a current screen that is not
     * running: it then clears both flags and sets deferredRestart, which update consumes.
     */
    private static void onShow() {
        if (exiting && ScreenManager.ready && !ScreenManager.currentScreen.isRunning()) {
            deferredRestart = true;
            ScreenManager.ready = false;
            Game.exiting = false;
        }
    }

    /**
     * Flips soundOn and calls SoundPlayer.vibrate(500) only when sound is switched on.
     */
    public static void toggleSound() {
        soundOn = !soundOn;
        if (soundOn) {
            SoundPlayer.vibrate(500);
        }
    }

    /**
     * saveClip and restoreClip share one static slot, so they pair around a single drawing step
     * and cannot be nested.
     */
    public static void saveClip(Graphics graphics) {
        clipX = graphics.getClipX();
        clipY = graphics.getClipY();
        clipW = graphics.getClipWidth();
        clipH = graphics.getClipHeight();
    }

    public static void restoreClip(Graphics graphics) {
        graphics.setClip(clipX, clipY, clipW, clipH);
    }

    public final String buildString() {
        // Requires language >= 0. Two consecutive charTable entries per language, so -1 indexes -2
        // and throws.
        return new String(new char[]{Assets.charTable[language * 2], Assets.charTable[language * 2 + 1]});
    }

    public final String readAppProperty(String key) {
        return midlet.getAppProperty(key);
    }

    public final Display getDisplay() {
        return Display.getDisplay(midlet);
    }

    public final void exitApp() {
        midlet.notifyDestroyed();
    }

    /**
     * Any exception from platformRequest is caught and dropped, so callers never see a failure.
     */
    public final void openUrl(String url) {
        try {
            midlet.platformRequest(url);
        } catch (Exception error) {
        }
    }

    /**
     * Size changes are ignored; the drawing code uses fixed 240 by 300 coordinates throughout.
     */
    public final void sizeChanged(int width, int height) {
    }
}
