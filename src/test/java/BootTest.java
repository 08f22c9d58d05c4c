import static org.junit.Assert.*;

import org.junit.Test;

public class BootTest {

    @Test
    public void bootsThroughSplashAndLoadingToTheMenu() throws Exception {
        Game game = Harness.start();
        assertEquals(4, AnimatedCanvasBase.flags);
        assertEquals(100, Loader.getProgress());
        assertNotNull(TextRenderer.fonts[GameState3.fontLarge]);
        assertEquals("Loading...", game.getText(70));
    }
}
