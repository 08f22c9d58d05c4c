import static org.junit.Assert.*;

import org.junit.Test;

/** Saves of GameState2 read back from the record stores, and the stage result score. */
public class GameState2Test {

    @Test
    public void saveSlotsAAndBRoundTripThroughTheRecordStores() throws Exception {
        PlayStageTest.toMainMenu();
        boolean inGame = GameState2.isInGame();
        try {
            // story progress goes to save A, arcade progress to save B
            GameState2.endGame();
            GameState2.setLevel(4);
            GameState2.setPhase((byte) 3);
            GameState2.setTimer(1234);
            GameState2.slotValues[2] = 7;
            GameState2.setRank(2);
            GameState2.saveAll();
            GameState2.startGame();
            GameState2.setLevel(9);
            GameState2.setPhase((byte) 2);
            GameState2.setTimer(5678);
            GameState2.slotValues[2] = 3;
            GameState2.setRank(1);
            GameState2.saveAll();

            // other values everywhere, then the records are read again
            GameState2.setLevel(0);
            GameState2.setTimer(0);
            GameState2.backupLive();
            GameState2.backupAlt();
            assertTrue(GameState2.loadAll());

            GameState2.restoreLive();
            assertEquals(4, GameState2.getStage());
            assertEquals(3, GameState2.getPhase());
            assertEquals(1234, GameState2.getTimer());
            assertEquals(7, GameState2.slotValues[2]);
            assertEquals(2, GameState2.getRank());
            GameState2.restoreAlt();
            assertEquals(9, GameState2.getStage());
            assertEquals(2, GameState2.getPhase());
            assertEquals(5678, GameState2.getTimer());
            assertEquals(3, GameState2.slotValues[2]);
            assertEquals(1, GameState2.getRank());
            assertTrue(GameState2.isInGame());
        } finally {
            if (!inGame) {
                GameState2.endGame();
            }
            GameState2.saveMeta();
        }
    }

    @Test
    public void scoreTablesAndSettingsRoundTrip() throws Exception {
        PlayStageTest.toMainMenu();
        GameState2.topGameNames[2] = "ROUND";
        GameState2.topScores[2] = 33333;
        GameState2.altGameNames[0] = null;
        GameState2.toggleFlip();
        boolean flip = GameState2.isFlipped();
        GameState2.saveAll();

        GameState2.topGameNames[2] = "X";
        GameState2.altGameNames[0] = "Y";
        GameState2.toggleFlip();
        assertTrue(GameState2.loadAll());
        // a start that ends without a save leaves the stored table as it was
        assertTrue(GameState2.loadAll());
        assertEquals("ROUND", GameState2.topGameNames[2]);
        assertEquals(33333, GameState2.topScores[2]);
        assertNull(GameState2.altGameNames[0]);
        assertEquals(flip, GameState2.isFlipped());
        GameState2.toggleFlip();
        GameState2.saveMeta();
    }

    @Test
    public void stageScoreAddsTimeBonusPointsAndHitBonus() throws Exception {
        PlayStageTest.toMainMenu();
        GameState2.resetProgress();
        GameState2.setTimer(1000);
        // 20 s left of a 60 s unit time, after 40 s used
        GameState2.addTime(40000, 60000);
        // 3 hits in 4 shots: 75 %, (55-40)*25 + (70-55)*50 + (75-70)*100
        GameState2.recordAttempt(true);
        GameState2.recordAttempt(true);
        GameState2.recordAttempt(true);
        GameState2.recordAttempt(false);
        GameState2.updateScore();
        assertEquals(20 * 25 + 1000 + 1625, GameState2.getRoundScore());
        assertEquals(GameState2.getRoundScore(), GameState2.getScore());
        GameState2.resetProgress();
    }

    @Test
    public void roundRankUsesTheThresholdsOfTheStagePlayed() throws Exception {
        PlayStageTest.toMainMenu();
        GameState2.resetProgress();
        GameState2.setTimer(21000);
        GameState2.updateScore();
        // 21 thousands: over stage 1's top threshold of 20, under stage 12's lowest of 22
        GameState2.setStage((byte) 1);
        assertEquals(6, GameState2.computeRank());
        GameState2.setStage((byte) 12);
        assertEquals(1, GameState2.computeRank());
        GameState2.resetProgress();
        GameState2.setStage((byte) 1);
    }
}
