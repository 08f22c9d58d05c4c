import static org.junit.Assert.*;

import org.junit.Test;

public class ConsoleTest {

    @Test
    public void consoleMenuSetsLevelAndCheatsThenLaunchesTheLevel() throws Exception {
        PlayStageTest.toMainMenu();
        Game game = Game.getInstance();
        Console console = Console.getInstance();
        // Key 35 is #, which toggles the console, so it is pressed only while the console is
        // hidden.
        if (!console.visible) {
            Harness.press(35);
        }
        assertTrue(console.visible);
        assertEquals(1, game.state);

        // Level menu: 3 adds one, 7 takes one off, 0 goes back.
        Harness.press(49);
        assertEquals(2, game.state);
        // Two adds and one take-off leave level 2, which getStage reports from 0 as 1.
        Harness.press(51);
        Harness.press(51);
        Harness.press(55);
        Harness.press(48);
        assertEquals(1, game.state);

        // Cheats menu: 1 and 2 toggle what GameScene reads.
        boolean ammo = Game.unlimitedAmmo;
        boolean life = Game.unlimitedLife;
        Harness.press(53);
        assertEquals(5, game.state);
        Harness.press(49);
        Harness.press(50);
        assertEquals(!ammo, Game.unlimitedAmmo);
        assertEquals(!life, Game.unlimitedLife);
        // Pressing 1 and 2 again puts both cheats back as they were for the tests that follow.
        Harness.press(49);
        Harness.press(50);
        Harness.press(48);

        // 3 launches level 2 from the main menu: the load screen, then the level.
        Harness.press(51);
        assertFalse(console.visible);
        // Level loading can take a while, hence the 20 s wait for game state 6.
        Harness.waitFor(() -> AnimatedCanvasBase.gameState == 6, 20000);
        assertEquals(1, GameData.getStage());

        // Back to the main menu, so the next test starts from the same place.
        PlayStageTest.toMainMenu();
    }

    @Test
    public void imagePreviewBrowsesTheImageCache() throws Exception {
        PlayStageTest.toMainMenu();
        Game game = Game.getInstance();
        Console console = Console.getInstance();
        if (!console.visible) {
            Harness.press(35);
        }
        Harness.press(54);
        assertEquals(6, game.state);
        // the index the preview shows: RIGHT moves it on, LEFT back
        java.lang.reflect.Field shown = Console.class.getDeclaredField("imageIndex");
        shown.setAccessible(true);
        int first = shown.getInt(console);
        Harness.press(-4);
        Harness.press(-4);
        assertEquals(first + 2, shown.getInt(console));
        Harness.press(-3);
        assertEquals(first + 1, shown.getInt(console));
        // reading an image once leaves a slot that other code holds in the cache
        int slot = game.loadFrameIndex(252, -1, -1, false);
        game.getDefaultImage(252);
        assertNotNull(game.frames[slot]);
        game.release(slot);
        // # closes the console; opening it again leaves the preview for the menu.
        Harness.press(35);
        Harness.press(35);
        // The console reopens on its main menu (state 1), and its key 7 (55) hides it.
        assertEquals(1, game.state);
        Harness.press(55);
        assertFalse(console.visible);
    }
}
