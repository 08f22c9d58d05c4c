import static org.junit.Assert.*;

import org.junit.Test;

/** Clearing stage 12 ends the game: results, the ending, then name entry for the high score. */
public class PlayEndingTest {

    @Test
    public void lastStageLeadsToTheEndingAndNameEntry() throws Exception {
        PlayStageTest.toMainMenu();
        // as the debug console launches it: stage 12 from its last unit
        GameState2.endGame();
        GameState2.setStage((byte) 12);
        GameState2.setRank(3);
        GameScene.setSpeed(5);
        GameScene.enterLevel(11, true);
        PlayStageTest.waitForAim();
        Game.unlimitedAmmo = true;
        Game.unlimitedLife = true;
        GameState2.setTimer(48000);
        PlayStageTest.shootUntil(() -> GameScene.getState() == 2 && Cursor.getState() == 262144, 60000);
        assertTrue(GameState2.finished);

        // Next: the score, all stages done, then the name for the new high score
        Harness.waitFor(PlayStageTest::idle, 5000);
        Harness.press(-7);
        Harness.waitFor(() -> GameScene.getState() == 7 && Cursor.getState() == 8192 && PlayStageTest.idle(), 5000);
        Harness.press(-7);
        Harness.waitFor(() -> Cursor.getState() == 65536 && PlayStageTest.idle(), 5000);
        Harness.press(-7);
        Harness.waitFor(() -> Cursor.getState() == 16384 && PlayStageTest.idle(), 5000);
        Harness.press(56);
        Harness.waitFor(() -> "T".equals(Strings.getText()), 3000);
        Harness.press(-7);
        Harness.waitFor(() -> Cursor.getState() == 2097152, 5000);
        assertEquals("T", GameState2.topGameNames[0]);
        // the next game starts at stage 1
        assertEquals(0, GameState2.getStage());
        PlayStageTest.toMainMenu();
    }
}
