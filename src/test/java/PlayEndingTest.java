import static org.junit.Assert.*;

import org.junit.Test;

/** Clearing stage 12 ends the game: results, the ending, then name entry for the high score. */
public class PlayEndingTest {

    @Test
    public void lastStageLeadsToTheEndingAndNameEntry() throws Exception {
        PlayStageTest.toMainMenu();
        GameData.resetScores();
        GameData.resetProgress();
        // as the debug console launches it: stage 12 from its last unit
        GameData.selectStory();
        GameData.setStage((byte) 12);
        GameData.setLives(3);
        // Stage index 11 (setStage counts from 1) from unit 5, its last.
        GameScene.setStartUnit(5);
        GameScene.enterLevel(11, true);
        PlayStageTest.waitForAim();
        Game.unlimitedAmmo = true;
        Game.unlimitedLife = true;
        // 52000 beats the default top score of 50000, so the name goes into slot 0.
        GameData.setPoints(52000);
        PlayStageTest.shootUntil(() -> GameScene.getState() == 2 && Cursor.getState() == 262144, 60000);
        assertTrue(GameData.finished);
        // the statistics' score holds the last stage's points: the run total, shown and ranked once
        int total = GameData.getScore();

        // Next: the score, all stages done, then the name for the new high score
        Harness.waitFor(PlayStageTest::idle, 5000);
        Harness.press(-7);
        Harness.waitFor(() -> GameScene.getState() == 7 && Cursor.getState() == 8192 && PlayStageTest.idle(), 5000);
        assertEquals("" + total, StateUpdater.scoreText);
        Harness.press(-7);
        Harness.waitFor(() -> Cursor.getState() == 65536 && PlayStageTest.idle(), 5000);
        Harness.press(-7);
        Harness.waitFor(() -> Cursor.getState() == 16384 && PlayStageTest.idle(), 5000);
        // Key 8 gives T on its first multi-tap press.
        Harness.press(56);
        Harness.waitFor(() -> "T".equals(NameEntry.getText()), 3000);
        Harness.press(-7);
        Harness.waitFor(() -> Cursor.getState() == 2097152, 5000);
        assertEquals("T", GameData.topGameNames[0]);
        assertEquals(total, GameData.topScores[0]);
        // the next game starts at stage 1
        assertEquals(0, GameData.getStage());
        PlayStageTest.toMainMenu();
    }
}
