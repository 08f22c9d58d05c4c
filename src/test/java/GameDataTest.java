/*
 * Checks that GameData's progress saves, high score tables and settings survive a write to and
 * read from the record stores, and that a stage's score and rank come out of points, time left,
 * hit rate and the stage's thresholds. Each test first backs out to the main menu of the shared
 * running MIDlet. Each test then puts back the static state it changed, so later tests start from
 * known values.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Saves of GameData read back from the record stores, and the stage result score. */
public class GameDataTest {

    @Test
    public void saveSlotsAAndBRoundTripThroughTheRecordStores() throws Exception {
        PlayStageTest.toMainMenu();
        // Whether arcade mode was selected, so the finally block can select story again only when
        // it was not.
        boolean inGame = GameData.isArcade();
        try {
            // story progress goes to save A, arcade progress to save B
            GameData.selectStory();
            GameData.setLevel(4);
            GameData.setPhase((byte) 3);
            GameData.setPoints(1234);
            GameData.ammo[2] = 7;
            GameData.setLives(2);
            GameData.saveAll();
            GameData.selectArcade();
            GameData.setLevel(9);
            GameData.setPhase((byte) 2);
            GameData.setPoints(5678);
            GameData.ammo[2] = 3;
            GameData.setLives(1);
            GameData.saveAll();

            // other values everywhere, then the records are read again
            GameData.setLevel(0);
            GameData.setPoints(0);
            GameData.backupSaveA();
            GameData.backupSaveB();
            // The assertions below expect the values saved earlier, not the zeros set just before,
            // so they must come from the records loadAll read back.
            assertTrue(GameData.loadAll());

            GameData.restoreSaveA();
            assertEquals(4, GameData.getStage());
            assertEquals(3, GameData.getPhase());
            assertEquals(1234, GameData.getPoints());
            assertEquals(7, GameData.ammo[2]);
            assertEquals(2, GameData.getLives());
            GameData.restoreSaveB();
            assertEquals(9, GameData.getStage());
            assertEquals(2, GameData.getPhase());
            assertEquals(5678, GameData.getPoints());
            assertEquals(3, GameData.ammo[2]);
            assertEquals(1, GameData.getLives());
            // Restoring save B also brings back the arcade selection.
            assertTrue(GameData.isArcade());
        } finally {
            if (!inGame) {
                GameData.selectStory();
            }
            GameData.saveMeta();
        }
    }

    @Test
    public void scoreTablesAndSettingsRoundTrip() throws Exception {
        PlayStageTest.toMainMenu();
        GameData.topGameNames[2] = "ROUND";
        GameData.topScores[2] = 33333;
        // A null name must come back as null, not as some other string.
        GameData.altGameNames[0] = null;
        GameData.toggleAimMarker();
        // The state after this toggle is the one saved, so it is the one expected after loading.
        boolean flip = GameData.isAimMarkerOn();
        GameData.saveAll();

        GameData.topGameNames[2] = "X";
        GameData.altGameNames[0] = "Y";
        GameData.toggleAimMarker();
        assertTrue(GameData.loadAll());
        // a start that ends without a save leaves the stored table as it was
        assertTrue(GameData.loadAll());
        assertEquals("ROUND", GameData.topGameNames[2]);
        assertEquals(33333, GameData.topScores[2]);
        assertNull(GameData.altGameNames[0]);
        assertEquals(flip, GameData.isAimMarkerOn());
        // Toggles back and saves the settings, so the stored aim marker matches what it was before
        // the test.
        GameData.toggleAimMarker();
        GameData.saveMeta();
    }

    @Test
    public void stageScoreAddsTimeBonusPointsAndHitBonus() throws Exception {
        PlayStageTest.toMainMenu();
        GameData.resetProgress();
        GameData.setPoints(1000);
        // 20 s left of a 60 s unit time, after 40 s used
        GameData.addTime(40000, 60000);
        // 3 hits in 4 shots: 75 %, (55-40)*25 + (70-55)*50 + (75-70)*100
        GameData.recordAttempt(true);
        GameData.recordAttempt(true);
        GameData.recordAttempt(true);
        GameData.recordAttempt(false);
        GameData.updateScore();
        // 20 s left times 25 is 500, plus 1000 points, plus 15*25 + 15*50 + 5*100 = 1625 for the
        // hit rate, 3125 in all.
        assertEquals(20 * 25 + 1000 + 1625, GameData.getRoundScore());
        // After resetProgress no earlier score is banked, so the run score equals this stage's
        // score.
        assertEquals(GameData.getRoundScore(), GameData.getScore());
        GameData.resetProgress();
    }

    @Test
    public void roundRankUsesTheThresholdsOfTheStagePlayed() throws Exception {
        PlayStageTest.toMainMenu();
        GameData.resetProgress();
        GameData.setPoints(21000);
        GameData.updateScore();
        // 21 thousands: over stage 1's top threshold of 20, under stage 12's lowest of 22
        GameData.setStage((byte) 1);
        // The same 21000 points rank at the top for stage 1 and at the bottom for stage 12.
        assertEquals(6, GameData.computeRank());
        GameData.setStage((byte) 12);
        assertEquals(1, GameData.computeRank());
        GameData.resetProgress();
        // Leaves stage 1 selected for the tests that follow.
        GameData.setStage((byte) 1);
    }
}
