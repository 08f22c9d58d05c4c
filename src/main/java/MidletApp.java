/*
 * Runs the MIDlet lifecycle. On the first start, initApp must set currentScreen, which is then
 * shown on the Display. Each start restarts the screen thread and notifies it, while pause and
 * destroy hide it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class MidletApp extends MIDlet {

    public static Display display;
    public static InputCanvas currentScreen;

    public abstract void initApp();

    public void startApp() {
        // destroyApp nulls currentScreen, so a later start runs initApp again.
        if (currentScreen == null) {
            System.gc();
            initApp();
            display = Display.getDisplay(this);
            display.setCurrent(currentScreen);
        }

        currentScreen.startThread();
        currentScreen.showNotify();
    }

    public void pauseApp() {
        currentScreen.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
        currentScreen.hideNotify();
        AnimatedCanvasBase.stopThread();
        currentScreen = null;
        notifyDestroyed();
    }
}
