/**
 * Empty abstract subclass of GameScreen that declares no members.
 */
public abstract class BaseScreen extends GameScreen {
}
