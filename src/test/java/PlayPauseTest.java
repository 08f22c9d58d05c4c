import static org.junit.Assert.*;

import org.junit.Test;

/** The pause menu from the left soft key and from focus loss: resume, restart level, quit to menu. */
public class PlayPauseTest {

    private static void pauseWith(Runnable how) throws Exception {
        how.run();
        Harness.waitFor(() -> GameScene.getState() == 1 && Cursor.getState() == 2048 && PlayStageTest.idle(), 5000);
    }

    @Test
    public void pauseMenuResumesRestartsAndQuits() throws Exception {
        // an older run's checkpoint in save B
        PlayStageTest.toMainMenu();
        // Arcade save B gets level 4 and score 999, so a restart that read it would fail the
        // asserts below.
        GameData.selectArcade();
        GameData.setLevel(4);
        GameData.setScore(999);
        GameData.saveAll();
        PlayStageTest.newGame(false);
        Game game = Game.getInstance();

        // focus loss pauses; resume goes on with the unit
        pauseWith(() -> game.hideNotify());
        // Focus comes back before resume is chosen.
        game.showNotify();
        PlayStageTest.focus(0xB0000);
        Harness.press(-5);
        PlayStageTest.waitForAim();

        // restart level: the lost life comes back, the run's own start, not the older run's
        GameScene.onLifeLost();
        assertEquals(2, GameData.getLives());
        // Wrapped because a Runnable cannot throw checked exceptions; F1 (-6) opens the pause
        // menu.
        pauseWith(() -> { try { Harness.press(-6); } catch (Exception e) { throw new RuntimeException(e); } });
        PlayStageTest.focus(0x400000);
        Harness.press(-5);
        PlayStageTest.waitForAim();
        assertEquals(3, GameData.getLives());
        // Stage 0 and score 0: the run's own start, not the older level 4 and 999.
        assertEquals(0, GameData.getStage());
        assertEquals(0, GameData.getScore());

        // quit to menu, after yes
        pauseWith(() -> { try { Harness.press(-6); } catch (Exception e) { throw new RuntimeException(e); } });
        PlayStageTest.focus(0x20018);
        Harness.press(-5);
        Harness.waitFor(() -> Cursor.getState() == 4096 && PlayStageTest.idle(), 5000);
        PlayStageTest.focus(0xC0000);
        Harness.press(-5);
        // The main menu is back once gameState is 4 and the cursor state is 1.
        Harness.waitFor(() -> AnimatedCanvasBase.gameState == 4 && Cursor.getState() == 1, 20000);
    }
}
