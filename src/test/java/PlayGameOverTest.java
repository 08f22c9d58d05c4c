import static org.junit.Assert.*;

import org.junit.Test;

/** Losing every life: game over, the score, name entry, and the name in the high-score table. */
public class PlayGameOverTest {

    @Test
    public void lastLifeLostLeadsToNameEntryAndTheHighScoreTable() throws Exception {
        PlayStageTest.newGame(true);
        GameState2.setTimer(45000);
        for (int i = 0; i < 3; i++) {
            GameScene.onLifeLost();
        }
        Harness.waitFor(() -> GameScene.getState() == 2 && Cursor.getState() == 8192 && PlayStageTest.idle(), 5000);
        assertEquals("45000", StateUpdater.scoreText);

        Harness.press(-7);
        Harness.waitFor(() -> Cursor.getState() == 16384 && PlayStageTest.idle(), 5000);
        Harness.press(50);
        Harness.press(51);
        Harness.waitFor(() -> "AD".equals(Strings.getText()), 3000);
        Harness.press(-7);
        Harness.waitFor(() -> Cursor.getState() == 2097152, 5000);
        // story scores go to table A, beating 40000 for second place
        assertEquals("AD", GameState2.topGameNames[1]);
        assertEquals(45000, GameState2.topScores[1]);
        PlayStageTest.toMainMenu();
    }
}
