import static org.junit.Assert.*;

import org.junit.Test;

/** A checkpoint saved after a unit is offered and continued after the saves are read again. */
public class PlayContinueTest {

    /** As after a restart: the records are read again, then Play, Story, Continue. */
    private static void restartAndContinue() throws Exception {
        // Replaces live values with the stored ones, as a restart would.
        assertTrue(GameData.loadAll());
        Harness.press(-5);
        Harness.waitFor(() -> Cursor.getState() == 2 && PlayStageTest.idle(), 5000);
        Harness.press(-5);
        Harness.waitFor(() -> Cursor.getState() == 32 && PlayStageTest.idle(), 5000);
        PlayStageTest.focus(0x60000);
        Harness.press(-5);
        PlayStageTest.waitForAim();
        // Cheats again, so the shooting that follows cannot end the run.
        Game.unlimitedAmmo = true;
        Game.unlimitedLife = true;
    }

    @Test
    public void continueResumesFromTheSavedCheckpoint() throws Exception {
        PlayStageTest.newGame(true);
        Game.unlimitedAmmo = true;
        Game.unlimitedLife = true;
        PlayStageTest.shootUntil(() -> GameData.getPhase() == 2, 60000);
        int points = GameData.getPoints();
        PlayStageTest.toMainMenu();

        // the live and backed-up values are gone
        GameData.setLevel(7);
        GameData.setPhase((byte) 1);
        GameData.setPoints(0);
        GameData.backupSaveA();
        restartAndContinue();
        assertEquals(0, GameData.getStage());
        assertEquals(2, GameData.getPhase());
        // The active unit matches the saved phase 2.
        assertEquals(2, GameScene.getWorld().activeUnit.rank);
        assertEquals(points, GameData.getPoints());

        // the stage's last unit: its points are banked, the checkpoint is the next stage's start
        PlayStageTest.shootUntil(() -> GameScene.getState() == 4, 60000);
        int banked = GameData.getScore();
        assertTrue(GameData.getPoints() > 0);
        PlayStageTest.toMainMenu();
        // Zeroed, so the banked score asserted below can only come from the save.
        GameData.setScore(0);
        GameData.backupSaveA();
        restartAndContinue();
        // story: stage 2 is skipped; the stage starts from its own 0 points
        assertEquals(2, GameData.getStage());
        assertEquals(1, GameData.getPhase());
        assertEquals(0, GameData.getPoints());
        assertEquals(banked, GameData.getScore());
        PlayStageTest.toMainMenu();
    }
}
