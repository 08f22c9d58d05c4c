import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene extends GameData {

    private static final int BOTTOM_LEFT_X = 4;
    private static final int BOTTOM_LEFT_Y = 30;

    private static Game game = Game.getInstance();
    private static StageScene stage2;
    private static SceneManager world;
    private static int state;
    private static int tick;
    private static int flashTimer = 0;
    private static int whiteFlashTimer = 0;
    private static boolean rotating = false;
    private static boolean animating = false;
    private static int swipeDir = 0;
    private static int swipeOffset = 0;
    private static int swipeAngle = 0;
    private static int queuedAction = -1;
    private static Sprite infoWidget = null;
    private static Sprite bottomBar = null;
    private static Sprite topRightButton = null;
    private static Sprite bottomRightIcon = null;
    private static Sprite topLeftIcon = null;
    private static Sprite sideIcon1 = null;
    private static Sprite sideIcon2 = null;
    private static Sprite sideIcon3 = null;
    private static int buttonImage = 0;
    public static int[] fadeBuffer = null;
    private static int slotImageA = 0;
    private static int slotImageB = 0;
    private static int slotImageC = 0;
    public static int slotImageD = 0;
    private static int backgroundImageId = 0;
    private static Sprite[] slots = null;
    private static Sprite slotBack = null;
    private static int[] slotImages = null;
    private static Sprite arrowIcon = null;
    private static int countdown = 0;
    private static int level = 1;
    private static int inputCooldown = 0x14d;
    private static int difficulty2 = 1;
    private static int bannerHeight;
    private static int speed = 1;
    private static int shieldTimer = 0;
    private static boolean paused = false;
    private static boolean inputLocked = false;
    private static boolean blinkOn = true;
    public static int fadeTimer = 0;
    public static boolean transitioning = false;
    public static boolean fadeIn = false;
    public static boolean fadeOut = false;
    private static boolean resourcesLoaded = false;
    public static Image background = null;

    public static void insertScore() {
        inputLocked = true;
    }

    public static void insertAltScore() {
        inputLocked = false;
    }

    public static void setPaused(boolean value) {
        paused = value;
    }
    /**
     * Sets fadeTimer to 1000 and then to 0 again, so the only lasting effect is the transitioning
     * and direction flags; tickFade does nothing while fadeTimer is 0.
     */
    public static void saveSaveA() {
        transitioning = true;
        fadeTimer = 1000;
        fadeTimer = 0;
        fadeIn = true;
        fadeOut = false;
        fadeTimer = 0;
    }

    /**
     * Same pattern as saveSaveA with the opposite direction flags; fadeTimer also ends at 0.
     */
    public static void saveSaveB() {
        transitioning = true;
        fadeTimer = 1000;
        fadeIn = false;
        fadeOut = true;
        fadeTimer = 0;
    }

    /**
     * Handle and slot loads are guarded so a repeated call reuses them. The HUD sprites are
     * created new on every call.
     */
    private static void loadResources() {
        FrameSet frames = Loader.createFrameSet(40);
        background = Game.getInstance().getDefaultImage(42);
        if (backgroundImageId == 0) {
            backgroundImageId = Game.getInstance().loadFrameIndex(27, -1, -1, false);
        }
        bannerHeight = game.getFrameMetric(backgroundImageId, 0, 0, 1);

        topRightButton = new Sprite((short) 0, (short) (300 - bannerHeight), frames);
        topRightButton.sprite.goToFrame(2);

        topLeftIcon = new Sprite((short) 240, (short) 0, frames);
        topLeftIcon.sprite.goToFrame(1);

        sideIcon1 = new Sprite((short) 240, (short) 0, frames);
        sideIcon2 = new Sprite((short) 240, (short) 0, frames);
        sideIcon3 = new Sprite((short) 240, (short) 0, frames);
        sideIcon1.sprite.goToFrame(7);
        sideIcon2.sprite.goToFrame(8);
        sideIcon3.sprite.goToFrame(9);

        bottomBar = new Sprite((short) 0, (short) 0, frames);
        bottomBar.sprite.goToFrame(0);

        infoWidget = new Sprite((short) GameMath.toScreenX(BOTTOM_LEFT_X), (short) GameMath.toScreenY(BOTTOM_LEFT_Y), frames);
        infoWidget.sprite.goToFrame(20);

        bottomRightIcon = new Sprite((short) 240, (short) (300 - bannerHeight), frames);
        bottomRightIcon.sprite.goToFrame(3);

        short slotY = (short) (300 - bannerHeight);

        if (slots == null) {
            slots = new Sprite[4];
            slots[0] = new Sprite((short) 120, slotY, frames);
            slots[0].sprite.goToFrame(12);
            slots[1] = new Sprite((short) 120, slotY, frames);
            slots[1].sprite.goToFrame(13);
            slots[2] = new Sprite((short) 120, slotY, frames);
            slots[2].sprite.goToFrame(14);
            slots[3] = new Sprite((short) 120, slotY, frames);
            slots[3].sprite.goToFrame(15);
        }

        if (slotBack == null) {
            slotBack = new Sprite((short) 120, slotY, frames);
            slotBack.sprite.goToFrame(11);
        }

        if (slotImages == null) {
            slotImages = new int[4];
            slotImages[0] = Game.getInstance().loadFrameIndex(28, -1, -1, false);
            slotImages[1] = Game.getInstance().loadFrameIndex(29, -1, -1, false);
            slotImages[2] = Game.getInstance().loadFrameIndex(30, -1, -1, false);
            slotImages[3] = Game.getInstance().loadFrameIndex(31, -1, -1, false);
        }

        if (slotImageA == 0) {
            slotImageA = Game.getInstance().loadFrameIndex(33, -1, -1, false);
        }
        if (slotImageB == 0) {
            slotImageB = Game.getInstance().loadFrameIndex(34, -1, -1, false);
        }
        if (buttonImage == 0) {
            buttonImage = Game.getInstance().loadFrameIndex(35, -1, -1, false);
        }
        if (slotImageC == 0) {
            slotImageC = Game.getInstance().loadFrameIndex(36, -1, -1, false);
        }
        if (slotImageD == 0) {
            slotImageD = Game.getInstance().loadFrameIndex(32, -1, -1, false);
        }

        if (arrowIcon == null) {
            arrowIcon = new Sprite((short) 0, (short) 0, frames);
            arrowIcon.sprite.goToFrame(0);
        }

        resourcesLoaded = true;
    }

    private static void resetSideIcons() {
        sideIcon1.sprite.goToFrame(7);
        sideIcon2.sprite.goToFrame(8);
        sideIcon3.sprite.goToFrame(9);
    }

    /**
     * Guarded by resourcesLoaded so a second call does not release handles again or dereference
     * cleared arrays. Handles are zeroed so loadResources loads them again.
     */
    private static void releaseResources() {
        if (!resourcesLoaded) {
            return;
        }

        background = null;
        Game.getInstance().release(slotImages[0]);
        Game.getInstance().release(slotImages[1]);
        Game.getInstance().release(slotImages[2]);
        Game.getInstance().release(slotImages[3]);
        slotImages = null;
        Game.getInstance().release(slotImageA);
        Game.getInstance().release(slotImageB);
        Game.getInstance().release(buttonImage);
        Game.getInstance().release(slotImageC);
        Game.getInstance().release(slotImageD);
        Game.getInstance().release(backgroundImageId);

        slotImageA = 0;
        slotImageB = 0;
        buttonImage = 0;
        slotImageC = 0;
        slotImageD = 0;
        backgroundImageId = 0;

        arrowIcon.sprite = null;
        arrowIcon = null;

        slots[0].sprite = null;
        slots[0] = null;
        slots[1].sprite = null;
        slots[1] = null;
        slots[2].sprite = null;
        slots[2] = null;
        slots[3].sprite = null;
        slots[3] = null;
        slots = null;

        slotBack.sprite = null;
        slotBack = null;

        resourcesLoaded = false;
    }

    private static void resetState() {
        rotating = false;
        animating = false;
        swipeDir = 0;
        countdown = 0;
        level = 1;
        GameData.encodedBytes = new byte[20];
    }

    /**
     * loadResources must run before resetCooldownIcon and the other steps that use the side icons.
     */
    public static void saveScores() {
        stage2 = null;
        if (world == null) {
            world = new SceneManager();
        }
        Game.getInstance().setSoftLabels("", "");
        state = 0;
        tick = 0;
        inputLocked = false;
        loadResources();
        resetState();
        ensureMinimumCoins();
        resetCooldownIcon();
    }

    /**
     * Releases the world before clearing references. releaseResources comes last and does nothing
     * if resources were never loaded.
     */
    public static void resetScoresToDefault() {
        if (world != null) {
            world.release();
        }
        Viewport.clearScene();
        StageScene.resetData();
        MapScreen.releaseResources();
        stage2 = null;
        world = null;
        sideIcon1 = null;
        sideIcon2 = null;
        sideIcon3 = null;
        topRightButton = null;
        topLeftIcon = null;
        bottomBar = null;
        infoWidget = null;
        bottomRightIcon = null;
        GameData.encodedBytes = null;
        releaseResources();
    }

    public static void restartLevel() {
        Game.getInstance().setSoftLabels("", "");
        setState(0);
    }

    public static SceneManager getWorld() {
        return world;
    }

    public static void setSpeed(int value) {
        speed = value;
    }

    public static int getSpeed() {
        return speed;
    }

    public static void setShieldTimer(int value) {
        shieldTimer = value;
    }

    public static void render(Graphics graphics) {
        switch (state) {
            case 0:
                if (MapScreen.isActive()) {
                    renderWorld(graphics);
                    MapScreen.render(graphics);
                    return;
                }
                renderWorld(graphics);
                if (GameData.counter != 0) {
                    ScreenRenderer.render(graphics);
                }
                break;

            case 6:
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
                graphics.setClip(0, 0, 240, 300);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 300);
                MapScreen.renderOverlay(graphics);
                break;

            case 7:
                graphics.fillRect(0, 0, HudText.getViewWidth(), HudText.getViewHeight());
                ScreenRenderer.render(graphics);
                break;
            default:
                break;
        }
        Game.getInstance().drawSoftLabels(graphics);
    }

    private static void renderWorld(Graphics graphics) {
        stage2.render(graphics);
        if (world.activeUnit.state == 3 && GameData.isBoardActive()) {
            world.activeUnit.drawMarker(graphics);
        }
        if (animating || rotating) {
            renderBoard(graphics);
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

    public static void addFlash() {
        whiteFlashTimer = 1500;
    }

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
    private static int flashCounter = 0;
    /**
     * Blinks the timer once the remaining time drops under 10 seconds. The thresholds compare raw
     * milliseconds against 8, 5 and 0, so in practice the 100 ms interval is chosen.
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
     * State 0 is play, 1 pause, 2 results, 4 turn setup, 5 map wait, 6 and 7 end screens, going by
     * the calls each state makes. States 1, 2, 4, 6 and 7 break out of the switch to run
     * StateUpdater.update; state 0 runs it only on the round-end path.
     */
    public static void update(int step) {
        switch (state) {
            case 0:
                if (GameData.counter != 0) {
                    break;
                }
                if (Console.enabled && Game.unlimitedLife) {
                    GameData.lives = 3;
                }

                if (Game.isKeyDown(33554432)) {
                    setState(1);
                    StateUpdater.confirmAction();
                    return;
                }

                if (MapScreen.isVisible()) {
                    MapScreen.updateStage(step);
                    return;
                }

                if (MapScreen.isActive()) {
                    MapScreen.updateMenu(step);
                    return;
                }

                // When the countdown expires, the combo bonus is banked through addScore. The
                // level is reset to 1 first, so the bonus goes to the stage points.
                if (countdown > 0) {
                    countdown -= step;
                    if (countdown <= 0) {
                        level = 1;
                        addScore(GameData.getComboBonus());
                        GameData.setComboBonus(0);
                    }
                } else {
                    level = 1;
                }

                if (shieldTimer > 0) {
                    shieldTimer -= step;
                }

                if (inputCooldown >= 0) {
                    inputCooldown -= step;
                }

                updateInput(step);
                world.update(step);
                stage2.update(step);
                updateButtons(step);
                blinkTick(step);
                decayShake(step);
                decayFlash(step);

                // While lives remain the round goes on. Otherwise the run goes to state 6 if
                // continues remain in story mode, or else to the results screen.
                if (GameData.lives > 0) {
                    return;
                }

                flashTimer = 0;
                if (GameData.credits > 0 && !GameData.isArcade()) {
                    StateUpdater.pauseAction();
                    setState(6);
                    return;
                }

                GameData.credits = 0;
                GameData.finishRound();
                updateButtons(step);
                StateUpdater.update(step);
                GameData.recordScore();
                StateUpdater.finishAction();
                setState(2);
                return;

            case 1:
                break;
            case 2:
            case 4:
            case 6:
            case 7:
                updateButtons(step);
                break;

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

    private static void decayFlash(int step) {
        if (whiteFlashTimer > 0) {
            whiteFlashTimer -= step;
        }
    }

    private static void decayShake(int step) {
        if (flashTimer > 0) {
            flashTimer -= step;
        }
    }

    public static final void retryLevel() {
        GameData.restoreLevel();
        GameData.lives = 3;
        resetSideIcons();
        getWorld().syncTimer();
        Game.getInstance().setSoftLabels("", "");
        setState(0);
        togglePhase();
    }

    public static final void resumeGame() {
        GameData.credits = 0;
        GameData.recordScore();
        setState(2);
    }

    /**
     * Levels with stage 3, 7 or 11 load frames for the level two back instead of one back.
     */
    public static final void onActionPressed() {
        if (!GameData.finished) {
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
        StateUpdater.finishAction();
        GameData.finished = false;
    }

    private static void updateButtons(int step) {
        sideIcon1.advance(step);
        sideIcon2.advance(step);
        sideIcon3.advance(step);
        slotBack.advance(step);
        arrowIcon.advance(step);
    }

    private static void prepareTurn() {
        GameData.setPhase((byte) 1);
        setSpeed(1);
    }

    public static void setState(int newState) {
        switch (newState) {
            case 2:
                prepareTurn();
                GameData.prepareResults();
                GameData.finalizeResults();
                break;

            case 4:
                prepareTurn();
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

    public static StageScene getStage2() {
        return stage2;
    }

    public static void setStage(StageScene value) {
        stage2 = value;
    }

    public static int noInput() {
        return -1;
    }

    /**
     * flag1 replaces the key-derived action with the queued one and clears the queue. flag2 lets
     * only the pause action (9) through while every other action is dropped. Any accepted action
     * restarts the 0x14d cooldown.
     */
    private static void handleInput(boolean flag1, boolean flag2) {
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

        if (flag1) {
            action = queuedAction;
            queuedAction = -1;
        }

        // Any action blocked by the cooldown is discarded, not delayed; the cooldown is only reset
        // when an action gets through.
        if (action != -1 && inputCooldown <= 0) {
            inputCooldown = 0x14d;
            if (action == 9) {
                setState(1);
                StateUpdater.confirmAction();
                return;
            }
            // While input is locked, action 10 is used up, since the cooldown has already
            // restarted, but does nothing.
            if (action == 10 && !flag2) {
                if (!inputLocked) {
                    togglePhase();
                    return;
                }
            } else {
                if (action == 11 && !flag2) {
                    cycleSlot(1);
                    return;
                }
                if (!flag2) {
                    // A board action made while the view is rotated first starts the swipe back,
                    // then runs the action in the same tick.
                    if (rotating && !inputLocked) {
                        togglePhase();
                    }
                    performAction(action);
                }
            }
        }
    }

    public static void enterLevelCooldown(int value) {
        inputCooldown = value == 0 ? 0x14d : value;
    }

    /**
     * Spends charges from the selected slot on board cell index 0..8. Slot 1 fires up to three
     * times and stops early when the slot runs out; slot 3 also hits the neighbouring cell or
     * cells in the same row of three.
     */
    private static void performAction(int index) {
        int oldValue = GameData.ammo[GameData.weapon];

        if (GameData.ammo[GameData.weapon] > 0) {
            boolean result;

            switch (GameData.weapon) {
                case 0:
                    result = world.tryUse(index, false);
                    GameData.recordAttempt(result);
                    GameData.ammo[GameData.weapon]--;
                    break;

                case 1:
                    int count = 0;
                    do {
                        result = world.tryUse(index, false);
                        GameData.recordAttempt(result);
                        GameData.ammo[GameData.weapon]--;
                    } while (++count != 3 && GameData.ammo[GameData.weapon] != 0);
                    break;

                case 2:
                    result = world.tryChainAttack(index, 2, false, true);
                    GameData.recordAttempt(result);
                    GameData.ammo[GameData.weapon]--;
                    break;

                case 3:
                    // Middle-column cells (1, 4, 7) hit both neighbours, left-column cells hit the
                    // right one, and the rest hit the left one, so the index never crosses a row
                    // edge.
                    if (index == 1 || index == 4 || index == 7) {
                        // Uses non-short-circuit | so every chain attack runs even after one has
                        // already succeeded.
                        result = false | world.tryChainAttack(index - 1, 1, false, true) | world.tryChainAttack(index, 3, false, true) | world.tryChainAttack(index + 1, 1, false, true);
                    } else if (index == 0 || index == 3 || index == 6) {
                        result = false | world.tryChainAttack(index, 3, false, true) | world.tryChainAttack(index + 1, 1, false, true);
                    } else {
                        result = false | world.tryChainAttack(index, 3, false, true) | world.tryChainAttack(index - 1, 1, false, true);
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

            int startX = topRightButton.getWorldBounds()[2] - FixedMath.fixedToInt(GameMath.toScaledX(10));
            int posX = startX;
            int posY = 300 - game.getFrameMetric(slotImages[GameData.weapon], 0, 0, 1);
            arrowIcon.setFixedX(posX);
            arrowIcon.setFixedY(posY);
            arrowIcon.sprite.goToFrame(16 + GameData.weapon);
            arrowIcon.sprite.loopIndex = -1;
        }

        // Emptying a slot with this action sets a longer 1000 ms lockout instead of the normal
        // cooldown.
        if (GameData.ammo[GameData.weapon] == 0 && oldValue > 0) {
            inputCooldown = 1000;
        }
    }

    /**
     * The board input pass runs only when the active unit's overlay is 3 and no swipe is running.
     * The second pass with flag2 set lets only the pause action through.
     */
    private static void updateInput(int step) {
        if (!paused) {
            if (world.activeUnit.state == 3 && !animating) {
                if (Game.isKeyDown(1) && !inputLocked) {
                    togglePhase();
                }
                handleInput(false, false);
            }
            handleInput(false, true);
        }

        world.activeUnit.unit.advance(step);

        if (animating) {
            updateSwipe(step);
        }

        if (paused) {
            return;
        }

        // The slot cycle keys are read every tick without using inputCooldown, so holding a key
        // moves the slot once per frame. The 2048 key takes priority over 1024.
        if (Game.isKeyDown(2048)) {
            cycleSlot(1);
            return;
        }

        if (Game.isKeyDown(1024)) {
            cycleSlot(-1);
        }
    }

    /**
     * Converts swipe progress to a share of rotationSpan; at 175 of 350 ms the angle is half the
     * span. For a right swipe the angle runs from the full span down toward zero.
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

    private static void resetSwipe() {
        Viewport.setOffsetY(0);
        Viewport.setOffsetX(0);
        swipeAngle = 0;
    }

    /**
     * Moves the swipe forward by step milliseconds, capped at 350. The sprite frame index chooses
     * the axis: frame 0 shifts the viewport vertically and frame 1 shifts it horizontally with the
     * opposite sign.
     */
    private static void updateSwipe(int step) {
        swipeOffset += step;

        int axis = world.activeUnit.unit.frameIndex;

        // On the final frame the last computed angle is applied again rather than recomputed, so
        // the viewport stays at the value from the previous tick.
        if (swipeOffset >= 350) {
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

            // A left swipe (-1) ends in the rotated state and raises slot 0 to its minimum; a
            // right swipe (1) ends unrotated and drops any queued action.
            if (swipeDir == -1) {
                swipeDir = 0;
                rotating = true;
                animating = false;
                ensureMinimumCoins();
                return;
            }

            if (swipeDir == 1) {
                swipeDir = 0;
                rotating = false;
                animating = false;
                queuedAction = -1;
                return;
            }

        } else {
            world.updateView(true);
            computeSwipeAngle();
            // In the vertical case this returns, and in the horizontal case it breaks; both then
            // leave the method, so the two behave the same.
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

    public static boolean isRotating() {
        return rotating;
    }

    public static boolean isAnimating() {
        return animating;
    }

    /**
     * Only starts when the view is not already rotated. rotating is set at once, so a second press
     * during the animation sends togglePhase down the right-rotation path.
     */
    private static void startRotateLeft() {
        if (!rotating) {
            swipeOffset = 0;
            swipeDir = -1;
            animating = true;
            rotating = true;
            world.activeUnit.unit.setAction((byte) 43);
        }
    }

    /**
     * Only starts from the rotated state. rotating is cleared at the start, and animating keeps
     * input off until updateSwipe finishes.
     */
    public static void startRotateRight() {
        if (rotating) {
            swipeOffset = 0;
            swipeDir = 1;
            animating = true;
            rotating = false;
            world.activeUnit.unit.setAction((byte) 44);
        }
    }

    /**
     * Stops any swipe right away without animation. Only the vertical offset is reset; any
     * horizontal viewport offset stays.
     */
    public static void stopRotation() {
        swipeDir = 0;
        rotating = false;
        animating = false;
        world.activeUnit.unit.setAction((byte) 43);
        Viewport.setOffsetY(0);
    }

    /**
     * Chooses the rotation direction from the current rotating flag, so repeated calls alternate
     * between left and right.
     */
    public static void togglePhase() {
        if (rotating) {
            startRotateRight();
            return;
        }
        startRotateLeft();
    }

    private static void ensureMinimumCoins() {
        if (GameData.ammo[0] < GameData.configBytes[2]) {
            GameData.ammo[0] = GameData.configBytes[2];
        }
    }

    /**
     * Toggles only when the requested state differs from the current one, so calling it twice with
     * the same flag is a no-op.
     */
    public static void syncRotation(boolean flag) {
        if ((flag && !isRotating()) || (!flag && isRotating())) {
            togglePhase();
        }
    }

    private static void renderBoard(Graphics graphics) {
        graphics.setColor(0);
        world.activeUnit.unit.draw(graphics);
    }

    private static void renderHud(Graphics graphics) {
        int barWidth = bottomRightIcon.getWorldBounds()[2];
        // Bar fill is countdown/1500 of the bar width in fixed point; at 750 ms it fills half.
        int fillWidth = FixedMath.fixedDiv(FixedMath.toFixed(countdown), FixedMath.toFixed(1500)) * barWidth;

        // Colour steps follow the addScore level tiers 1, 2..5, 6..10, 11..20 and 21 or more.
        int bgColor = 1695236;
        if (level >= 2 && level <= 5) {
            bgColor = 61403;
        } else if (level > 5 && level <= 10) {
            bgColor = 1198072;
        } else if (level > 10 && level <= 20) {
            bgColor = 11600836;
        } else if (level > 20) {
            bgColor = 15663879;
        }

        graphics.setColor(bgColor);
        graphics.fillRect(1, 1, FixedMath.fixedRound(fillWidth) - FixedMath.fixedRound(GameMath.toScaledX(5)), FixedMath.fixedRound(GameMath.toScaledY(8)));

        topRightButton.draw(graphics);
        topLeftIcon.draw(graphics);
        sideIcon1.draw(graphics);
        sideIcon2.draw(graphics);
        sideIcon3.draw(graphics);
        bottomBar.draw(graphics);
        infoWidget.draw(graphics);
        bottomRightIcon.draw(graphics);
        slotBack.draw(graphics);
        slots[GameData.weapon].draw(graphics);
        arrowIcon.draw(graphics);

        TextRenderer.setFont(graphics, MenuState.fontLarge);
        Game.getInstance().drawString(graphics, new StringBuffer().append("x").append(level).toString(), 120, GameMath.toScreenY(8), 65, -1);

        game.drawAnchored(graphics, backgroundImageId, 0, 0, 0, 300, 36);
        game.drawAnchored(graphics, slotImageD, 0, 0, 240 - GameMath.toScreenX(10), 300, 40);

        graphics.setColor(-1);
        TextRenderer.setFont(graphics, MenuState.fontLarge);

        if (blinkOn) {
            int timerValue;
            int seconds = (timerValue = world.countdown) / 1000;
            // Splits milliseconds into seconds and hundredths; 12345 gives 12 and 34, and 34 is
            // shown as "34", while 5 is padded to "05".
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
        int frameWidth = game.getFrameMetric(slotImages[GameData.weapon], 0, 0, 0);
        int frameHeight = game.getFrameMetric(slotImages[GameData.weapon], 0, 0, 1);

        int startX = topRightButton.getWorldBounds()[2] - FixedMath.fixedRound(GameMath.toScaledX(10)) - frameWidth;
        int startY = 300 - frameHeight - FixedMath.fixedRound(GameMath.toScaledX(16));

        // Draws no more icons than the per-slot cap stored at configBytes[weapon*4+3].
        int count = GameData.ammo[GameData.weapon] < GameData.configBytes[GameData.weapon * 4 + 3] ? GameData.ammo[GameData.weapon] : GameData.configBytes[GameData.weapon * 4 + 3];

        for (int i = 0; i < count; i++) {
            game.drawAnchored(graphics, slotImages[GameData.weapon], 0, 0, startX - i * frameWidth, startY, 0);
        }

        // Only one centre status icon is drawn, in priority order. The shield icon can be drawn
        // over it.
        if (world.activeUnit.isWaiting()) {
            game.drawAnchored(graphics, slotImageA, 0, 0, 120, 150, 3);
        } else if (Unit.isTimerActive()) {
            game.drawAnchored(graphics, slotImageB, 0, 0, 120, 150, 3);
        } else if (GameData.ammo[GameData.weapon] == 0 && shieldTimer <= 0) {
            game.drawAnchored(graphics, buttonImage, 0, 0, 120, 150, 3);
        }

        if (shieldTimer > 0) {
            game.drawAnchored(graphics, slotImageC, 0, 0, 120, 150, 3);
        }
    }

    /**
     * Wraps the selected slot index around the four slots in either direction.
     */
    private static void cycleSlot(int step) {
        GameData.weapon += step;
        if (GameData.weapon < 0) {
            GameData.weapon = slots.length - 1;
            return;
        }
        if (GameData.weapon >= slots.length) {
            GameData.weapon = 0;
        }
    }

    public static void setFlag(int value) {
        difficulty2 = value;
    }

    public static int getDifficulty() {
        return difficulty2;
    }

    private static void resetCooldownIcon() {
        if (GameData.lives < 3) {
            sideIcon3.sprite.goToFrame(6);
            sideIcon3.sprite.loopIndex = -1;
        }
        if (GameData.lives < 2) {
            sideIcon2.sprite.goToFrame(5);
            sideIcon2.sprite.loopIndex = -1;
        }
    }

    /**
     * Each lost life clears one side icon from the highest life down and sets off a 400 ms red
     * border flash. lives are not clamped, so below 0 only the flash and vibration happen.
     */
    public static void onLifeLost() {
        GameData.lives--;

        if (Game.soundOn) {
            SoundPlayer.vibrate(500);
        }

        if (GameData.lives == 2) {
            sideIcon3.sprite.goToFrame(6);
            sideIcon3.sprite.loopIndex = -1;
        } else if (GameData.lives == 1) {
            sideIcon2.sprite.goToFrame(5);
            sideIcon2.sprite.loopIndex = -1;
        } else if (GameData.lives == 0) {
            sideIcon1.sprite.goToFrame(4);
            sideIcon1.sprite.loopIndex = -1;
        }

        flashTimer = 400;
    }

    /**
     * Choices 8 and 12 are always accepted; anything else must match the stored difficulty.
     */
    public static boolean isValidChoice(int choice) {
        if (choice == 8 || choice == 12) {
            return true;
        }

        if (choice == difficulty2) {
            return true;
        }

        return false;
    }

    public static void onHitIfIdle() {
        if (!rotating) {
            onLifeLost();
            return;
        }
    }

    public static void rebuildLevel() {
        world.releaseAll();
        world.selectUnit(speed);
        world.syncTimer();
        Viewport.setPixelX(0);
        Viewport.setPixelY(0);
        stage2.moveObjects(speed, 0);
        stage2.setFlag(true);
        if (speed != 1) {
            world.updateView(true);
        }

        GameData.resetTimers();
    }

    /**
     * Clears the current scene and queues frame sets through FrameFactory before switching
     * screens. Leaves through the screen 3 transition with screen 6 as the next one.
     */
    public static void enterLevel(int newLevel, boolean flag) {
        if (world != null) {
            world.clearLinks();
        }
        StageScene.resetData();
        MapScreen.releaseResources();
        if (stage2 != null) {
            stage2.mainUnit = null;
        }
        resetSwipe();
        Loader.queue(2, 3);
        Loader.clear();
        Loader.queue(1, 4);
        if (flag) {
            Loader.queue(1, 5);
        }

        Loader.queue(1, 6, newLevel);
        Game.getInstance().nextState = 6;
        GameData.resetTimers();
        Game.getInstance().changeState(3);
        Loader.commit();
        flashTimer = 0;
        MenuState.setOverlay(true);
    }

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
        MenuState.setOverlay(false);
    }
    private static boolean restoreFlag;

    /**
     * Outside a game, an unlocked level shows the map first (state 5). The flag is kept so update
     * can call enterLevel later.
     */
    private static void enterLevelOrMap(int newLevel, boolean flag) {
        MapScreen.clearInput();
        MapScreen.setPanel(0, 0, 240, 300);

        if (!GameData.isArcade() && MapScreen.isUnlocked(newLevel)) {
            setState(5);
            restoreFlag = flag;
            Game.getInstance().changeState(6);
            return;
        }
        enterLevel(newLevel, flag);
    }

    /**
     * Level 1 adds the value to the stage points. Higher levels add it to the combo bonus along
     * with a bonus that grows by tier: 25, 50, 100 or 250.
     */
    public static void addScore(int value) {
        if (level == 1) {
            GameData.addPoints(value);
            return;
        }

        if (level >= 2 && level <= 5) {
            GameData.addComboBonus(value + 25);
            return;
        }

        if (level > 5 && level <= 10) {
            GameData.addComboBonus(value + 50);
            return;
        }

        if (level > 10 && level <= 20) {
            GameData.addComboBonus(value + 100);
            return;
        }

        if (level > 20) {
            GameData.addComboBonus(value + 250);
        }
    }

    /**
     * Each advance raises the multiplier and restarts the 1500 ms window before it drops back to
     * 1.
     */
    public static void advanceLevel() {
        countdown = 1500;
        level++;
    }

    /**
     * Returns true only while a fade is running, writing one overlay frame per call; returns false
     * once fadeTimer has reached zero.
     */
    public static boolean tickFade(int step, boolean flag) {
        int alpha;

        if (fadeTimer > 0) {
            fadeTimer -= step;
            // Clamps at zero so a large step cannot leave a negative timer and push alpha outside
            // 0..255.
            fadeTimer = fadeTimer < 0 ? 0 : fadeTimer;
            // Maps the remaining fade time onto 0..255 in fixed point; with fadeTimer at 500 of
            // 1000 the ratio is one half and alpha is about 127.
            alpha = FixedMath.fixedMul(FixedMath.fixedDiv(FixedMath.toFixed(fadeTimer), FixedMath.toFixed(1000)), FixedMath.toFixed(255));

            // When flag is set the alpha is inverted, so the overlay goes from clear to opaque
            // instead of from opaque to clear.
            if (flag) {
                fillArgb(fadeBuffer, 255 - FixedMath.fixedToInt(alpha), 0);
                return true;
            }
            fillArgb(fadeBuffer, FixedMath.fixedToInt(alpha), 0);
            return true;
        }
        return false;
    }

    /**
     * Packs alpha into the top byte over a 24-bit rgb; with rgb 0 and alpha 128 every pixel
     * becomes 0x80000000. Assumes fadeBuffer was allocated elsewhere, since a null buffer throws
     * here.
     */
    private static void fillArgb(int[] pixels, int alpha, int rgb) {
        int packed = alpha << 24 | rgb;
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = packed;
        }
    }

    public static void startNewRun() {
        slotBack.sprite.loopIndex = -1;
        slotBack.sprite.goToFrame(10);
    }

    public static void updateIndicatorsAlt() {
        if (GameData.lives == 3) {
            sideIcon3.sprite.setFrame(6, false);
            sideIcon3.sprite.loopIndex = -1;
            return;
        }
        if (GameData.lives == 2) {
            sideIcon2.sprite.setFrame(5, false);
            sideIcon2.sprite.loopIndex = -1;
        }
    }

    public static void addEntity(Actor actor) {
        world.removeCard(actor);
    }

    /**
     * setState(6) runs before the level is reset; isArcade picks which save flag is raised.
     */
    public static void startNewRunAction() {
        setState(6);
        GameData.setMode((byte) 1);
        GameData.setPhase((byte) 1);
        GameData.setLevel(0);
        setSpeed(GameData.getPhase());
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
        enterLevelOrMap(GameData.getStage(), true);
    }

    /**
     * Marks every present actor with state 19 and stops it, then asks the world to advance.
     */
    public static void disableEntities() {
        Actor[] units = world.activeUnit.units;
        for (int i = 0; i < units.length; i++) {
            if (units[i] != null) {
                units[i].stop();
                units[i].setState((byte) 19);
            }
        }
        world.pendingAdvance = true;
    }

    public static void disableEntitiesOfType(int kind) {
        Actor[] units = world.activeUnit.units;
        for (int i = 0; i < units.length; i++) {
            if (units[i] != null && units[i].kind == kind && units[i].state != 19) {
                units[i].stop();
                units[i].setState((byte) 19);
            }
        }
        world.pendingAdvance = true;
    }

    /**
     * Stops and removes live actors of the given kind. Actors already in state 19 are left as they
     * are.
     */
    public static void removeEntitiesOfType(int kind) {
        Actor[] units = world.activeUnit.units;
        for (int i = 0; i < units.length; i++) {
            if (units[i] != null && units[i].kind == kind && units[i].state != 19) {
                units[i].stop();
                units[i] = null;
            }
        }
        world.pendingAdvance = true;
    }
}
