/**
 * Drives the menu and screen flow each frame: a small intro state machine in state, key handling,
 * and dispatch of encoded action values through doAction and runAction. All state is static and
 * shared with MenuState.
 */
public class StateUpdater extends MenuState {

    /**
     * Set by fillScoreRows and cleared by the 131072, 196608 and accepted 3145728 action types.
     * While it is set, up and down no longer move the cursor, and fire no longer starts a timed
     * action.
     */
    public static boolean busy = false;
    /**
     * Milliseconds until the next timed action may run. update counts it down each frame and
     * clamps it at zero, since handleInput only checks for exactly zero.
     */
    public static int cooldown = 0;
    /**
     * The value cooldown restarts at after each timed action.
     */
    public static int cooldownMax = 700;

    /**
     * Called once per frame with the milliseconds since the last frame. The cooldown is drained
     * first so that input read later in the same call sees it: 700 less 50 leaves 650, and 30 less
     * 50 is clamped to 0.
     */
    public static final void update(int elapsed) {
        if (cooldown > 0) {
            cooldown -= elapsed;
            if (cooldown < 0) {
                cooldown = 0;
            }
        }

        // A pending refresh rebuilds labels, icons, rows and menu selections in one frame, then
        // clears busy through fillScoreRows(false) before the flag is reset.
        if (pendingRefresh) {
            refreshOptionFlags();
            refreshFrames();
            refreshLayout();
            GuiItems.reset();
            buildMenu();
            GuiItems.refreshSelection(mainList);
            GuiItems.refreshSelection(languageList);
            GuiItems.refreshSelection(optionsList);
            GuiItems.refreshSelection(pauseList);
            fillScoreRows(false);
            pendingRefresh = false;
        }

        // Intro sequence: applyMenu sets state 1 on the first entry to the main table, and state 1
        // waits out timer. State 2 waits 1000 ms while the menu is live, and state 3 flushes the
        // scene for one frame. State 4 and the initial 0 just run the menu; other values do
        // nothing.
        switch (state) {
            case 1:
                tickPhaseOne(elapsed);
                return;
            case 2:
                tickPhaseTwo(elapsed);
                tickActive(elapsed);
                return;
            default:
                return;
            case 3:
                // Moving to 4 in the same call keeps flushFrame to a single frame.
                HudText.getScene().flushFrame();
                state = 4;
                return;
            case 0:
            case 4:
                tickActive(elapsed);
        }
    }

    /**
     * Counts down whatever timer held on entry; at zero or below, phase two starts with a fresh
     * 1000 ms.
     */
    private static final void tickPhaseOne(int elapsed) {
        timer -= elapsed;
        if (timer <= 0) {
            state = 2;
            timer = 1000;
        }
    }

    /**
     * The timer is not reset here, so it may stay negative once state 3 is reached.
     */
    private static final void tickPhaseTwo(int elapsed) {
        timer -= elapsed;
        if (timer <= 0) {
            state = 3;
        }
    }

    /**
     * WaveScheduler and NameEntry advance even when active is set. Everything after that check,
     * including all key handling, is skipped then.
     */
    private static final void tickActive(int elapsed) {
        WaveScheduler.tick(elapsed);
        NameEntry.update(elapsed);
        if (active) { return; }
        // Position 0 is the text view, so the shared text buffer auto-scrolls only there.
        if (Cursor.isAtStart()) {
            ListScroller.tick(elapsed, TextPager.buffer);
        }
        checkScreenEvents();
        // While running is set, keys are ignored, but the flags are still refreshed below.
        if (!running) {
            handleInput();
            handleSoftKeys();
        }
        updateFlags();
    }

