import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless host (record stores in memory)
 * and drives it as a player would: key codes in, game state out.
 */
public final class Harness {

    /**
     * The MIDlet is started only once per JVM; later callers reuse the running one.
     */
    private static boolean started;

    public static synchronized Game start() throws Exception {
        if (!started) {
            started = true;
            // console.jad gives # to the debug console, which the console tests need.
            Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "300",
                "--propertiesjad", "console.jad", "GameState" });
        }
        // Also run when already started, so every caller gets a game idle at the menu (gameState
        // 4).
        waitFor(() -> Game.getInstance() != null && AnimatedCanvasBase.gameState == 4, 20000);
        return Game.getInstance();
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    public static void waitFor(Check check, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Polls every 10 ms on the test thread; the check must not block.
            Thread.sleep(10);
        }
    }

    // Press and release once the loop has taken the press, so each press is seen by one update.
    public static void press(int keyCode) throws Exception {
        MidletApp.currentScreen.keyPressed(keyCode);
        // pendingKeys reaching 0 means the loop took the press; the 60 ms sleeps let one update
        // see the key held, then released.
        waitFor(() -> InputCanvas.pendingKeys == 0, 2000);
        Thread.sleep(60);
        MidletApp.currentScreen.keyReleased(keyCode);
        Thread.sleep(60);
    }
}
