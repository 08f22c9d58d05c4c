public class GameState extends MidletApp {
    public final void initApp() {
        currentScreen = new Game();
        ((GameCanvas2) currentScreen).midlet = this;
    }
}