    /**
     * Reacts to the cursor's current menu state, not to a key. The second check runs after the
     * switch, so state 16384 also quits to the main menu unless a name entry is pending.
     */
    public static final void checkScreenEvents() {
        // Each case runs every frame while its state holds, so only the guards and the table
        // changes stop it from repeating.
        switch (Cursor.getState()) {
            // Without a story save, menuMask 256 is recorded for runAction's difficulty step to
            // pick story mode, and table 14 opens; with a save nothing happens here.
            case 32:
                if (!GameData.isStorySaved()) {
                    menuMask = 256;
                    showTable(14);
                }
                break;
            // The arcade counterpart: menuMask 512 makes runAction choose arcade.
            case 64:
                if (!GameData.isArcadeSaved()) {
                    menuMask = 512;
                    showTable(14);
                }
                break;
            case 131072:
                if (introDone) {
                    showTable(7);
                }
                break;
            // In arcade mode the continue state is left at once: the run ends, data is saved and
            // score table 20 shows instead.
            case 524288:
                if (GameData.isArcade()) {
                    GameScene.endRun();
                    GameData.saveAll();
                    loadScoreTexts();
                    showTable(20);
                }
                break;
            case 65536:
                // holdEnding, set by onFirstCompletion, holds back name entry until action 1048576
                // clears it and starts entry the same way.
                if (!holdEnding) {
                    showTable(21);
                    NameEntry.start();
                }
                break;
            case 8388608:
                // A language of -1 means none was chosen yet, so the intro is skipped and state
                // 12 opens instead.
                if (Game.language != -1 && !introDone) {
                    showTable(1);
                } else {
                    showTable(12);
                }
        }

        if (Cursor.getState() == 16384 && !nameEntryPending) {
            quitToMainMenu();
        }
    }

    /**
     * Leaves the game for table 1 in this order: the scene is released, the level exited and name
     * entry stopped before the table changes, then settings are saved. Flag 2048 is the one
     * onGameCompleted sets.
     */
    public static final void quitToMainMenu() {
        GameScene.releaseScene();
        GameScene.exitLevel();
        NameEntry.stop();
        GuiItems.clearFlag(2048);
        Cursor.selectTable(1);
        GameData.saveMeta();
        Unit.setTimer(true);
    }

    /**
     * Checks held keys in priority order; only the first held key in the chain acts this frame.
     * Timed actions need cooldown at zero and then restart it at cooldownMax (700 ms by default).
     * Up and down act once per press, so a press held over two frames moves one step.
     */
    public static final void handleInput() {
        // Fire has three outcomes. Instant entries run their own action at once, and the states
        // listed in fireIsRightKey run the right soft-key action. Timed entries run under the
        // cooldown and only while not busy.
        if (Game.isKeyDown(1048576)) {
            if (ActionDecoder.isInstant(Cursor.getCurrent())) {
                WaveScheduler.setPressedKey(1);
                // 65536 tells doAction to look up and run the current entry's action.
                doAction(65536);
            } else if (fireIsRightKey()) {
                WaveScheduler.setPressedKey(1);
                doAction(Cursor.getRightAction());
            } else if (ActionDecoder.isTimed(Cursor.getCurrent()) && !busy && cooldown == 0) {
                cooldown = cooldownMax;
                doAction(65536);
            }
        } else if (Game.isKeyPressed(262144)) {
            moveUp();
        } else if (Game.isKeyPressed(524288)) {
            moveDown();
        } else if (Game.isKeyDown(65536)) {
            if (ActionDecoder.isTimed(Cursor.getCurrent()) && cooldown == 0) {
                cooldown = cooldownMax;
                doAction(65536);
            }
        } else if (Game.isKeyDown(131072) && ActionDecoder.isTimed(Cursor.getCurrent()) && cooldown == 0) {
            cooldown = cooldownMax;
            doAction(65536);
        }
    }

    /**
     * At position 0 the keys scroll the text instead of the cursor; elsewhere busy blocks the
     * move. Cursor.prev wraps through setPosition, and applyDirection mirrors the step into the
     * visible list.
     */
    public static final void moveUp() {
        if (Cursor.isAtStart()) {
            scrollTextUp();
        } else if (!busy) {
            Cursor.prev();
            applyDirection(-1);
        }
    }

    /**
     * The mirror of moveUp in the other direction.
     */
    public static final void moveDown() {
        if (Cursor.isAtStart()) {
            scrollTextDown();
        } else if (!busy) {
            Cursor.next();
            applyDirection(1);
        }
    }

    public static final void scrollTextUp() {
        ListScroller.scrollUp(TextPager.buffer);
    }

    public static final void scrollTextDown() {
        ListScroller.scrollDown(TextPager.buffer);
    }

    /**
     * In these states fire does the same as the right soft key.
     */
    public static final boolean fireIsRightKey() {
        switch (Cursor.getState()) {
            case 8192:
            case 32768:
            case 65536:
            case 262144:
                return true;
            default:
                return false;
        }
    }

