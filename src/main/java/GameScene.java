/*
 * Runs the in-level play screen as static state. update and render switch on the state value that
 * setState changes: state 0 plays the board, stage, map overlay and HUD, and the pause, continue,
 * results and statistics states mostly animate buttons and hand off to StateUpdater and
 * ScreenRenderer. Input flows from updateInput through handleInput into fireAt, toggleCover and
 * changeWeapon, while takeCover and leaveCover start a swipe that updateSwipe turns into Viewport
 * offsets tick by tick until it settles the cover flags. initScene must run first, since it
 * creates the SceneManager and the HUD sprites that update and render use, and a StageScene must
 * be supplied through setStageScene before state 0 renders. enterLevel, exitLevel and
 * enterLevelOrMap queue Loader work and switch Game states to move between levels.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene extends GameData {

    /**
     * Grid position passed through GameMath.toScreenX and toScreenY to place infoWidget when
     * loadResources builds it.
     */
    private static final int BOTTOM_LEFT_X = 4;
    private static final int BOTTOM_LEFT_Y = 30;

    /**
     * Cached singleton used for frame metrics and anchored drawing; other calls fetch
     * Game.getInstance() each time.
     */
    private static Game game = Game.getInstance();
    private static StageScene stageScene;
    private static SceneManager world;
    /**
     * Scene mode read by update and render: 0 is play, 1 follows openPauseMenu, 2 follows
     * openScoreScreen, 5 waits on the map before a level, 6 follows the continue prompt or a new
     * run, and 7 shows final statistics.
     */
    private static int state;
    private static int tick;
    /**
     * Milliseconds left on the red border that onLifeLost sets to 400; renderFlashBorder draws it
     * flashTimer / 10 pixels thick.
     */
    private static int flashTimer = 0;
    /**
     * Milliseconds left on the full-screen white flash that addFlash sets to 1500.
     */
    private static int whiteFlashTimer = 0;
    /**
     * True once cover is taken or while entering it; takeCover and leaveCover flip it at the start
     * of the swipe, not at its end.
     */
    private static boolean inCover = false;
    private static boolean coverMoving = false;
    /**
     * Swipe direction: -1 is moving into cover, 1 is moving out, 0 is idle; updateSwipe clears it
     * when the swipe reaches 350 ms.
     */
    private static int swipeDir = 0;
    /**
     * Milliseconds elapsed in the current swipe, capped at 350 by updateSwipe.
     */
    private static int swipeOffset = 0;
    /**
     * Fixed-point rotation share written by computeSwipeAngle and applied to the Viewport offsets.
     */
    private static int swipeAngle = 0;
    /**
     * Action read by handleInput only when useQueued is true, and cleared there and at the end of
     * a swipe out of cover; -1 means none.
     */
    private static int queuedAction = -1;
    private static Sprite infoWidget = null;
    private static Sprite topLeftPanel = null;
    private static Sprite bottomLeftPanel = null;
    private static Sprite bottomRightPanel = null;
    private static Sprite topRightPanel = null;
    private static Sprite lifeIcon1 = null;
    private static Sprite lifeIcon2 = null;
    private static Sprite lifeIcon3 = null;
    /**
     * Frame indices from loadFrameIndex; 0 means not loaded, which loadResources tests before
     * loading and releaseResources restores after releasing.
     */
    private static int noAmmoIcon = 0;
    /**
     * Pixel buffer that tickFade fills with one ARGB value; it must be allocated before tickFade
     * runs with a positive fadeTimer.
     */
    public static int[] fadeBuffer = null;
    private static int waitIcon = 0;
    private static int timerIcon = 0;
    private static int shieldIcon = 0;
    public static int bottomRightImage = 0;
    private static int bottomLeftImage = 0;
    private static Sprite[] weaponSprites = null;
    private static Sprite weaponBack = null;
    private static int[] ammoIcons = null;
    private static Sprite shotSprite = null;
    /**
     * Milliseconds left before the combo drops back to level 1 and its bonus is banked; raiseCombo
     * sets it to 1500.
     */
    private static int comboTimer = 0;
    private static int comboLevel = 1;
    /**
     * Milliseconds before another board action is accepted; 0x14d is 333 ms, and fireAt raises it
     * to 1000 when a clip runs empty.
     */
    private static int inputCooldown = 0x14d;
    private static int difficulty = 1;
    /**
     * Height metric of the bottom-left image; the bottom panels, weapon slots and timer text all
     * sit at y 300 - bannerHeight.
     */
    private static int bannerHeight;
    /**
     * Unit index that rebuildLevel selects and shows; resetToFirstUnit and startNewRunAction set
     * it back to 1.
     */
    private static int startUnit = 1;
    /**
     * Milliseconds the shield icon stays up; while positive it also hides the no-ammo icon.
     */
    private static int shieldTimer = 0;
    private static boolean paused = false;
    /**
     * Blocks cover toggles from keys and actions, but board actions still fire.
     */
    private static boolean inputLocked = false;
    /**
     * Whether the countdown digits are drawn; blinkTick toggles it under 10 seconds.
     */
    private static boolean blinkOn = true;
    public static int fadeTimer = 0;
    public static boolean transitioning = false;
    public static boolean fadeIn = false;
    public static boolean fadeOut = false;
    /**
     * Guards releaseResources so it only releases what loadResources created.
     */
    private static boolean resourcesLoaded = false;
    public static Image background = null;

    public static void lockInput() {
        inputLocked = true;
    }

    public static void unlockInput() {
        inputLocked = false;
    }

    public static void setPaused(boolean value) {
        paused = value;
    }
    /**
     * Leaves fadeTimer at 0 after the three writes, so tickFade draws nothing until fadeTimer is
     * made positive.
     */
    public static void startFadeIn() {
        transitioning = true;
        fadeTimer = 1000;
        fadeTimer = 0;
        fadeIn = true;
        fadeOut = false;
        fadeTimer = 0;
    }

    /**
     * Same pattern as startFadeIn with the opposite direction flags; fadeTimer also ends at 0.
     */
    public static void startFadeOut() {
        transitioning = true;
        fadeTimer = 1000;
        fadeIn = false;
        fadeOut = true;
        fadeTimer = 0;
    }

    private static void loadResources() {
        // One frame set backs every HUD sprite built below; each sprite differs only in position
        // and frame.
        FrameSet frames = Loader.createFrameSet(40);
        background = Game.getInstance().getDefaultImage(42);
        // Frame indices and sprites under a null or 0 guard survive repeated calls, while the
        // panels and life icons are rebuilt on every call.
        if (bottomLeftImage == 0) {
            bottomLeftImage = Game.getInstance().loadFrameIndex(27, -1, -1, false);
        }
        // Measured before the bottom panels are built because their y depends on it; with a metric
        // of 40 they sit at y 260.
        bannerHeight = game.getFrameMetric(bottomLeftImage, 0, 0, 1);

        bottomLeftPanel = new Sprite((short) 0, (short) (300 - bannerHeight), frames);
        bottomLeftPanel.renderer.goToFrame(2);

        topRightPanel = new Sprite((short) 240, (short) 0, frames);
        topRightPanel.renderer.goToFrame(1);

        // All three life icons share one position and differ only in frame: 7, 8 and 9 while
        // alive, and 4, 5 and 6 once lost.
        lifeIcon1 = new Sprite((short) 240, (short) 0, frames);
        lifeIcon2 = new Sprite((short) 240, (short) 0, frames);
        lifeIcon3 = new Sprite((short) 240, (short) 0, frames);
        lifeIcon1.renderer.goToFrame(7);
        lifeIcon2.renderer.goToFrame(8);
        lifeIcon3.renderer.goToFrame(9);

        topLeftPanel = new Sprite((short) 0, (short) 0, frames);
        topLeftPanel.renderer.goToFrame(0);

        infoWidget = new Sprite((short) GameMath.toScreenX(BOTTOM_LEFT_X), (short) GameMath.toScreenY(BOTTOM_LEFT_Y), frames);
        infoWidget.renderer.goToFrame(20);

        bottomRightPanel = new Sprite((short) 240, (short) (300 - bannerHeight), frames);
        bottomRightPanel.renderer.goToFrame(3);

        short slotY = (short) (300 - bannerHeight);

        // Indexed by GameData.weapon, so there must be one sprite per weapon; changeWeapon wraps
        // within this length.
        if (weaponSprites == null) {
            weaponSprites = new Sprite[4];
            weaponSprites[0] = new Sprite((short) 120, slotY, frames);
            weaponSprites[0].renderer.goToFrame(12);
            weaponSprites[1] = new Sprite((short) 120, slotY, frames);
            weaponSprites[1].renderer.goToFrame(13);
            weaponSprites[2] = new Sprite((short) 120, slotY, frames);
            weaponSprites[2].renderer.goToFrame(14);
            weaponSprites[3] = new Sprite((short) 120, slotY, frames);
            weaponSprites[3].renderer.goToFrame(15);
        }

        if (weaponBack == null) {
            weaponBack = new Sprite((short) 120, slotY, frames);
            weaponBack.renderer.goToFrame(11);
        }

        // One ammo icon per weapon, loaded from resources 28 to 31 and indexed by GameData.weapon
        // in fireAt and renderHud.
        if (ammoIcons == null) {
            ammoIcons = new int[4];
            ammoIcons[0] = Game.getInstance().loadFrameIndex(28, -1, -1, false);
            ammoIcons[1] = Game.getInstance().loadFrameIndex(29, -1, -1, false);
            ammoIcons[2] = Game.getInstance().loadFrameIndex(30, -1, -1, false);
            ammoIcons[3] = Game.getInstance().loadFrameIndex(31, -1, -1, false);
        }

        if (waitIcon == 0) {
            waitIcon = Game.getInstance().loadFrameIndex(33, -1, -1, false);
        }
        if (timerIcon == 0) {
            timerIcon = Game.getInstance().loadFrameIndex(34, -1, -1, false);
        }
        if (noAmmoIcon == 0) {
            noAmmoIcon = Game.getInstance().loadFrameIndex(35, -1, -1, false);
        }
        if (shieldIcon == 0) {
            shieldIcon = Game.getInstance().loadFrameIndex(36, -1, -1, false);
        }
        if (bottomRightImage == 0) {
            bottomRightImage = Game.getInstance().loadFrameIndex(32, -1, -1, false);
        }

        // Starts on frame 0; fireAt later moves it beside the ammo row and switches it to frame 16
        // + weapon.
        if (shotSprite == null) {
            shotSprite = new Sprite((short) 0, (short) 0, frames);
            shotSprite.renderer.goToFrame(0);
        }

        resourcesLoaded = true;
    }

    /**
     * Puts the life icons back to their full frames, used when retryLevel refills lives to 3.
     */
    private static void resetLifeIcons() {
        lifeIcon1.renderer.goToFrame(7);
        lifeIcon2.renderer.goToFrame(8);
        lifeIcon3.renderer.goToFrame(9);
    }

    /**
     * Releases the frame indices and drops the weapon and shot sprites; the panels and life icons
     * are dropped by releaseScene instead.
     */
    private static void releaseResources() {
        // Without this guard a second call would index the nulled ammoIcons and weaponSprites
        // arrays.
        if (!resourcesLoaded) {
            return;
        }

        background = null;
        Game.getInstance().release(ammoIcons[0]);
        Game.getInstance().release(ammoIcons[1]);
        Game.getInstance().release(ammoIcons[2]);
        Game.getInstance().release(ammoIcons[3]);
        ammoIcons = null;
        Game.getInstance().release(waitIcon);
        Game.getInstance().release(timerIcon);
        Game.getInstance().release(noAmmoIcon);
        Game.getInstance().release(shieldIcon);
        Game.getInstance().release(bottomRightImage);
        Game.getInstance().release(bottomLeftImage);

        waitIcon = 0;
        timerIcon = 0;
        noAmmoIcon = 0;
        shieldIcon = 0;
        bottomRightImage = 0;
        bottomLeftImage = 0;

        // Each renderer reference is cleared before its sprite is dropped, so nothing kept through
        // the sprite still holds the renderer.
        shotSprite.renderer = null;
        shotSprite = null;

        weaponSprites[0].renderer = null;
        weaponSprites[0] = null;
        weaponSprites[1].renderer = null;
        weaponSprites[1] = null;
        weaponSprites[2].renderer = null;
        weaponSprites[2] = null;
        weaponSprites[3].renderer = null;
        weaponSprites[3] = null;
        weaponSprites = null;

        weaponBack.renderer = null;
        weaponBack = null;

        resourcesLoaded = false;
    }

    /**
     * Clears cover, swipe and combo state and gives GameData.encodedBytes a fresh 20-byte array.
     */
    private static void resetState() {
        inCover = false;
        coverMoving = false;
        swipeDir = 0;
        comboTimer = 0;
        comboLevel = 1;
        GameData.encodedBytes = new byte[20];
    }

    /**
     * loadResources must run before showLostLives and the other steps that use the life icons.
     */
    public static void initScene() {
        // Cleared here, so a StageScene must be set through setStageScene before render or update
        // reach state 0.
        stageScene = null;
        // An existing SceneManager is kept; only releaseScene nulls it.
        if (world == null) {
            world = new SceneManager();
        }
        Game.getInstance().setSoftLabels("", "");
        state = 0;
        tick = 0;
        inputLocked = false;
        loadResources();
        resetState();
        // Runs after resetState so weapon 0 starts the scene with at least its minimum ammo.
        ensureMinimumAmmo();
        showLostLives();
    }

    /**
     * Tears down in order: the world, the viewport unit, stage and map data, the HUD sprites, then
     * the loaded frames.
     */
    public static void releaseScene() {
        if (world != null) {
            world.release();
        }
        Viewport.clearUnit();
        StageScene.resetData();
        MapScreen.releaseResources();
        stageScene = null;
        world = null;
        lifeIcon1 = null;
        lifeIcon2 = null;
        lifeIcon3 = null;
        bottomLeftPanel = null;
        topRightPanel = null;
        topLeftPanel = null;
        infoWidget = null;
        bottomRightPanel = null;
        GameData.encodedBytes = null;
        releaseResources();
    }

    /**
     * Returns to play from the pause state with blank soft labels.
     */
    public static void resumePlay() {
        Game.getInstance().setSoftLabels("", "");
        setState(0);
    }

    public static SceneManager getWorld() {
        return world;
    }

    public static void setStartUnit(int value) {
        startUnit = value;
    }

    public static int getStartUnit() {
        return startUnit;
    }

    public static void setShieldTimer(int value) {
        shieldTimer = value;
    }

    public static void render(Graphics graphics) {
        // Each branch draws the scene for the current state; soft labels are drawn afterwards in
        // every state.
        switch (state) {
            case 0:
                if (MapScreen.isActive()) {
                    renderWorld(graphics);
                    MapScreen.render(graphics);
                    return;
                }
                renderWorld(graphics);
                // A nonzero GameData.counter also draws the ScreenRenderer layer over play,
                // matching update, which skips play while it is nonzero.
                if (GameData.counter != 0) {
                    ScreenRenderer.render(graphics);
                }
                break;

            case 6:
                // Falls through to the cases below, so state 6 draws the HUD, then the world and,
                // through renderWorld, the HUD again.
                renderHud(graphics);
            case 1:
            case 2:
            case 4:
                if (MapScreen.isActive()) {
                    renderWorld(graphics);
                    MapScreen.render(graphics);
                } else {
                    renderWorld(graphics);
                }
                ScreenRenderer.render(graphics);
                break;

            case 5:
                // Clears the whole 240 by 300 screen to black before the map overlay, so nothing
                // from play shows in state 5.
                graphics.setClip(0, 0, 240, 300);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 300);
                MapScreen.renderOverlay(graphics);
                break;

            case 7:
                // Fills with whatever colour the Graphics already holds before ScreenRenderer
                // draws the statistics.
                graphics.fillRect(0, 0, HudText.getViewWidth(), HudText.getViewHeight());
                ScreenRenderer.render(graphics);
                break;
            default:
                break;
        }
        Game.getInstance().drawSoftLabels(graphics);
    }

    /**
     * Draws in layers: stage, unit marker, cover, red border, white flash, HUD and map overlay;
     * the white flash covers the stage but not the HUD.
     */
    private static void renderWorld(Graphics graphics) {
        stageScene.render(graphics);
        // The move marker shows only while the active unit is moving and the board is active.
        if (world.activeUnit.state == Unit.UNIT_MOVING && GameData.isBoardActive()) {
            world.activeUnit.drawMarker(graphics);
        }
        if (coverMoving || inCover) {
            renderCover(graphics);
        }
        if (flashTimer > 0) {
            renderFlashBorder(graphics);
        }
        if (whiteFlashTimer > 0) {
            renderWhiteFlash(graphics);
        }
        renderHud(graphics);
        if (MapScreen.isVisible()) {
            MapScreen.renderOverlay(graphics);
        }
    }

    /**
     * Restarting at 1500 rather than adding keeps overlapping flashes from stacking.
     */
    public static void addFlash() {
        whiteFlashTimer = 1500;
    }

    /**
     * Draws four bands of equal thickness flashTimer / 10; at 400 ms each band is 40 px and at 250
     * ms it is 25 px, shrinking as update decays the timer.
     */
    private static void renderFlashBorder(Graphics graphics) {
        graphics.setColor(16711680);
        graphics.fillRect(0, 0, 240, flashTimer / 10);
        graphics.fillRect(0, 300 - flashTimer / 10, 240, 300);
        graphics.fillRect(0, 0, flashTimer / 10, 300);
        graphics.fillRect(240 - flashTimer / 10, 0, 240, 300);
    }

    private static void renderWhiteFlash(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 240, 300);
    }
    /**
     * Milliseconds until the next blink toggle.
     */
    private static int flashCounter = 0;
    /**
     * Once the countdown is under 10 seconds, flashCounter counts down by step and on expiry
     * toggles blinkOn and reloads to 100, 50 or 25 by the raw countdown value; at 10 seconds or
     * more the digits stay lit.
     */
    private static void blinkTick(int step) {
        int timer;
        if ((timer = world.countdown) / 1000 < 10) {
            flashCounter -= step;
            if (flashCounter <= 0) {
                if (timer >= 8) {
                    flashCounter = 100;
                } else if (timer >= 5) {
                    flashCounter = 50;
                } else if (timer >= 0) {
                    flashCounter = 25;
                }
                blinkOn = !blinkOn;
                return;
            }
        } else {
            blinkOn = true;
        }
    }

    /**
     * Advances one tick of step milliseconds; only state 0 runs gameplay, and every path that
     * breaks out of the switch ends with StateUpdater.update.
     */
    public static void update(int step) {
        switch (state) {
            case 0:
                // A nonzero counter freezes play and leaves the tick to StateUpdater.
                if (GameData.counter != 0) {
                    break;
                }
                if (Console.enabled && Game.unlimitedLife) {
                    GameData.lives = 3;
                }

                // The pause key opens the pause menu before any other play input is read.
                if (Game.isKeyDown(33554432)) {
                    setState(1);
                    StateUpdater.openPauseMenu();
                    return;
                }

                // A visible map or active map menu takes the whole tick, so timers, combo and
                // input stay frozen meanwhile.
                if (MapScreen.isVisible()) {
                    MapScreen.updateStage(step);
                    return;
                }

                if (MapScreen.isActive()) {
                    MapScreen.updateMenu(step);
                    return;
                }

                // When the combo timer expires, the combo bonus is banked through addScore. The
                // combo level is reset to 1 first, so the bonus goes to the stage points.
                if (comboTimer > 0) {
                    comboTimer -= step;
                    if (comboTimer <= 0) {
                        comboLevel = 1;
                        addScore(GameData.getComboBonus());
                        GameData.setComboBonus(0);
                    }
                } else {
                    comboLevel = 1;
                }

                // The shield timer may go below zero; renderHud only checks whether it is
                // positive.
                if (shieldTimer > 0) {
                    shieldTimer -= step;
                }

                if (inputCooldown >= 0) {
                    inputCooldown -= step;
                }

                // Input runs before the world and stage update, so shots and cover changes this
                // tick act on the pre-update board.
                updateInput(step);
                world.update(step);
                stageScene.update(step);
                updateButtons(step);
                blinkTick(step);
                decayFlashBorder(step);
                decayWhiteFlash(step);

                // While lives remain the round goes on. Otherwise the run goes to state 6 if
                // continues remain in story mode, or else to the results screen.
                if (GameData.lives > 0) {
                    return;
                }

                // The red border is cleared once lives run out so it does not carry into the next
                // screen.
                flashTimer = 0;
                if (GameData.credits > 0 && !GameData.isArcade()) {
                    StateUpdater.openContinuePrompt();
                    setState(6);
                    return;
                }

                // With no continue left, credits are zeroed, the round is closed, one more button
                // and StateUpdater tick runs, and the score is recorded before state 2 prepares
                // the results.
                GameData.credits = 0;
                GameData.finishRound();
                updateButtons(step);
                StateUpdater.update(step);
                GameData.recordScore();
                StateUpdater.openScoreScreen();
                setState(2);
                return;

            case 1:
                // The pause state only runs StateUpdater.update after the switch.
                break;
            case 2:
            case 4:
            case 6:
            case 7:
                updateButtons(step);
                break;

            // Waits until the map is hidden, then enters the level with the restore flag saved by
            // enterLevelOrMap.
            case 5:
                if (MapScreen.isVisible()) {
                    MapScreen.updateStage(step);
                    return;
                }
                enterLevel(GameData.getStage(), restoreFlag);
                return;
            default:
                return;
        }

        StateUpdater.update(step);
    }

    /**
     * The timer can end a little below zero; the render checks test only for a positive value.
     */
    private static void decayWhiteFlash(int step) {
        if (whiteFlashTimer > 0) {
            whiteFlashTimer -= step;
        }
    }

    private static void decayFlashBorder(int step) {
        if (flashTimer > 0) {
            flashTimer -= step;
        }
    }

    /**
     * Refills lives and restores the level, then toggles cover from whatever cover state is
     * current.
     */
    public static final void retryLevel() {
        GameData.restoreLevel();
        GameData.lives = 3;
        resetLifeIcons();
        getWorld().syncTimer();
        Game.getInstance().setSoftLabels("", "");
        setState(0);
        toggleCover();
    }

    /**
     * Ends the run without a continue and goes straight to the results state.
     */
    public static final void endRun() {
        GameData.credits = 0;
        GameData.recordScore();
        setState(2);
    }

    /**
     * When the run is not finished, it queues a Loader entry for an earlier stage and moves on;
     * otherwise it shows the final statistics.
     */
    public static final void leaveStatistics() {
        if (!GameData.finished) {
            // Stages whose stage plus one is 3, 7 or 11 queue stage - 2 instead of stage - 1; for
            // stage 6 that is 4, for stage 5 it is 4 as well.
            switch (GameData.getStagePlusOne()) {
                case 3:
                case 7:
                case 11:
                    Loader.queue(2, 6, GameData.getStage() - 2);
                    break;

                default:
                    Loader.queue(2, 6, GameData.getStage() - 1);
                    break;
            }
            enterLevelOrMap(GameData.getStage(), false);
            return;
        }
        setState(7);
        // updateScore has banked the last stage's points, which the statistics read from the stage points
        GameData.setPoints(0);
        GameData.recordScore();
        StateUpdater.openScoreScreen();
        GameData.finished = false;
    }

    /**
     * Advances only the animated HUD sprites; the panels and weapon icons are never advanced here.
     */
    private static void updateButtons(int step) {
        lifeIcon1.advance(step);
        lifeIcon2.advance(step);
        lifeIcon3.advance(step);
        weaponBack.advance(step);
        shotSprite.advance(step);
    }

    private static void resetToFirstUnit() {
        GameData.setPhase((byte) 1);
        setStartUnit(1);
    }

    /**
     * Side effects run before state is written, so any code they call still sees the old state.
     */
    public static void setState(int newState) {
        switch (newState) {
            case 2:
                resetToFirstUnit();
                GameData.prepareResults();
                GameData.finalizeResults();
                break;

            case 4:
                resetToFirstUnit();
                break;

            case 5:
                MapScreen.enterStage(GameData.getStage());
                break;

            default:
                break;
        }

        state = newState;
    }

    public static int getState() {
        return state;
    }

    public static StageScene getStageScene() {
        return stageScene;
    }

    public static void setStageScene(StageScene value) {
        stageScene = value;
    }

    /**
     * Sentinel for no action; handleInput acts only on values other than -1.
     */
    public static int noInput() {
        return -1;
    }

    /**
     * useQueued replaces the key-derived action with the queued one and clears the queue. pauseOnly
     * lets only the pause action (9) through while every other action is dropped. Any accepted
     * action restarts the 0x14d cooldown.
     */
    private static void handleInput(boolean useQueued, boolean pauseOnly) {
        int action = noInput();

        // key bits 2..512 select board cells 0..8
        if (Game.isKeyDown(2)) {
            action = 0;
        } else if (Game.isKeyDown(4)) {
            action = 1;
        } else if (Game.isKeyDown(8)) {
            action = 2;
        } else if (Game.isKeyDown(16)) {
            action = 3;
        } else if (Game.isKeyDown(32)) {
            action = 4;
        } else if (Game.isKeyDown(64)) {
            action = 5;
        } else if (Game.isKeyDown(128)) {
            action = 6;
        } else if (Game.isKeyDown(256)) {
            action = 7;
        } else if (Game.isKeyDown(512)) {
            action = 8;
        }

        // A queued action overrides any pressed key, and an empty queue yields -1, so no action
        // that pass.
        if (useQueued) {
            action = queuedAction;
            queuedAction = -1;
        }

        // The cooldown restarts for any action other than -1, even one that pauseOnly then drops;
        // key-mapped actions are 0 to 8, so 9 to 11 can only arrive through queuedAction.
        if (action != -1 && inputCooldown <= 0) {
            inputCooldown = 0x14d;
            // Pause goes through whether or not pauseOnly is set.
            if (action == 9) {
                setState(1);
                StateUpdater.openPauseMenu();
                return;
            }
            if (action == 10 && !pauseOnly) {
                if (!inputLocked) {
                    toggleCover();
                    return;
                }
            } else {
                if (action == 11 && !pauseOnly) {
                    changeWeapon(1);
                    return;
                }
                if (!pauseOnly) {
                    // A board action made while in cover first starts leaving cover,
                    // then runs the action in the same tick.
                    if (inCover && !inputLocked) {
                        toggleCover();
                    }
                    fireAt(action);
                }
            }
        }
    }

    /**
     * 0 picks the default 333 ms cooldown; any other value is used as given.
     */
    public static void enterLevelCooldown(int value) {
        inputCooldown = value == 0 ? 0x14d : value;
    }

    /**
     * Fires the current weapon at a board cell, spending ammo, recording each attempt's result and
     * placing the shot sprite; does nothing but the empty check when ammo is 0.
     */
    private static void fireAt(int cell) {
        int oldValue = GameData.ammo[GameData.weapon];

        if (GameData.ammo[GameData.weapon] > 0) {
            boolean result;

            switch (GameData.weapon) {
                case 0:
                    result = world.shoot(cell, false);
                    GameData.recordAttempt(result);
                    GameData.ammo[GameData.weapon]--;
                    break;

                case 1:
                    int count = 0;
                    // Burst of up to three shots that stops early when ammo runs out; with 2 ammo
                    // it fires twice and leaves 0.
                    do {
                        result = world.shoot(cell, false);
                        GameData.recordAttempt(result);
                        GameData.ammo[GameData.weapon]--;
                    } while (++count != 3 && GameData.ammo[GameData.weapon] != 0);
                    break;

                case 2:
                    result = world.shootThrough(cell, 2, false, true);
                    GameData.recordAttempt(result);
                    GameData.ammo[GameData.weapon]--;
                    break;

                case 3:
                    // Middle-column cells 1, 4 and 7 hit both neighbours and themselves; cells 0,
                    // 3 and 6 hit themselves and the cell to the right; all others hit themselves
                    // and the cell to the left.
                    if (cell == 1 || cell == 4 || cell == 7) {
                        // Non-short-circuit | makes every shootThrough call run even after one
                        // hits, yet only one ammo and one attempt are counted for the spread.
                        result = false | world.shootThrough(cell - 1, 1, false, true) | world.shootThrough(cell, 3, false, true) | world.shootThrough(cell + 1, 1, false, true);
                    } else if (cell == 0 || cell == 3 || cell == 6) {
                        result = false | world.shootThrough(cell, 3, false, true) | world.shootThrough(cell + 1, 1, false, true);
                    } else {
                        result = false | world.shootThrough(cell, 3, false, true) | world.shootThrough(cell - 1, 1, false, true);
                    }

                    GameData.ammo[GameData.weapon]--;
                    GameData.recordAttempt(result);
                    break;

                default:
                    break;
            }

            if (Console.enabled && Game.unlimitedAmmo) {
                GameData.ammo[GameData.weapon] = 4;
            }

            // Places the shot sprite at the right edge of the bottom-left panel, 10 scaled units
            // in, and at the ammo icon's metric from the bottom.
            int startX = bottomLeftPanel.getWorldBounds()[2] - FixedMath.fixedToInt(GameMath.toScaledX(10));
            int posX = startX;
            int posY = 300 - game.getFrameMetric(ammoIcons[GameData.weapon], 0, 0, 1);
            shotSprite.setFixedX(posX);
            shotSprite.setFixedY(posY);
            shotSprite.renderer.goToFrame(16 + GameData.weapon);
            shotSprite.renderer.loopIndex = -1;
        }

        // Only the shot that empties the clip sets the 1000 ms cooldown; firing with 0 ammo leaves
        // the cooldown alone.
        if (GameData.ammo[GameData.weapon] == 0 && oldValue > 0) {
            inputCooldown = 1000;
        }
    }

    /**
     * The board input pass runs only while the active unit is in UNIT_MOVING and no swipe is running.
     * The second pass with pauseOnly set lets only the pause action through.
     */
    private static void updateInput(int step) {
        // The full pass needs a moving unit and no swipe running; the second pass with pauseOnly
        // still lets pause through at other times.
        if (!paused) {
            if (world.activeUnit.state == Unit.UNIT_MOVING && !coverMoving) {
                if (Game.isKeyDown(1) && !inputLocked) {
                    toggleCover();
                }
                handleInput(false, false);
            }
            handleInput(false, true);
        }

        // The cover animation and any running swipe keep advancing while paused; only key handling
        // stops.
        world.activeUnit.cover.advance(step);

        if (coverMoving) {
            updateSwipe(step);
        }

        if (paused) {
            return;
        }

        // Next weapon takes priority; previous weapon is checked only if next is not held.
        if (Game.isKeyDown(2048)) {
            changeWeapon(1);
            return;
        }

        if (Game.isKeyDown(1024)) {
            changeWeapon(-1);
        }
    }

    /**
     * Scales the elapsed share of the 350 ms swipe onto rotationSpan; at 175 ms the angle is half
     * the span, and leaving cover subtracts it so the angle runs from the full span down to 0.
     */
    private static void computeSwipeAngle() {
        swipeAngle = FixedMath.fixedMul(FixedMath.fixedDiv(FixedMath.toFixed(swipeOffset), FixedMath.toFixed(350)), GameData.rotationSpan);

        if (swipeDir == -1) {
            return;
        }

        if (swipeDir == 1) {
            swipeAngle = GameData.rotationSpan - swipeAngle;
        }
    }

    /**
     * Clears both Viewport offsets and the angle so a new level starts unrotated.
     */
    private static void resetSwipe() {
        Viewport.setOffsetY(0);
        Viewport.setOffsetX(0);
        swipeAngle = 0;
    }

    /**
     * Adds step to the swipe, applies the angle on the cover axis (0 offsets Y, 1 offsets X
     * negated), and when 350 ms is reached clamps and settles the cover flags.
     */
    private static void updateSwipe(int step) {
        swipeOffset += step;

        int axis = world.activeUnit.cover.axis;

        if (swipeOffset >= 350) {
            // Clamping keeps the offset at 350, so a long step cannot push the angle past the
            // span.
            swipeOffset = 350;
            switch (axis) {
                case 0:
                    Viewport.setOffsetY(swipeAngle);
                    break;

                case 1:
                    Viewport.setOffsetX(-swipeAngle);
                    break;

                default:
                    break;
            }

            world.updateView(true);

            // A left swipe (-1) ends in cover and raises weapon 0's ammo to its minimum; a
            // right swipe (1) ends out of cover and drops any queued action.
            if (swipeDir == -1) {
                swipeDir = 0;
                inCover = true;
                coverMoving = false;
                ensureMinimumAmmo();
                return;
            }

            if (swipeDir == 1) {
                swipeDir = 0;
                inCover = false;
                coverMoving = false;
                queuedAction = -1;
                return;
            }

        } else {
            world.updateView(true);
            computeSwipeAngle();
            switch (axis) {
                case 0:
                    Viewport.setOffsetY(swipeAngle);
                    return;

                case 1:
                    Viewport.setOffsetX(-swipeAngle);
                    break;

                default:
                    break;
            }
        }
    }

    public static boolean isInCover() {
        return inCover;
    }

    public static boolean isCoverMoving() {
        return coverMoving;
    }

    /**
     * Only starts when not already in cover. inCover is set at once, so a second press during the
     * move sends toggleCover down the leaveCover path.
     */
    private static void takeCover() {
        if (!inCover) {
            swipeOffset = 0;
            swipeDir = -1;
            coverMoving = true;
            inCover = true;
            world.activeUnit.cover.setAction((byte) 43);
        }
    }

    /**
     * Only starts from cover. inCover is cleared at the start, and coverMoving keeps
     * input off until updateSwipe finishes.
     */
    public static void leaveCover() {
        if (inCover) {
            swipeOffset = 0;
            swipeDir = 1;
            coverMoving = true;
            inCover = false;
            world.activeUnit.cover.setAction((byte) 44);
        }
    }

    /**
     * Forces the out-of-cover flags at once without a swipe and zeroes only the Y offset.
     */
    public static void stopRotation() {
        swipeDir = 0;
        inCover = false;
        coverMoving = false;
        world.activeUnit.cover.setAction((byte) 43);
        Viewport.setOffsetY(0);
    }

    /**
     * Takes or leaves cover by the current inCover flag, so repeated calls alternate between the
     * two.
     */
    public static void toggleCover() {
        if (inCover) {
            leaveCover();
            return;
        }
        takeCover();
    }

    /**
     * Raises weapon 0's ammo to configBytes[2] if below it; higher ammo is kept.
     */
    private static void ensureMinimumAmmo() {
        if (GameData.ammo[0] < GameData.configBytes[2]) {
            GameData.ammo[0] = GameData.configBytes[2];
        }
    }

    /**
     * Toggles only when the wanted state differs from inCover; because inCover flips at the start
     * of a swipe, a move already heading the right way is left alone.
     */
    public static void syncCover(boolean cover) {
        if ((cover && !isInCover()) || (!cover && isInCover())) {
            toggleCover();
        }
    }

    /**
     * Sets black before the cover draws itself.
     */
    private static void renderCover(Graphics graphics) {
        graphics.setColor(0);
        world.activeUnit.cover.draw(graphics);
    }

    private static void renderHud(Graphics graphics) {
        // Bar width is taken from the bottom-right panel's world bounds at index 2.
        int barWidth = bottomRightPanel.getWorldBounds()[2];
        // Bar fill is comboTimer/1500 of the bar width in fixed point; at 750 ms it fills half.
        int fillWidth = FixedMath.fixedDiv(FixedMath.toFixed(comboTimer), FixedMath.toFixed(1500)) * barWidth;

        // Colour steps follow the addScore combo level tiers 1, 2..5, 6..10, 11..20 and 21 or more.
        int bgColor = 1695236;
        if (comboLevel >= 2 && comboLevel <= 5) {
            bgColor = 61403;
        } else if (comboLevel > 5 && comboLevel <= 10) {
            bgColor = 1198072;
        } else if (comboLevel > 10 && comboLevel <= 20) {
            bgColor = 11600836;
        } else if (comboLevel > 20) {
            bgColor = 15663879;
        }

        graphics.setColor(bgColor);
        // The fill is trimmed by 5 scaled units and is 8 scaled units tall, drawn from the
        // top-left corner.
        graphics.fillRect(1, 1, FixedMath.fixedRound(fillWidth) - FixedMath.fixedRound(GameMath.toScaledX(5)), FixedMath.fixedRound(GameMath.toScaledY(8)));

        bottomLeftPanel.draw(graphics);
        topRightPanel.draw(graphics);
        lifeIcon1.draw(graphics);
        lifeIcon2.draw(graphics);
        lifeIcon3.draw(graphics);
        topLeftPanel.draw(graphics);
        infoWidget.draw(graphics);
        bottomRightPanel.draw(graphics);
        weaponBack.draw(graphics);
        weaponSprites[GameData.weapon].draw(graphics);
        shotSprite.draw(graphics);

        TextRenderer.setFont(graphics, MenuState.fontLarge);
        // Shows the combo level as x followed by the number at the top centre.
        Game.getInstance().drawString(graphics, new StringBuffer().append("x").append(comboLevel).toString(), 120, GameMath.toScreenY(8), 65, -1);

        game.drawAnchored(graphics, bottomLeftImage, 0, 0, 0, 300, 36);
        game.drawAnchored(graphics, bottomRightImage, 0, 0, 240 - GameMath.toScreenX(10), 300, 40);

        graphics.setColor(-1);
        TextRenderer.setFont(graphics, MenuState.fontLarge);

        if (blinkOn) {
            int timerValue;
            // Splits the countdown in milliseconds; 7345 gives seconds 7 and hundredths 34, and
            // 7005 gives hundredths 0, drawn as 00.
            int seconds = (timerValue = world.countdown) / 1000;
            int hundredths = (timerValue - seconds * 1000) / 10;

            Game.getInstance().drawString(graphics, new StringBuffer().append("").append(seconds).toString(), 240 - GameMath.toScreenX(50), 300 - GameMath.toScreenY(22) - bannerHeight, 65, -1);
            TextRenderer.setFont(graphics, Game.fontMedium);
            Game.getInstance().drawString(graphics, hundredths < 10 ? new StringBuffer().append("0").append(hundredths).toString() : new StringBuffer().append("").append(hundredths).toString(), 240 - GameMath.toScreenX(20), 300 - GameMath.toScreenY(19) - bannerHeight, 65, -1);
        }

        TextRenderer.setFont(graphics, MenuState.fontSmall);
        Game.getInstance().drawString(graphics, Game.getInstance().getText(62), 240 - GameMath.toScreenX(5), 300 - bannerHeight - GameMath.toScreenY(25), 40, -1);
        Game.getInstance().drawString(graphics, Game.getInstance().getText(64), GameMath.toScreenX(5), 300 - bannerHeight - GameMath.toScreenY(25), 36, -1);

        graphics.setColor(-1);
        TextRenderer.setFont(graphics, MenuState.fontLarge);
        Game.getInstance().drawString(graphics, new StringBuffer().append("").append(GameData.getPoints()).toString(), GameMath.toScreenX(2), GameMath.toScreenY(8), 20, -1);
        TextRenderer.setFont(graphics, MenuState.fontSmall);
        Game.getInstance().drawString(graphics, Game.getInstance().getText(63), GameMath.toScreenX(5), GameMath.toScreenY(25), 20, -1);
        Game.getInstance().drawString(graphics, Game.getInstance().getText(65), 240 - GameMath.toScreenX(5), GameMath.toScreenY(25), 24, -1);

        graphics.setColor(-1);
        int frameWidth = game.getFrameMetric(ammoIcons[GameData.weapon], 0, 0, 0);
        int frameHeight = game.getFrameMetric(ammoIcons[GameData.weapon], 0, 0, 1);

        int startX = bottomLeftPanel.getWorldBounds()[2] - FixedMath.fixedRound(GameMath.toScaledX(10)) - frameWidth;
        int startY = 300 - frameHeight - FixedMath.fixedRound(GameMath.toScaledX(16));

        // Draws no more icons than the per-slot cap stored at configBytes[weapon*4+3].
        int count = GameData.ammo[GameData.weapon] < GameData.configBytes[GameData.weapon * 4 + 3] ? GameData.ammo[GameData.weapon] : GameData.configBytes[GameData.weapon * 4 + 3];

        for (int i = 0; i < count; i++) {
            // Icons are laid out leftward from startX, one frame width apart.
            game.drawAnchored(graphics, ammoIcons[GameData.weapon], 0, 0, startX - i * frameWidth, startY, 0);
        }

        // Only one of wait, timer or no-ammo shows, in that priority; the shield icon is drawn
        // separately on top.
        if (world.activeUnit.isWaiting()) {
            game.drawAnchored(graphics, waitIcon, 0, 0, 120, 150, 3);
        } else if (Unit.isTimerActive()) {
            game.drawAnchored(graphics, timerIcon, 0, 0, 120, 150, 3);
        } else if (GameData.ammo[GameData.weapon] == 0 && shieldTimer <= 0) {
            game.drawAnchored(graphics, noAmmoIcon, 0, 0, 120, 150, 3);
        }

        if (shieldTimer > 0) {
            game.drawAnchored(graphics, shieldIcon, 0, 0, 120, 150, 3);
        }
    }

    /**
     * Wraps the weapon index through the weapon slots; with four slots, 0 minus 1 gives 3 and 3
     * plus 1 gives 0.
     */
    private static void changeWeapon(int step) {
        GameData.weapon += step;
        if (GameData.weapon < 0) {
            GameData.weapon = weaponSprites.length - 1;
            return;
        }
        if (GameData.weapon >= weaponSprites.length) {
            GameData.weapon = 0;
        }
    }

    public static void setDifficulty(int value) {
        difficulty = value;
    }

    public static int getDifficulty() {
        return difficulty;
    }

    /**
     * Matches the icons to lives at scene start: below 3 the third icon shows frame 6, and below 2
     * the second shows frame 5; the first icon is left alone.
     */
    private static void showLostLives() {
        if (GameData.lives < 3) {
            lifeIcon3.renderer.goToFrame(6);
            lifeIcon3.renderer.loopIndex = -1;
        }
        if (GameData.lives < 2) {
            lifeIcon2.renderer.goToFrame(5);
            lifeIcon2.renderer.loopIndex = -1;
        }
    }

    /**
     * Each lost life clears one side icon from the highest life down and sets off a 400 ms red
     * border flash. lives are not clamped, so below 0 only the flash and vibration happen.
     */
    public static void onLifeLost() {
        GameData.lives--;

        // Vibration is tied to the sound setting.
        if (Game.soundOn) {
            SoundPlayer.vibrate(500);
        }

        if (GameData.lives == 2) {
            lifeIcon3.renderer.goToFrame(6);
            lifeIcon3.renderer.loopIndex = -1;
        } else if (GameData.lives == 1) {
            lifeIcon2.renderer.goToFrame(5);
            lifeIcon2.renderer.loopIndex = -1;
        } else if (GameData.lives == 0) {
            lifeIcon1.renderer.goToFrame(4);
            lifeIcon1.renderer.loopIndex = -1;
        }

        flashTimer = 400;
    }

    /**
     * Choices 8 and 12 are always accepted; any other is accepted only when equal to the current
     * difficulty.
     */
    public static boolean isValidChoice(int choice) {
        if (choice == 8 || choice == 12) {
            return true;
        }

        if (choice == difficulty) {
            return true;
        }

        return false;
    }

    /**
     * Cover blocks the hit; since inCover turns true at the start of takeCover, protection begins
     * with the swipe in and ends as soon as leaving starts.
     */
    public static void onPlayerShot() {
        if (!inCover) {
            onLifeLost();
            return;
        }
    }

    /**
     * Resets the world to startUnit, zeroes the camera and shows that unit's scenery; the view is
     * refreshed only when starting past unit 1.
     */
    public static void rebuildLevel() {
        world.releaseAll();
        world.selectUnit(startUnit);
        world.syncTimer();
        Viewport.setCameraX(0);
        Viewport.setCameraY(0);
        stageScene.showUnits(startUnit, 0);
        stageScene.filterScenery(true);
        if (startUnit != 1) {
            world.updateView(true);
        }

        GameData.resetTimers();
    }

    /**
     * Clears the current scene and queues frame sets through Loader before switching
     * screens. Leaves through the screen 3 transition with screen 6 as the next one.
     */
    public static void enterLevel(int newLevel, boolean restore) {
        if (world != null) {
            world.clearLinks();
        }
        StageScene.resetData();
        MapScreen.releaseResources();
        if (stageScene != null) {
            stageScene.mainUnit = null;
        }
        // Clears viewport offsets left by a swipe before the next level loads.
        resetSwipe();
        Loader.queue(2, 3);
        Loader.clear();
        Loader.queue(1, 4);
        if (restore) {
            Loader.queue(1, 5);
        }

        Loader.queue(1, 6, newLevel);
        // nextState is set before changeState(3) so the transition screen knows to go to screen 6;
        // commit runs after the state change.
        Game.getInstance().nextState = 6;
        GameData.resetTimers();
        Game.getInstance().changeState(3);
        Loader.commit();
        flashTimer = 0;
        MenuState.setOverStage(true);
    }

    /**
     * Hides the map, queues entries 6 for the stage, 5 and 4 with op 2 and entry 3 with op 1, and
     * goes through screen 3 to screen 4.
     */
    public static void exitLevel() {
        if (MapScreen.isVisible()) {
            MapScreen.visible = false;
            MapScreen.releaseCursor();
        }
        Loader.queue(2, 6, GameData.getStage());
        Loader.queue(2, 5);
        Loader.queue(2, 4);
        Loader.queue(1, 3);
        Game.getInstance().nextState = 4;
        Game.getInstance().changeState(3);
        Loader.commit();
        MenuState.setOverStage(false);
    }
    /**
     * Holds the restore flag between enterLevelOrMap and the state-5 branch of update, which
     * passes it to enterLevel.
     */
    private static boolean restoreFlag;

    /**
     * In story mode, an unlocked level shows the map first (state 5). The flag is kept so update
     * can call enterLevel later.
     */
    private static void enterLevelOrMap(int newLevel, boolean restore) {
        // Clears map input and sets the map panel to the full screen before either path.
        MapScreen.clearInput();
        MapScreen.setPanel(0, 0, 240, 300);

        if (!GameData.isArcade() && MapScreen.isUnlocked(newLevel)) {
            setState(5);
            restoreFlag = restore;
            Game.getInstance().changeState(6);
            return;
        }
        enterLevel(newLevel, restore);
    }

    /**
     * Level 1 adds the value to the stage points. Higher levels add it to the combo bonus along
     * with a bonus that grows by tier: 25, 50, 100 or 250.
     */
    public static void addScore(int value) {
        // For example, a score of 100 at combo level 7 adds 150 to the combo bonus, banked later
        // when comboTimer expires.
        if (comboLevel == 1) {
            GameData.addPoints(value);
            return;
        }

        if (comboLevel >= 2 && comboLevel <= 5) {
            GameData.addComboBonus(value + 25);
            return;
        }

        if (comboLevel > 5 && comboLevel <= 10) {
            GameData.addComboBonus(value + 50);
            return;
        }

        if (comboLevel > 10 && comboLevel <= 20) {
            GameData.addComboBonus(value + 100);
            return;
        }

        if (comboLevel > 20) {
            GameData.addComboBonus(value + 250);
        }
    }

    /**
     * Each kill raises the combo level and restarts the 1500 ms window before it drops back to
     * 1.
     */
    public static void raiseCombo() {
        comboTimer = 1500;
        comboLevel++;
    }

    /**
     * While fadeTimer is positive, it counts down by step and fills fadeBuffer with black at alpha
     * fadeTimer / 1000 * 255, about 127 at 500 ms; invert uses 255 minus that. Returns false once
     * the timer is already 0.
     */
    public static boolean tickFade(int step, boolean invert) {
        int alpha;

        if (fadeTimer > 0) {
            fadeTimer -= step;
            // Clamped at 0 so the last fill uses alpha 0 (or 255 inverted) and the next call
            // returns false.
            fadeTimer = fadeTimer < 0 ? 0 : fadeTimer;
            alpha = FixedMath.fixedMul(FixedMath.fixedDiv(FixedMath.toFixed(fadeTimer), FixedMath.toFixed(1000)), FixedMath.toFixed(255));

            if (invert) {
                fillArgb(fadeBuffer, 255 - FixedMath.fixedToInt(alpha), 0);
                return true;
            }
            fillArgb(fadeBuffer, FixedMath.fixedToInt(alpha), 0);
            return true;
        }
        return false;
    }

    /**
     * Packs alpha into the top byte over the given RGB and writes the same value to every pixel.
     */
    private static void fillArgb(int[] pixels, int alpha, int rgb) {
        int packed = alpha << 24 | rgb;
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = packed;
        }
    }

    /**
     * Switches the weapon backing sprite to frame 10 with looping off.
     */
    public static void startNewRun() {
        weaponBack.renderer.loopIndex = -1;
        weaponBack.renderer.goToFrame(10);
    }

    /**
     * Checks lives before they change: at 3 the third icon switches to frame 6, at 2 the second to
     * frame 5, through setFrame rather than goToFrame.
     */
    public static void updateIndicatorsAlt() {
        if (GameData.lives == 3) {
            lifeIcon3.renderer.setFrame(6, false);
            lifeIcon3.renderer.loopIndex = -1;
            return;
        }
        if (GameData.lives == 2) {
            lifeIcon2.renderer.setFrame(5, false);
            lifeIcon2.renderer.loopIndex = -1;
        }
    }

    public static void dropActor(Actor actor) {
        world.resortCells(actor);
    }

    /**
     * setState(6) runs before the level is reset; isArcade picks which save flag is raised.
     */
    public static void startNewRunAction() {
        setState(6);
        GameData.setMode((byte) 1);
        GameData.setPhase((byte) 1);
        GameData.setLevel(0);
        // Reads the phase just set to 1, so the run starts on unit 1.
        setStartUnit(GameData.getPhase());
        GameData.resetProgress();
        GameData.lives = 3;

        if (GameData.isArcade()) {
            GameData.arcadeSaved = true;
        } else {
            GameData.storySaved = true;
            GameData.resetStats();
        }

        GameData.finishRound();
        // the run's own checkpoint, which a restart of its first stage goes back to
        GameData.saveAll();
        // Passes restore as true, so if the level is entered directly, enterLevel also queues
        // Loader entry 5.
        enterLevelOrMap(GameData.getStage(), true);
    }

    /**
     * Stops every actor of the active unit and sets its state to 19, then flags the world to
     * advance even when no actor was present.
     */
    public static void disableEntities() {
        Actor[] units = world.activeUnit.actors;
        for (int i = 0; i < units.length; i++) {
            if (units[i] != null) {
                units[i].stop();
                units[i].setState((byte) 19);
            }
        }
        world.pendingAdvance = true;
    }

    /**
     * Like disableEntities but only for actors of the given kind that are not already in state 19.
     */
    public static void disableEntitiesOfType(int kind) {
        Actor[] units = world.activeUnit.actors;
        for (int i = 0; i < units.length; i++) {
            if (units[i] != null && units[i].kind == kind && units[i].state != 19) {
                units[i].stop();
                units[i].setState((byte) 19);
            }
        }
        world.pendingAdvance = true;
    }

    /**
     * Stops matching actors and empties their slots, so later loops over actors skip them; actors
     * already in state 19 are kept.
     */
    public static void removeEntitiesOfType(int kind) {
        Actor[] units = world.activeUnit.actors;
        for (int i = 0; i < units.length; i++) {
            if (units[i] != null && units[i].kind == kind && units[i].state != 19) {
                units[i].stop();
                units[i] = null;
            }
        }
        world.pendingAdvance = true;
    }
}
