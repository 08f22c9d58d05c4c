import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The menus as a player uses them: keys in, menu table and saved settings out. All tests share
 * the one running MIDlet, so each starts by backing out to the main menu (table 7).
 */
public class MenuTest {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, F1 = -6, F2 = -7;

    static Game game;

    @Before
    public void toMainMenu() throws Exception {
        game = Harness.start();
        // At most 10 backs, so a screen that never leads to table 7 fails the assert instead of
        // looping forever.
        for (int i = 0; i < 10 && table() != 7; i++) {
            // back is the left soft key; screens without one (language, sound prompt, high scores,
            // reset scores?) are left with FIRE
            key(Cursor.hasLeft() ? F1 : FIRE);
        }
        assertEquals(7, table());
    }

    static int table() throws Exception {
        idle();
        return game.tableIndex;
    }

    // no screen change running and no intro (state 0 before it, 4 after)
    static void idle() throws Exception {
        Harness.waitFor(() -> !MenuState.active && !MenuState.running && MenuState.state % 4 == 0
            && AnimatedCanvasBase.gameState == 4, 5000);
    }

    /**
     * Idle before and after, so each press lands on a settled screen and the next check sees its
     * result.
     */
    static void key(int code) throws Exception {
        idle();
        Harness.press(code);
        idle();
    }

    // moves the focus to a position of the list shown and runs it
    static void open(int position) throws Exception {
        // DOWN wraps, so this only ends if the position exists in the list shown.
        while (Cursor.getPosition() != position) {
            key(DOWN);
        }
        key(FIRE);
    }

    // toggles wait out the 700 ms cooldown of the last one
    static void toggle(int code) throws Exception {
        Harness.waitFor(() -> StateUpdater.cooldown == 0, 2000);
        key(code);
    }

    /**
     * Record 3 holds the settings: byte 4 sound, byte 5 language, byte 6 aim marker.
     */
    static byte[] meta() {
        return game.read(3);
    }

    @Test
    public void upDownMoveTheFocusAndScreensOpenAndGoBack() throws Exception {
        int p = Cursor.getPosition();
        key(DOWN);
        // Positions run from 1 to 6 and DOWN wraps: 3 goes to 4, 6 to 1.
        assertEquals(p % 6 + 1, Cursor.getPosition());
        key(UP);
        assertEquals(p, Cursor.getPosition());
        open(2);
        assertEquals(8, table());
        assertEquals(4, Cursor.getState());
        key(F1);
        assertEquals(7, table());
        // Going back keeps the focus on the entry that was opened.
        assertEquals(2, Cursor.getPosition());
        open(5);
        assertEquals(128, Cursor.getState());
        assertEquals("About", game.getText(MenuState.currentLabelId));
    }

    @Test
    public void helpPagesScroll() throws Exception {
        open(4);
        assertEquals(8, Cursor.getState());
        // The pager's own array, so reads see live values; [1] is 0 on the first page.
        int[] b = TextPager.buffer;
        assertEquals(0, b[1]);
        key(FIRE);
        assertTrue(b[1] > 0);
        key(F2);
        assertEquals(0, b[1]);
        key(DOWN);
        assertTrue(b[1] > 0);
        // The scroll settles before the next test backs out.
        Harness.waitFor(() -> b[0] == b[1], 2000);
    }

    @Test
    public void optionTogglesChangeTheirMarksAndAreSaved() throws Exception {
        open(2);
        boolean music = MusicPlayer.isEnabled();
        toggle(FIRE);
        assertEquals(!music, MusicPlayer.isEnabled());
        assertEquals(!music, GuiItems.isFlagSet(64));
        boolean sound = Game.soundOn;
        key(DOWN);
        toggle(FIRE);
        assertEquals(!sound, Game.soundOn);
        assertEquals(!sound, GuiItems.isFlagSet(256));
        assertEquals(!sound, meta()[4] != 0);
        boolean flip = GameData.isAimMarkerOn();
        key(DOWN);
        toggle(FIRE);
        assertEquals(!flip, GameData.isAimMarkerOn());
        assertEquals(!flip, GuiItems.isFlagSet(16384));
        assertEquals(!flip, meta()[6] != 0);
        // RIGHT toggles too
        toggle(RIGHT);
        assertEquals(flip, GameData.isAimMarkerOn());
        // read back as after a restart
        Game.soundOn = sound;
        assertTrue(GameData.loadMeta());
        assertEquals(!sound, Game.soundOn);
    }

    @Test
    public void choosingTheLanguageLoadsItsPackAndSavesIt() throws Exception {
        open(2);
        open(4);
        assertEquals(4194304, Cursor.getState());
        byte[][] pack = TextRenderer.textData;
        // -1 forces the choice to set the language and load a new pack even if it was already 0.
        Game.language = -1;
        key(FIRE);
        assertEquals(8, table());
        assertNotSame(pack, TextRenderer.textData);
        assertEquals("Play", game.getText(361));
        assertEquals(0, Game.language);
        assertEquals(0, meta()[5]);
    }

    @Test
    public void highScoreTablesToggleAndResetScoresResetsThem() throws Exception {
        // The default table has "Gee Bee" with 50000 at the top.
        GameData.resetScores();
        open(3);
        assertEquals(32768, Cursor.getState());
        assertEquals("Gee Bee", GameData.topGameNames[0]);
        assertEquals(50000, GameData.topScores[0]);
        boolean b = StateUpdater.tableB;
        toggle(RIGHT);
        assertEquals(!b, StateUpdater.tableB);
        toggle(LEFT);
        assertEquals(b, StateUpdater.tableB);
        // FIRE leaves the tables
        key(FIRE);
        assertEquals(7, table());

        GameData.topGameNames[0] = "Nobody";
        GameData.topScores[0] = 1;
        open(2);
        open(5);
        assertEquals(16, Cursor.getState());
        // UP then FIRE confirms, and the table returns to its defaults.
        key(UP);
        key(FIRE);
        assertEquals(8, table());
        assertEquals("Gee Bee", GameData.topGameNames[0]);
        assertEquals(50000, GameData.topScores[0]);
    }

    // Exit ends the MIDlet the other tests share, so it runs in a JVM of its own.
    @Test
    public void exitSavesAndEndsTheMIDlet() throws Exception {
        // A child JVM on the same classpath; it exits with 0 only if the JUnit run passes.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            "org.junit.runner.JUnitCore", "MenuTest$Exit").redirectErrorStream(true)
            .redirectOutput(new java.io.File("target/menu-exit.txt")).start();
        assertEquals(0, p.waitFor());
    }

    public static class Exit {
        @Test
        public void exit() throws Exception {
            new MenuTest().toMainMenu();
            open(6);
            assertEquals(512, Cursor.getState());
            GameData.setScore(4321);
            key(UP);
            // A plain press, since after exit the MIDlet never becomes idle again.
            Harness.press(FIRE);
            Harness.waitFor(() -> AnimatedCanvasBase.thread == null, 5000);
            // Record 0 is the story save, record 1 the arcade save; the score is an int at byte
            // offset 7.
            byte[] save = game.read(GameData.isArcade() ? 1 : 0);
            assertEquals(4321, new java.io.DataInputStream(new java.io.ByteArrayInputStream(save, 7, 4)).readInt());
        }
    }
}