    /**
     * Mirrors a cursor step of -1 or +1 into the GuiItems list for the current state; state 256
     * instead skips the locked difficulty. Indicators and arrow flags refresh for every state.
     */
    public static final void applyDirection(int direction) {
        switch (Cursor.getState()) {
            case 1:
                GuiItems.moveSelection(mainList, direction);
                break;
            case 4:
                GuiItems.moveSelection(optionsList, direction);
                break;
            case 256:
                skipLockedDifficulty(direction);
                break;
            case 2048:
                GuiItems.moveSelection(pauseList, direction);
                break;
            case 4194304:
                GuiItems.moveSelection(languageList, direction);
        }

        updateIndicators();
        updateListArrowFlags();
    }

    /**
     * Until the game has been completed once, the cursor moves on past position 3 (hard);
     * setPosition wraps the result into range.
     */
    public static final void skipLockedDifficulty(int step) {
        // For example, going down from 2 lands on 3, which is stepped again to 4; going up from 4
        // lands on 3 and goes on to 2.
        if (!GameData.isCompleted() && Cursor.getPosition() == 3) {
            Cursor.setPosition(Cursor.getPosition() + step);
        }
    }

    /**
     * Mask 252 covers bits 4 to 128, and positions 1 to 6 each light one of them, the bit 1 <<
     * (position + 1). Position 3 sets 16, while position 0 or anything above 6 leaves all six
     * clear.
     */
    public static final void updateIndicators() {
        GuiItems.clearAltMask(252);
        switch (Cursor.getPosition()) {
            case 1:
                GuiItems.setAltMask(4);
                break;
            case 2:
                GuiItems.setAltMask(8);
                break;
            case 3:
                GuiItems.setAltMask(16);
                break;
            case 4:
                GuiItems.setAltMask(32);
                break;
            case 5:
                GuiItems.setAltMask(64);
                break;
            case 6:
                GuiItems.setAltMask(128);
        }
    }

    /**
     * The scroll offset is reset on every call, whether a key is pressed or not. Left is checked
     * first, so holding both soft keys runs only the left action; the pressed-key codes are 3 for
     * left and 2 for right.
     */
    public static final void handleSoftKeys() {
        LayoutConstants.scrollOffset = 0;
        if (Game.isKeyDown(33554432)) {
            WaveScheduler.setPressedKey(3);
            doAction(Cursor.getLeftAction());
        } else if (Game.isKeyDown(16777216)) {
            WaveScheduler.setPressedKey(2);
            doAction(Cursor.getRightAction());
        }
    }

    /**
     * Flag 2 and flag 4 show whether the right and left soft keys are live. In state 16384 the
     * left one is always hidden and the right one depends on NameEntry.hasText.
     */
    public static final void updateFlags() {
        // Flag 131072 is rebuilt each frame and is only set again for state 16384 with text
        // entered.
        GuiItems.clearFlag(131072);
        // A true hadRightKey from WaveScheduler keeps flag 2 set even when the table has no right
        // entry; the left check below works the same way.
        if (!Cursor.hasRight() && !WaveScheduler.hadRightKey()) {
            GuiItems.clearFlag(2);
        } else {
            GuiItems.setFlag(2);
        }

        if (!Cursor.hasLeft() && !WaveScheduler.hadLeftKey()) {
            GuiItems.clearFlag(4);
        } else {
            GuiItems.setFlag(4);
        }

        if (Cursor.getState() == 16384) {
            GuiItems.clearFlag(4);
            if (!NameEntry.hasText()) {
                GuiItems.clearFlag(2);
            } else {
                GuiItems.setFlag(131072);
            }
        }

        // Flags 8 and 16 mark that the text buffer can still scroll up and down.
        if (!ListScroller.atTop(TextPager.buffer)) {
            GuiItems.setFlag(8);
        } else {
            GuiItems.clearFlag(8);
        }

        if (!ListScroller.atBottom(TextPager.buffer)) {
            GuiItems.setFlag(16);
        } else {
            GuiItems.clearFlag(16);
        }

    }

