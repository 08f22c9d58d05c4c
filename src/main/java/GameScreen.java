/*
 * Full-screen canvas, with key events not suppressed, whose paint hands off to subclasses'
 * drawContent. flushFrame repaints and blocks until that paint finishes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public abstract class GameScreen extends GameCanvas
{
	public GameScreen()
	{
		super(false);
		setFullScreenMode(true);
	}

	public final void flushFrame()
	{
		repaint();
		serviceRepaints();
	}
	public void paint(Graphics g)
	{
		drawContent(g);
	}
	public abstract void drawContent(Graphics g);

    public abstract void showMessage(String msg, int mode);
}
