/**
 * Starts the app by making a new Game, linked back to this midlet, the current screen.
 */
public class GameState extends MidletApp {
    public final void initApp() {
        currentScreen = new Game();
        currentScreen.midlet = this;
    }
}