    /**
     * Clears both arrow flags (4096 | 8192 = 12288) and sets them only for the four list states.
     * 4096 means the list is past its first position, and 8192 means at least columnCount
     * positions remain after it. With a max index of 6 and columnCount 3, only positions 1 to 3
     * set 8192.
     */
    private static final void updateListArrowFlags() {
        GuiItems.clearFlag(12288);
        switch (Cursor.getState()) {
            case 1:
                if (GuiItems.getPosition(mainList) != 1) {
                    GuiItems.setFlag(4096);
                }

                if (GuiItems.getPosition(mainList) <= Cursor.getMaxIndex() - LayoutConstants.columnCount) {
                    GuiItems.setFlag(8192);
                }
                break;
            case 4:
                if (GuiItems.getPosition(optionsList) != 1) {
                    GuiItems.setFlag(4096);
                }

                if (GuiItems.getPosition(optionsList) <= Cursor.getMaxIndex() - LayoutConstants.columnCount) {
                    GuiItems.setFlag(8192);
                }
                break;
            case 2048:
                if (GuiItems.getPosition(pauseList) != 1) {
                    GuiItems.setFlag(4096);
                }

                if (GuiItems.getPosition(pauseList) <= Cursor.getMaxIndex() - LayoutConstants.columnCount) {
                    GuiItems.setFlag(8192);
                }
                break;
            case 4194304:
                if (GuiItems.getPosition(languageList) != 1) {
                    GuiItems.setFlag(4096);
                }

                if (GuiItems.getPosition(languageList) <= Cursor.getMaxIndex() - LayoutConstants.columnCount) {
                    GuiItems.setFlag(8192);
                }
        }

    }

    /**
     * The requested value is stored in action before the active check, so it is kept even when
     * nothing else runs. Cases that break out share the trailing mode change; every other case
     * returns after its own work.
     */
    public static final void doAction(int nextAction) {
        action = nextAction;
        if (active) { return; }
        switch (ActionDecoder.actionType(action)) {
            // 65536 is an indirection: the current entry's own action replaces it in action and is
            // dispatched.
            case 65536:
                doAction(Cursor.getCurrentAction());
                return;
            // Type 3145728 needs NameEntry.hasText; it then marks a name entry pending and continues
            // like 131072.
            case 3145728:
                if (!NameEntry.hasText()) {
                    return;
                }
                nameEntryPending = true;
                // falls through
            case 131072:
            case 196608:
                busy = false;
                break;
            // These types need no work here beyond the shared mode change.
            case 262144:
            case 327680:
            case 393216:
            case 458752:
            case 5242880:
                break;
            // The toggles apply at once and are saved without any table change.
            case 524288:
                MusicPlayer.toggleEnabled();
                setMusicFlags();
                GameData.saveMeta();
                return;
            case 589824:
                Game.toggleSound();
                setSoundFlags();
                GameData.saveMeta();
                return;
            // Scores are cleared, then the call is handled like the restore action 196608.
            case 655360:
                GameData.resetScores();
                doAction(196608);
                return;
            // When the map screen is active, its input is cleared before joining the group below.
            case 786432:
                if (MapScreen.active) {
                    MapScreen.clearInput();
                }
                // falls through
            case 720896:
            case 2097152:
            case 4194304:
            case 14680064:
                // All of these types switch WaveScheduler to mode (1, 2) and blank both soft
                // labels instead of taking the shared mode (1, 0).
                WaveScheduler.setMode(1, 2);
                dirty = true;
                Game.getInstance().setSoftLabels("", "");
                return;
            case 851968:
                openTable(14);
                return;
            case 917504:
                MusicPlayer.enabled = true;
                setMusicFlags();
                openTable(7);
                return;
            case 983040:
                MusicPlayer.disable();
                setMusicFlags();
                openTable(7);
                return;
            // Takes the same route as checkScreenEvents does for state 65536, after clearing the
            // hold set by onFirstCompletion.
            case 1048576:
                holdEnding = false;
                openTable(21);
                NameEntry.start();
                return;
            case 10485760:
                pageUp();
                return;
            case 11534336:
                pageDown();
                return;
            // Picks the top table (12582912) or the alternate table (13631488) and fills the rows
            // with busy set.
            case 12582912:
                tableB = false;
                fillScoreRows(true);
                return;
            case 13631488:
                tableB = true;
                fillScoreRows(true);
                return;
            // Exit marks Game.exiting and uses mode (1, 3).
            case 15728640:
                Game.exiting = true;
                WaveScheduler.setMode(1, 3);
                dirty = true;
                Game.getInstance().setSoftLabels("", "");
                return;
            // Switches between the two score tables after resetting the marquee and scroll, as
            // Cursor.next does.
            case 16777216:
                marqueeX = 0;
                WaveScheduler.rising = true;
                LayoutConstants.overflowing = false;
                LayoutConstants.scrollOffset = 0;
                tableB = !tableB;
                fillScoreRows(true);
                return;
            case 33554432:
                // slot number is encoded in bits 8-11 of the action
                int slot = ((action & 0xF00) >> 8) - 6;
                Game.getInstance().loadText(slot);
                Game.language = slot;
                GameData.saveMeta();
                GuiItems.refreshSizes();
                setLabels(nameHeader, scoreHeader, versionLabel);
                TextPager.resetTextId();
                // After the intro, the restore action returns to the previous table; on the first
                // choice, main table 1 opens, which starts the intro in applyMenu.
                if (introDone) {
                    doAction(196608);
                } else {
                    openTable(1);
                }
                return;
            case 50331648:
                GameData.toggleAimMarker();
                setAimMarkerFlags();
                GameData.saveMeta();
                return;
            default:
                return;
        }

        // Reached only from the cases that break out of the switch.
        WaveScheduler.setMode(1, 0);
        dirty = true;
    }

