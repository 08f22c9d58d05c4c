import static org.junit.Assert.*;

import org.junit.Test;

/** Losing every life: continues while they last, then the run's score, name entry and the table. */
public class PlayGameOverTest {

    /** Loses the last life; the continue prompt or the score screen follows. */
    private static void loseAllLives() throws Exception {
        for (int i = 0; i < 3; i++) {
            // Three losses take the last of the three lives.
            GameScene.onLifeLost();
        }
        Harness.waitFor(() -> (Cursor.getState() == 524288 || GameScene.getState() == 2 && Cursor.getState() == 8192)
            && PlayStageTest.idle(), 5000);
    }

    /** From the score screen: name entry, "AD" (multi-tap, delete), saved into table A. */
    private static void enterName() throws Exception {
        Harness.press(-7);
        Harness.waitFor(() -> Cursor.getState() == 16384 && PlayStageTest.idle(), 5000);
        // the same key after the entry starts again, or after a delete, begins a new character
        Harness.press(50);
        NameEntry.stop();
        NameEntry.start();
        Harness.press(50);
        Harness.press(51);
        Harness.press(-8);
        Harness.press(51);
        Harness.waitFor(() -> "AD".equals(NameEntry.getText()), 3000);
        Harness.press(-7);
        Harness.waitFor(() -> Cursor.getState() == 2097152, 5000);
        PlayStageTest.toMainMenu();
    }

    @Test
    public void continuesCountDownThenTheRunTotalIsRanked() throws Exception {
        PlayStageTest.newGame(true);
        GameData.resetScores();
        // a new story run is offered its three continues before it has banked any points
        for (int left = 3; left > 0; left--) {
            loseAllLives();
            assertEquals(524288, Cursor.getState());
            // The status line ends with the continues left.
            assertTrue(StateUpdater.statusText.endsWith(" " + left));
            PlayStageTest.focus(0x400000);
            Harness.press(-5);
            PlayStageTest.waitForAim();
            // Each continue taken costs one credit.
            assertEquals(left - 1, GameData.credits);
        }

        // none left: the run ends, banked points and the stage's counted together
        GameData.setScore(30000);
        GameData.setPoints(15000);
        loseAllLives();
        assertEquals(8192, Cursor.getState());
        assertEquals("45000", StateUpdater.scoreText);
        enterName();
        // Slot 1, since the default top score of 50000 outranks 45000.
        assertEquals("AD", GameData.topGameNames[1]);
        assertEquals(45000, GameData.topScores[1]);
    }

    @Test
    public void decliningTheContinueRanksTheRun() throws Exception {
        PlayStageTest.newGame(true);
        GameData.resetScores();
        GameData.setScore(30000);
        GameData.setPoints(15000);
        loseAllLives();
        // The entry that declines the continue.
        PlayStageTest.focus(0x500000);
        Harness.press(-5);
        Harness.waitFor(() -> GameScene.getState() == 2 && Cursor.getState() == 8192 && PlayStageTest.idle(), 5000);
        assertEquals("45000", StateUpdater.scoreText);
        enterName();
        assertEquals("AD", GameData.topGameNames[1]);
        assertEquals(45000, GameData.topScores[1]);
    }
}
