/*
 * Base for a screen shown on the MIDlet's canvas: subclasses must report activity, switch state
 * and update, and the paint, input and hide hooks do nothing by default.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public abstract class Screen
{
	public byte screenId = -1;

	public abstract boolean isActive();

	public abstract void setState(byte screen);

	public abstract void update();

	public void paint(Graphics g)
	{
	}

	public void onKey(int keyCode)
	{
	}

	public void onPointer(int type)
	{
	}

	public void onHide()
	{
	}

	public void onCommand(Command c)
	{
	}

	/**
	 * Repaints at once so the new state is drawn before this returns.
	 */
	public final synchronized void changeState(byte name)
	{
		setState(name);
		MidletApp.currentScreen.repaint();
		MidletApp.currentScreen.serviceRepaints();
	}

	public boolean isModal()
	{
		return false;
	}

}