    /**
     * selectPrevious moves the list for the current state, then moveUp steps the cursor, or
     * scrolls the text at position 0.
     */
    private static final void pageUp() {
        switch (Cursor.getState()) {
            case 1:
                GuiItems.selectPrevious(mainList);
                break;
            case 4:
                GuiItems.selectPrevious(optionsList);
                break;
            case 2048:
                GuiItems.selectPrevious(pauseList);
                break;
            case 4194304:
                GuiItems.selectPrevious(languageList);
        }

        updateListArrowFlags();
        moveUp();
    }

    /**
     * The mirror of pageUp, using selectNext and moveDown.
     */
    private static final void pageDown() {
        switch (Cursor.getState()) {
            case 1:
                GuiItems.selectNext(mainList);
                break;
            case 4:
                GuiItems.selectNext(optionsList);
                break;
            case 2048:
                GuiItems.selectNext(pauseList);
                break;
            case 4194304:
                GuiItems.selectNext(languageList);
        }

        updateListArrowFlags();
        moveDown();
    }

    /**
     * openTable goes through doAction and its side effects; showTable sets the action and runs it
     * directly with runAction.
     */
    public static final void openTable(int id) {
        // 0x20000 is 131072, the select-table type, so openTable(14) passes 0x2000E.
        doAction(id | 0x20000);
    }

    /**
     * Skips doAction, so no busy reset, mode change or dirty flag happens.
     */
    public static final void showTable(int id) {
        action = id | 0x20000;
        runAction();
    }

    /**
     * Dispatches on the action field, so callers must set action first, as showTable does.
     */
    public static final void runAction() {
        switch (ActionDecoder.actionType(action)) {
            case 131072:
                // The action's argument is the table id; applyMenu then builds that table's
                // screen.
                int table = ActionDecoder.actionArg(action);
                Cursor.selectTable(table);
                applyMenu();
                return;
            case 196608:
                // finishRound may call runAction again with the same action, restoring one more
                // level.
                Cursor.restoreTable();
                finishRound();
                return;
            case 262144:
                HudText.getScene().changeState(7);
                return;
            case 327680:
                // actionValue 768, 1024 or 1280 becomes difficulty 1 to 3. menuMask 256 from the
                // story check picks story and any other value picks arcade; both start a new run.
                setDifficulty(ActionDecoder.actionValue(action));
                if (menuMask == 256) {
                    GameData.selectStory();
                    GameScene.startNewRunAction();
                } else {
                    GameData.selectArcade();
                    GameScene.startNewRunAction();
                }
                return;
            case 393216:
                GameData.loadSaveA();
                GameData.restoreSaveA();
                GameScene.setStartUnit(GameData.getPhase());
                GameScene.enterLevel(GameData.getStage(), true);
                GameData.selectStory();
                // enterLevel cleared the stage's values, so the checkpoint is restored again, as a
                // retry does.
                GameData.restoreLevel();
                return;
            case 458752:
                // The arcade counterpart of the case above, using save B.
                GameData.loadSaveB();
                GameData.restoreSaveB();
                GameScene.setStartUnit(GameData.getPhase());
                GameScene.enterLevel(GameData.getStage(), true);
                GameData.selectArcade();
                GameData.restoreLevel();
                return;
            case 720896:
                // Level music is restored before play resumes, after openPauseMenu passed -1 to
                // setMusic.
                MusicPlayer.setMusic(Game.levelMusic);
                Game.getInstance().playPendingMusic();
                GameScene.resumePlay();
                return;
            case 786432:
                quitToMainMenu();
                return;
            case 2097152:
                GameScene.leaveStatistics();
                return;
            case 3145728:
                // Commits the entered name and saves. quitToMainMenu then selects table 1, and
                // table 22 replaces it; nameEntryPending is cleared only after table 22 is built.
                NameEntry.stop();
                GameData.setName(NameEntry.getText());
                GameData.saveAll();
                quitToMainMenu();
                Cursor.selectTable(22);
                applyMenu();
                nameEntryPending = false;
                return;
            case 4194304:
                // Yes to the continue prompt takes a continue; the pause menu's restart does not.
                if (Cursor.getState() == 524288) {
                    GameData.useCredit();
                }
                GameScene.retryLevel();
                return;
            case 5242880:
                // The same end-of-run steps as the arcade path in checkScreenEvents, except that
                // the table is selected and built directly.
                GameScene.endRun();
                GameData.saveAll();
                loadScoreTexts();
                Cursor.selectTable(20);
                applyMenu();
                return;
            case 14680064:
                GameData.counter = 0;
                return;
            case 15728640:
                // The event hub's owner is set to the game before event 0 is dispatched; the case
                // then falls into the empty default.
                EventHub.instance.owner = Game.getInstance();
                EventHub.instance.dispatch(0, null);
            default:
        }
    }

