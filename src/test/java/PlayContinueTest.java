import static org.junit.Assert.*;

import org.junit.Test;

/** A checkpoint saved after a unit is offered and continued after the saves are read again. */
public class PlayContinueTest {

    /** As after a restart: the records are read again, then Play, Story, Continue. */
    private static void restartAndContinue() throws Exception {
        assertTrue(GameState2.loadAll());
        Harness.press(-5);
        Harness.waitFor(() -> Cursor.getState() == 2 && PlayStageTest.idle(), 5000);
        Harness.press(-5);
        Harness.waitFor(() -> Cursor.getState() == 32 && PlayStageTest.idle(), 5000);
        PlayStageTest.focus(0x60000);
        Harness.press(-5);
        PlayStageTest.waitForAim();
        Game.unlimitedAmmo = true;
        Game.unlimitedLife = true;
    }

    @Test
    public void continueResumesFromTheSavedCheckpoint() throws Exception {
        PlayStageTest.newGame(true);
        Game.unlimitedAmmo = true;
        Game.unlimitedLife = true;
        PlayStageTest.shootUntil(() -> GameState2.getPhase() == 2, 60000);
        int points = GameState2.getTimer();
        PlayStageTest.toMainMenu();

        // the live and backed-up values are gone
        GameState2.setLevel(7);
        GameState2.setPhase((byte) 1);
        GameState2.setTimer(0);
        GameState2.backupLive();
        restartAndContinue();
        assertEquals(0, GameState2.getStage());
        assertEquals(2, GameState2.getPhase());
        assertEquals(2, GameScene.getWorld().activeUnit.rank);
        assertEquals(points, GameState2.getTimer());

        // the stage's last unit: its points are banked, the checkpoint is the next stage's start
        PlayStageTest.shootUntil(() -> GameScene.getState() == 4, 60000);
        int banked = GameState2.getScore();
        assertTrue(GameState2.getTimer() > 0);
        PlayStageTest.toMainMenu();
        GameState2.setScore(0);
        GameState2.backupLive();
        restartAndContinue();
        // story: stage 2 is skipped; the stage starts from its own 0 points
        assertEquals(2, GameState2.getStage());
        assertEquals(1, GameState2.getPhase());
        assertEquals(0, GameState2.getTimer());
        assertEquals(banked, GameState2.getScore());
        PlayStageTest.toMainMenu();
    }
}
