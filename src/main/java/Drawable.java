/*
 * Abstract base for anything that renders itself onto a Graphics context.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Drawable {


	public abstract void draw( Graphics g );

}