    /**
     * Builds the screen for the new cursor state. textIndex stays -1 when a state has no help
     * text, and setHelpText then clears helpLines.
     */
    private static void applyMenu() {
        // resetRound first sets flags, title and list selection for the new state; the per-state
        // setup below runs after it.
        resetRound();
        int textIndex = -1;
        switch (Cursor.getState()) {
            case 1:
                // The first arrival at the main table marks the intro done and starts the intro
                // state machine in update.
                if (!introDone) {
                    introDone = true;
                    state = 1;
                }
                break;
            case 4:
                GuiItems.selectFirst(optionsList);
                updateListArrowFlags();
                break;
            case 8:
            case 128:
                ListScroller.activate(TextPager.buffer);
                break;
            case 16:
                // States with help text place the cursor at position 2, except 131072 and 524288,
                // which use position 1.
                textIndex = 7;
                Cursor.setPosition(2);
                break;
            case 512:
                textIndex = 9;
                Cursor.setPosition(2);
                break;
            case 1024:
                textIndex = 8;
                Cursor.setPosition(2);
                // This table keeps the action value in menuMask, which runAction's difficulty step
                // later compares with 256.
                menuMask = ActionDecoder.actionValue(action);
                break;
            case 2048:
                GuiItems.selectFirst(pauseList);
                updateListArrowFlags();
                break;
            case 4096:
                textIndex = 36;
                Cursor.setPosition(2);
                break;
            case 16384:
                // State 16384 gets three wrapped labels; state 65536 below uses two and nulls the
                // third.
                menuLabels[0] = loadTexts(31);
                menuLabels[1] = loadTexts(32);
                menuLabels[2] = loadTexts(33);
                break;
            case 32768:
            case 2097152:
                fillScoreRows(true);
                break;
            case 65536:
                menuLabels[0] = loadTexts(31);
                menuLabels[1] = loadTexts(34);
                menuLabels[2] = null;
                break;
            case 131072:
                textIndex = 35;
                Cursor.setPosition(1);
                break;
            case 262144:
                refreshRankIcons();
                break;
            case 524288:
                textIndex = 42;
                Cursor.setPosition(1);
                break;
            case 4194304:
                GuiItems.selectFirst(languageList);
                updateListArrowFlags();
        }

        setHelpText(textIndex);
        switch (Cursor.getState()) {
            case 524288:
                // Only state 524288 shows a status line: label 43, a space, then the credit count,
                // so 3 credits give the label followed by " 3".
                statusText = HudText.getScene().getText(labelIds[43]) + " " + GameData.credits;
                break;
            default:
                statusText = null;
        }

    }

    /**
     * Runs after a restore. Where the restored state cannot stay, runAction runs again with the
     * unchanged restore action, restoring one more level and checking again. State 32 stays only
     * with a story save, outside arcade and with credits not zero. State 64 stays only with an
     * arcade save, in arcade and with credits not zero. State 1024 never stays.
     */
    private static void finishRound() {
        resetRound();
        switch(Cursor.getState()) {
            case 32:
                if (!GameData.isStorySaved() || GameData.isArcade() || GameData.credits == 0) {
                    runAction();
                    return;
                }
                break;
            case 1024:
                runAction();
                return;
            default:
                break;
            case 64:
                if (!GameData.isArcadeSaved() || !GameData.isArcade() || GameData.credits == 0) {
                    runAction();
                }
        }

    }

