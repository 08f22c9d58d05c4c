import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A stage played from the main menu to its statistics screen, then on to the next stage.
 * Holds the helpers the other Play tests share.
 */
public class PlayStageTest {

    /** No screen change running: the menu takes keys. */
    static boolean idle() {
        return !MenuState.active && !MenuState.running;
    }

    /** Back to the main menu (table 7) from wherever an earlier test left the game. */
    static void toMainMenu() throws Exception {
        if (Game.getInstance() == null) {
            Harness.start();
        }
        if (Console.getInstance().visible) {
            Console.getInstance().toggleVisible();
        }
        // Clears the cheats an earlier test may have left on, so a stage can be lost again.
        Game.unlimitedAmmo = false;
        Game.unlimitedLife = false;
        // in a stage: on to play, then pause, quit to menu, yes (keys only: the loop thread owns the scene)
        long end = System.currentTimeMillis() + 45000;
        // Runs only while a stage is showing, for at most 45 s. Keys are pressed one step at a
        // time, and the loop re-reads the state after each press.
        while ((AnimatedCanvasBase.gameState == 6 || AnimatedCanvasBase.gameState == 3 && GameScene.getWorld() != null)
            && System.currentTimeMillis() < end) {
            // Paused with the pause menu settled: quit, wait for the confirm menu (4096), then
            // choose yes. Breaking here leaves the rest to the waits below.
            if (GameScene.getState() == 1 && Cursor.getState() == 2048 && idle()) {
                focus(0x20018);
                Harness.press(-5);
                Harness.waitFor(() -> Cursor.getState() == 4096 && idle(), 5000);
                focus(0xC0000);
                Harness.press(-5);
                break;
            }
            int state = GameScene.getState();
            if (AnimatedCanvasBase.gameState == 6 && (state == 0 || state == 5 || idle())) {
                // State 0 gets -6, which pauses. State 5 gets FIRE, which pages the briefing. Any
                // other idle state gets -7.
                Harness.press(state == 0 ? -6 : state == 5 ? -5 : -7);
            }
            Thread.sleep(300);
        }
        Harness.waitFor(() -> AnimatedCanvasBase.gameState == 4, 20000);
        // Up to two screens may stand between the stage and the menu. Each is passed with FIRE,
        // 4194304 first, then 131072.
        if (Cursor.getState() == 4194304) {
            Harness.press(-5);
            Harness.waitFor(() -> Cursor.getState() == 131072 && idle(), 5000);
        }
        if (Cursor.getState() == 131072) {
            Harness.press(-5);
        }
        Harness.waitFor(() -> StateUpdater.state == 4 && idle(), 15000);
        // Opens table 7 only when the cursor is not already on the main menu.
        if (Cursor.getState() != 1) {
            StateUpdater.openTable(7);
        }
        Harness.waitFor(() -> Cursor.getState() == 1 && idle(), 5000);
    }

    /** Play, story or arcade, new game, easy: waits until the first unit takes aim input. */
    static void newGame(boolean story) throws Exception {
        toMainMenu();
        Harness.press(-5);
        Harness.waitFor(() -> Cursor.getState() == 2 && idle(), 5000);
        if (!story) {
            Harness.press(-2);
        }
        Harness.press(-5);
        Harness.waitFor(() -> Cursor.getState() != 2 && idle(), 5000);
        if (Cursor.getState() == 32 || Cursor.getState() == 64) {
            // a save exists: new game, then yes to overwrite it
            Harness.press(-2);
            Harness.press(-5);
            Harness.waitFor(() -> Cursor.getState() == 1024 && idle(), 5000);
            Harness.press(-2);
            Harness.press(-5);
        }
        Harness.waitFor(() -> Cursor.getState() == 256 && idle(), 5000);
        Harness.press(-5);
        waitForAim();
    }

    static void waitForAim() throws Exception {
        // story messages in the stage wait for FIRE
        Harness.waitFor(() -> {
            if (AnimatedCanvasBase.gameState == 6 && MapScreen.isVisible()) {
                Harness.press(-5);
            }
            return AnimatedCanvasBase.gameState == 6 && GameScene.getState() == 0 && GameScene.getWorld().activeUnit != null
                && GameScene.getWorld().activeUnit.state == 3 && !GameScene.isCoverMoving() && !MapScreen.isVisible();
        }, 20000);
    }

    /** Moves the menu cursor down to the entry with this action. */
    static void focus(int action) throws Exception {
        // At most eight presses down. The assert fails if the entry is not reached.
        for (int i = 0; i < 8 && Cursor.getCurrentAction() != action; i++) {
            Harness.press(-2);
        }
        assertEquals(action, Cursor.getCurrentAction());
    }

    /** A key tap shorter than a tick, seen by exactly one update. */
    static void tap(int keyCode) throws Exception {
        MidletApp.currentScreen.keyPressed(keyCode);
        MidletApp.currentScreen.keyReleased(keyCode);
        Thread.sleep(120);
    }

    /** Aims at the nine cells in turn, out of the fire cooldown, until the check holds. */
    static void shootUntil(Harness.Check check, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!check.ok()) {
            // Checked only between sweeps, so the time limit can be overrun by one sweep of up to
            // nine presses.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Key codes 49 to 57 are the characters '1' to '9', one per cell. While a message
            // shows, FIRE is pressed instead to dismiss it.
            for (int k = 49; k <= 57 && !check.ok(); k++) {
                Harness.press(MapScreen.isVisible() ? -5 : k);
                Thread.sleep(250);
            }
        }
    }

    @Test
    public void storyStagePlaysToItsStatisticsThenTheNextStage() throws Exception {
        newGame(true);
        Game.unlimitedAmmo = true;
        Game.unlimitedLife = true;
        shootUntil(() -> GameScene.getState() == 4 && Cursor.getState() == 262144, 120000);
        assertTrue(GameData.getScore() > 0);
        // story: stage 2 is skipped after stage 1
        assertEquals(2, GameData.getStage());

        // Next: the briefing, then the next stage
        Harness.waitFor(() -> idle(), 5000);
        Harness.press(-7);
        Harness.waitFor(() -> GameScene.getState() == 5 && !GameScene.transitioning, 5000);
        // holding FIRE scrolls to the end of a label but does not skip it
        MidletApp.currentScreen.keyPressed(-5);
        // FIRE is held for a second, which spans many updates, and the briefing must still be
        // showing afterwards.
        Thread.sleep(1000);
        MidletApp.currentScreen.keyReleased(-5);
        assertEquals(5, GameScene.getState());
        while (GameScene.getState() == 5) {
            Harness.press(-5);
            Thread.sleep(300);
        }
        waitForAim();
        assertEquals(2, GameData.getStage());
        assertEquals(1, GameData.getPhase());
        toMainMenu();
    }
}
