import static org.junit.Assert.*;

import org.junit.Test;

public class BootTest {

    @Test
    public void bootsThroughSplashAndLoadingToTheMenu() throws Exception {
        Game game = Harness.start();
        // the loading screen loaded the text pack and the fonts
        assertEquals(100, Loader.getProgress());
        assertEquals("Play", game.getText(361));
        assertNotNull(TextRenderer.fonts[MenuState.fontLarge]);

        // the main menu offers play, options, high scores, help, about and exit
        PlayStageTest.toMainMenu();
        assertEquals(6, Cursor.getMaxIndex());
        // A set, so the check holds whichever entry had the focus first; DOWN (-2) moves it once
        // per press, so six presses visit all six entries.
        java.util.Set<Integer> actions = new java.util.HashSet<>();
        for (int i = 0; i < 6; i++) {
            actions.add(Cursor.getCurrentAction());
            Harness.press(-2);
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(0x20002, 0x20008, 0x2000D, 0x20009, 0x2000A, 0x2000B)), actions);
    }
}