    /**
     * Applies per-state display settings: the logo only for state 1, the title, then flag 1 or
     * flag 1024. The listed in-game states clear 1 and set 1024, every other state does the
     * reverse, and 32768 also resets the marquee.
     */
    public static void resetRound() {
        updateIndicators();
        updateListArrowFlags();
        showLogo(Cursor.getState() == 1);
        setTitle();
        switch (Cursor.getState()) {
            case 1:
                GuiItems.setFlag(1);
                GuiItems.clearFlag(1024);
                break;
            case 4:
                GuiItems.setFlag(1);
                GuiItems.clearFlag(1024);
                break;
            case 2048:
            case 4096:
            case 8192:
            case 16384:
            case 65536:
            case 262144:
            case 524288:
            case 1048576:
                GuiItems.clearFlag(1);
                GuiItems.setFlag(1024);
                break;
            case 32768:
                GuiItems.setFlag(1);
                GuiItems.clearFlag(1024);
                marqueeX = 0;
                WaveScheduler.rising = true;
                LayoutConstants.overflowing = false;
                LayoutConstants.scrollOffset = 0;
                break;
            case 4194304:
                GuiItems.setFlag(1);
                GuiItems.clearFlag(1024);
                break;
            default:
                GuiItems.setFlag(1);
                GuiItems.clearFlag(1024);
        }

        // List states re-sync their GuiItems selection.
        switch (Cursor.getState()) {
            case 1:
                GuiItems.refreshSelection(mainList);
                break;
            case 4:
                GuiItems.refreshSelection(optionsList);
                break;
            case 2048:
                GuiItems.refreshSelection(pauseList);
                break;
            case 4194304:
                GuiItems.refreshSelection(languageList);
        }

    }

    /**
     * Wraps the chosen label text in fontLarge to the body item's width less 4; an index of -1
     * clears helpLines.
     */
    public static void setHelpText(int textIndex) {
        int maxWidth = HudText.getItemWidth(bodyItem) - 4;
        if (textIndex != -1) {
            String text = HudText.getScene().getText(labelIds[textIndex]);
            helpLines = HudText.getScene().wrapText(text, fontLarge, maxWidth);
            return;
        } else {
            helpLines = null;
        }
    }

    /**
     * Any other level value leaves the difficulty as it was.
     */
    public static void setDifficulty(int level) {
        switch (level) {
            case 768:
                GameScene.setDifficulty(1);
                break;
            case 1024:
                GameScene.setDifficulty(2);
                break;
            case 1280:
                GameScene.setDifficulty(3);
        }

    }

    /**
     * Maps each state to a title label. States not listed get -1 and a label width of 0; otherwise
     * the width is the measured text plus mediumPad.
     */
    public static void setTitle() {
        switch (Cursor.getState()) {
            case 1:
                currentLabelId = labelIds[11];
                break;
            case 2:
                currentLabelId = labelIds[22];
                break;
            case 4:
                currentLabelId = labelIds[21];
                break;
            case 8:
                currentLabelId = labelIds[15];
                break;
            case 16:
                currentLabelId = labelIds[18];
                break;
            case 32:
                currentLabelId = labelIds[16];
                break;
            case 64:
                currentLabelId = labelIds[25];
                break;
            case 128:
                currentLabelId = labelIds[24];
                break;
            case 256:
                currentLabelId = labelIds[17];
                break;
            case 512:
                currentLabelId = labelIds[2];
                break;
            case 1024:
                currentLabelId = labelIds[20];
                break;
            case 32768:
            case 2097152:
                currentLabelId = labelIds[19];
                break;
            case 4194304:
                currentLabelId = labelIds[50];
                break;
            default:
                currentLabelId = -1;
        }

        if (currentLabelId != -1) {
            int width = HudText.measureString(currentLabelId, fontLarge);

            labelWidth = width + LayoutConstants.mediumPad;
        } else {
            labelWidth = 0;
        }

    }

    /**
     * Each of these three setters lights exactly one flag of its pair, to show on or off.
     */
    public static void setAimMarkerFlags() {
        if (GameData.isAimMarkerOn()) {
            GuiItems.setFlag(16384);
            GuiItems.clearFlag(32768);
        } else {
            GuiItems.clearFlag(16384);
            GuiItems.setFlag(32768);
        }

    }

    public static void setMusicFlags() {
        if (MusicPlayer.isEnabled()) {
            GuiItems.setFlag(64);
            GuiItems.clearFlag(128);
        } else {
            GuiItems.clearFlag(64);
            GuiItems.setFlag(128);
        }

    }

