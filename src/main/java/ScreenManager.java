/**
 * The screen an exit hands over to; Game.onShow restarts once it has stopped running.
 */
public final class ScreenManager {
    public static boolean ready;
    public static ScreenManager currentScreen;
    /**
     * Defaults to false, and nothing in this class changes it.
     */
    public boolean running;

    public boolean isRunning() {
        return running;
    }
}
