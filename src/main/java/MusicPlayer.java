import javax.microedition.lcdui.Graphics;

public class MusicPlayer extends BaseView {

  // The last created instance.
  public static MusicPlayer instance;

  public static boolean enabled = true;
  // Id passed to paintLayer by applyTarget; -1 skips it.
  public static int pendingTarget;

  public MusicPlayer() {
    instance = this;
  } // init

  // Forwards only while enabled.
  public final void paintLayer(int sp, int offsetX, int offsetY) {
    if (enabled)
      super.play(sp, offsetX, offsetY);
  } // paintLayer

  // Stops everything on the current instance.
  public static void refreshCurrent() {
    instance.stopAll();
 } // refreshCurrent

  // Reapplies the pending target and flags the screen as dirty.
  public static void resume() {
    instance.applyTarget();
    MenuState.dirty = true;
  } // resume

  public static void toggleEnabled() {
    if (enabled) {
      disable();
    } else {
      enable();
      instance.paintLayer(270, 4, 1);
    }
  } // toggleEnabled

  public static boolean isEnabled() {
    return enabled;
  } // isEnabled

  public static void enable() {
    enabled = true;
    resume();
  } // enable

  public static void disable() {
    enabled = false;
    refreshCurrent();
  } // disable

  public static void setTarget(int t) {
    pendingTarget = t;
  } // setTarget

  public final void applyTarget() {
    if (pendingTarget != -1) {
      stopAll();
      paintLayer(pendingTarget, 0, 0);
    }
  } // applyTarget

  public void drawContent(Graphics g) {
  } // paint
}