    public static void setSoundFlags() {
        if (Game.soundOn) {
            GuiItems.setFlag(256);
            GuiItems.clearFlag(512);
        } else {
            GuiItems.clearFlag(256);
            GuiItems.setFlag(512);
        }

    }

    /**
     * Opens a table from gameplay with WaveScheduler mode (1, 1), sets dirty and refreshes the
     * title.
     */
    private static final void openTableInGame(int id) {
        openTable(id);
        WaveScheduler.setMode(1, 1);
        dirty = true;
        setTitle();
    }

    public static final void openPauseMenu() {
        // All sounds are stopped and -1 is passed to setMusic; resuming through 720896 restores
        // the level music.
        Game.getInstance().stopAll();
        MusicPlayer.setMusic(-1);
        openTableInGame(16);
    }

    public static final void openStatistics() {
        openTableInGame(17);
    }

    private static final void loadScoreTexts() {
        menuLabels[0] = loadTexts(29);
        menuLabels[1] = loadTexts(30);
        menuLabels[2] = null;
        // The score plus points as text, so 1200 and 300 give "1500".
        scoreText = "" + (GameData.getScore() + GameData.getPoints());
    }

    public static final void openScoreScreen() {
        loadScoreTexts();
        openTableInGame(20);
    }

    public static final void openContinuePrompt() {
        openTableInGame(18);
    }

    public static final void onFirstCompletion() {
        // holdEnding keeps checkScreenEvents from opening name entry for state 65536 until action
        // 1048576.
        holdEnding = true;
        GuiItems.setFlag(32);
    }

    public static final void onHighScore() {
        // A pending entry blocks the quit in checkScreenEvents for state 16384, and arcade scores
        // go to the alternate table.
        nameEntryPending = true;
        tableB = GameData.isArcade();
    }

    public static final void onGameCompleted() {
        // Flag 2048 stays set until quitToMainMenu clears it.
        GameData.markCompleted();
        GuiItems.setFlag(2048);
    }

    public static final void refreshRankIcons() {
        setRankIcon(timeRankIcon, GameData.getTimeRank());
        setRankIcon(pointsRankIcon, GameData.getPointsRank());
        setRankIcon(accuracyRankIcon, GameData.getAccuracyRank());
        setRankIcon(scoreRankIcon, GameData.computeRank());
    }

    /**
     * Ranks 1 to 6 pick frames 331 down to 326, except that 5 and 6 take 326 and 327; any other
     * rank leaves the frame unchanged.
     */
    private static final void setRankIcon(short icon, int rank) {
        switch (rank) {
            case 1:
                GuiItems.setFrame(icon, 331);
                return;
            case 2:
                GuiItems.setFrame(icon, 330);
                return;
            case 3:
                GuiItems.setFrame(icon, 329);
                return;
            case 4:
                GuiItems.setFrame(icon, 328);
                return;
            case 5:
                GuiItems.setFrame(icon, 326);
                return;
            case 6:
                GuiItems.setFrame(icon, 327);
            default:
        }
    }

    /**
     * Wraps the label at the given index in fontLarge to the wideGap width.
     */
    private static String[] loadTexts(int index) {
        String text = HudText.getScene().getText(labelIds[index]);
        return HudText.getScene().wrapText(text, fontLarge, LayoutConstants.wideGap);
    }

    /**
     * The argument becomes the busy flag. Fills the five rows from the alternate or top tables
     * depending on tableB; an empty name blanks both its name and its score.
     */
    private static void fillScoreRows(boolean lock) {
        busy = lock;

        // Rows 1 to 5 fill indices 0 to 4, and alt mask bits 256 and 512 mark which table is
        // shown.
        for(int row = 1; row < 6; ++row) {
            int index = row - 1;
            String name, score;

            if (tableB) {
                name = GameData.altGameNames[index];
                score = "" + GameData.altScores[index];
                GuiItems.clearAltMask(256);
                GuiItems.setAltMask(512);
            } else {
                name = GameData.topGameNames[index];
                score = "" + GameData.topScores[index];
                GuiItems.clearAltMask(512);
                GuiItems.setAltMask(256);
            }

            if (name == null) {
                name = score = "";
            } else {
                // For example, row 3 with the name AB becomes "3. AB".
                name = "" + row + ". " + name;
            }

            GuiItems.setText(rowNames[index], name);
            GuiItems.setText(rowScores[index], score);
        }

    }

}
