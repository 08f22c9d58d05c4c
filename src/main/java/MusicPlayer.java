import javax.microedition.lcdui.Graphics;

public class MusicPlayer extends BaseView {

  // The last created instance.
  public static MusicPlayer instance;

  public static boolean enabled = true;
  // Id passed to playMusic by playPendingMusic; -1 skips it.
  public static int pendingMusic;

  public MusicPlayer() {
    instance = this;
  } // init

  // Forwards only while enabled.
  public final void playMusic(int id, int priority, int loops) {
    if (enabled)
      super.play(id, priority, loops);
  } // playMusic

  // Stops everything on the current instance.
  public static void stopSounds() {
    // instance stays null until a MusicPlayer is constructed, so calling this earlier throws
    // NullPointerException.
    instance.stopAll();
 } // stopSounds

  // Replays the pending music and flags the screen as dirty.
  public static void resume() {
    instance.playPendingMusic();
    MenuState.dirty = true;
  } // resume

  public static void toggleEnabled() {
    if (enabled) {
      disable();
    } else {
      enable();
      // enable has already replayed the pending music. After that, 270 plays once at priority 4.
      instance.playMusic(270, 4, 1);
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
    stopSounds();
  } // disable

  public static void setMusic(int id) {
    pendingMusic = id;
  } // setMusic

  public final void playPendingMusic() {
    if (pendingMusic != -1) {
      // Stops what is playing so the pending music replaces it. A pending value of -1 leaves
      // current sounds untouched.
      stopAll();
      playMusic(pendingMusic, 0, 0);
    }
  } // playPendingMusic

  public void drawContent(Graphics g) {
  } // drawContent
}
