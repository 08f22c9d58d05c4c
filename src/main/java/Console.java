/*
 * Keeps one shared buffer of colored text lines and draws it as a scrolling log panel with a
 * scrollbar over the game. Messages from info, logWithMask and logWithLevel all end in addLine,
 * which filters them by a bitmask, stores a text and color pair, then re-pins the scroll offset
 * and recomputes the scrollbar thumb. update trims the buffer when a line limit is on and reads
 * keys for visibility and scrolling, and render draws only while visible. In game state 6, render
 * adds an image-index viewer and the scroll keys are ignored.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * On-screen log console used during development.
 */
public final class Console {

  public static boolean enabled = true;

  /**
   * Bitmask tested against each line's level in addLine; setLogMask keeps bit 0x1 set.
   */
  private int logMask = 0x1;

  /**
   * Static scrollbar track height in pixels; the constructor resets it to viewHeight - 1, so 299
   * here.
   */
  private static int trackHeight = 100;
  /**
   * Fixed-point pixels per unit of timestep for horizontal pixel scrolling.
   */
  private static final int scrollStep = FixedMath.toFixed(180);
  private int lineHeight = 0;
  private int textX = 1;
  private int textY = 1;
  private int lineSpacing = 4;
  private int anchor = Graphics.TOP | Graphics.LEFT;
  private int visibleLines;
  private int viewWidth;
  private int viewHeight;
  private int bgColor = 0x000000;

  public boolean autoScroll = true;

  private int scrollOffset = 0;

  /**
   * Each element is an Object[2] holding the line's String and its color as an Integer.
   */
  private Vector logLines; // buffer

  private static Console instance;

  private int thumbTop = 0;
  private int thumbBottom = 0;
  /**
   * Fixed-point horizontal shift of all text; pixelScrollDown keeps it at or below 0.
   */
  private int pixelOffset = 0;

  public boolean visible = false;

  /**
   * When on, update drops the oldest lines beyond maxEntries.
   */
  private boolean limitLines = false;
  private int maxEntries = 8;

  public boolean running = true;

  private int imageIndex;

  private Console() {

    lineHeight = Font.getDefaultFont().getHeight();

    viewWidth = 240;
    viewHeight = 300;
    Console.trackHeight = viewHeight - 1;
    // Rows that fit, less one; e.g. a 16-pixel font with spacing 4 gives 300 / 20 - 1 = 14.
    visibleLines = (viewHeight / (lineHeight + lineSpacing)) - 1;

    logLines = new Vector(visibleLines);

    // This will tell the user that the console just got initialized
    info("Log: just created console!");
  }

  /**
   * Creates the console on the first call and returns that same object afterwards.
   */
  public static Console getInstance() {
    if (instance == null)
      instance = new Console();
    return instance;
  }

  public final void clear() {
    scrollOffset = 0;
    logLines = new Vector();
    recalcThumb();
  }

  /**
   * Only with autoScroll on, pins the view to the newest lines; e.g. 20 lines with 14 visible give
   * offset 6, and fewer lines than visibleLines give 0.
   */
  private void clampScroll() {
    if (autoScroll) {
      scrollOffset = logLines.size() - visibleLines;
      if (scrollOffset < 0)
        scrollOffset = 0;
    }
  }

  public final void setLogMask(int mask) {
    // OR-ing in 0x1 turns a mask of 0 into 1, so level -1 lines, which have every bit set, always
    // pass.
    this.logMask = (mask | 0x1);
  }

  /** Error messages prevent execution, and cause a RuntimeException */
  public final void fatalError(String err) {
    // The red line is logged with level -1, which passes any mask, before the exception ends the
    // call.
    running = false;
    logWithLevel("Error: " + err, (short) 1, -1);
    throw new RuntimeException("Fatal error! Execution interrupted.");
  }

  public final void error(String err) {
    fatalError(err);
  }

  public final void info( String msg ) {

    addLine( msg , 0xFFFFFF, 0x400000 );
  }

  public final void logWithMask(String msg, int level) {
    addLine(msg, 0xFFFFFF, level);
  }

  public final void logWithLevel(String msg, short level, int level2) {
    // Levels 1 to 4 map to red, yellow, green and white; any other level leaves color 0, the same
    // as the background.
    int color = 0;

    switch( level ) {
    case 1:
      color = 0xFF0000;
      break;
    case 2:
      color = 0xFFFF00;
      break;
    case 3:
      color = 0x00FF00;
      break;
    case 4:
      color = 0xFFFFFF;
      break;
    }

    addLine( msg , color , level2 );
  }

  private void addLine( String msg, int color, int level ) {

    // A line is kept only if its level shares a bit with the mask; e.g. level 512 passes mask
    // 0x201 but not 0x1.
    if ((logMask & level) != 0) {
      Object[] oa;

      (oa = new Object[2])[0] = msg;
      oa[1] = new Integer(color);

      logLines.addElement(oa);
      // The offset is re-pinned first because recalcThumb reads it.
      clampScroll();
      recalcThumb();
    }
  }

  public final void toggleAutoScroll() {
    autoScroll = !autoScroll;
    // Re-enabling resets the horizontal shift; the line offset is only re-pinned at the next
    // addLine.
    if (autoScroll)
      pixelOffset = 0;
  }

  public final void toggleVisible() {
    visible = !visible;
  }

  private void scrollUp() { // upward scrolling
    if (scrollOffset - 1 > -1) {
      scrollOffset--;
      recalcThumb();
    }
  }

  private void scrollDown() {
    // Keeps the offset below size - 1, so e.g. 10 lines allow offsets up to 8.
    if (scrollOffset + 1 < logLines.size() - 1) {
      scrollOffset++;
      recalcThumb();
    }
  }

  private void pixelScrollUp( int fd ) {
    // Moves text left by step times timestep, with no lower limit.
    pixelOffset -= FixedMath.fixedMul(scrollStep, fd);
  }

  private void pixelScrollDown(int fd) {
    pixelOffset += FixedMath.fixedMul(scrollStep, fd);
    if (pixelOffset > 0)
      pixelOffset = 0;
  }

  private void recalcThumb() {
    int top, bottom;
    top = bottom = 0;

    // empty log: the thumb covers the whole track
    if (logLines.size() == 0) {
      thumbTop = 0;
      thumbBottom = Console.trackHeight;
      return;
    }
    top = scrollOffset;
    // top counts lines hidden above the window and bottom those hidden below; e.g. 30 lines,
    // offset 10 and 14 visible give 10 and 6.
    bottom = (logLines.size() - (scrollOffset + visibleLines) < 0) ? 0 : logLines
        .size()
        - (scrollOffset + visibleLines);

    // Thumb ends are scaled in two integer divisions; e.g. top 50 of 100 lines on a 299 track
    // gives 299 * 50 / 100 = 149.
    thumbTop = Console.trackHeight * (100 * top / logLines.size()) / 100;
    thumbBottom = Console.trackHeight * (100 * bottom / logLines.size()) / 100;
  }

  private void drawScrollbar(Graphics g) {
    int barTop, barWidth;
    // temp vars
    int sb, ib;

    // The track sits in the rightmost 10 pixels: a white border with a black inside.
    sb = viewWidth - 10;
    ib = 0 + 1;
    g.setColor(0xFFFFFF);
    g.drawRect(sb - 1, 0, 10, Console.trackHeight);
    g.setColor(0x000000);
    g.fillRect(sb, ib, 9, Console.trackHeight - 2);

    // scrollbar thumb

    g.setColor(0xFFFFFF);

    barTop = 0;
    barTop += thumbTop + 1;
    // Thumb length is the track less both gaps; e.g. gaps 149 and 0 on a 299 track give 150.
    barWidth = Console.trackHeight - (thumbBottom + thumbTop);

    g.fillRect(sb, barTop, 10, barWidth);
  }

  public final void render(Graphics g) {
    if (!visible) {
      return;
    }

    g.setColor(bgColor);
    g.fillRect(0, 0, viewWidth, viewHeight);

    Object[] o;
    for (int i = 0; i < visibleLines; i++) {
      if (i + scrollOffset == logLines.size())
        break;
      if ((o = (Object[]) logLines.elementAt(i + scrollOffset)) == null)
        break;
      g.setColor(((Integer) o[1]).intValue());
      // Each row steps down by lineHeight + lineSpacing; x shifts by the integer part of
      // pixelOffset.
      g.drawString((String) o[0], textX + FixedMath.fixedToInt(pixelOffset),
          textY + lineHeight * i + lineSpacing * i, anchor);
    }

    if ( Game.getInstance().state == 6 )
      drawImageInfo( g );
    
    drawScrollbar(g);
  }

  public final void update( int timestepFixed ) {

    if( limitLines && ( logLines.size() > maxEntries ) ) {
      while( logLines.size() > maxEntries ) {
        // Removes from the front, so the oldest lines go first.
        logLines.removeElement( logLines.firstElement() );
      }
    }

    handleInput( timestepFixed );
  }

  private void handleInput( int timestepFixed ) {

    // Keys are bit masks: 1 << 11 toggles visibility on press, 1 << 18 and 1 << 19 scroll one line
    // per press, and 1 << 17 and 1 << 16 pixel-scroll while held, scaled by the timestep.
    if (Game.isKeyPressed(1 << 11)) {
      toggleVisible();
    }

    // image viewer mode handles its own input
    if (Game.getInstance().state == 6) {

    } else {

      if (visible) {

        // SCROLLING

        if (Game.isKeyPressed(1 << 18)) {
          scrollUp();
        }
        if (Game.isKeyPressed(1 << 19)) {
          scrollDown();
        }
        // PIXEL SCROLLING
        if (Game.isKeyDown(1 << 17)) {
          pixelScrollUp(timestepFixed);
        }
        if (Game.isKeyDown(1 << 16)) {
          pixelScrollDown(timestepFixed);
        }
      }
    }
  }

  public final void assertTrue(boolean test, String err) {
    if (!test) {
      logWithLevel("Assert failed: " + err, (short) 1, -1);
      throw new RuntimeException("Assertion failed: " + err);
    }
  }

  public final void changeImageIndex(int i) {
    Image[][] images = Game.getInstance().frames;
    imageIndex += i;

    // Clamps to the frame table; e.g. with 5 entries, index 4 plus 3 gives 4.
    if (imageIndex < 0)
      imageIndex = 0;
    if (imageIndex > images.length - 1)
      imageIndex = images.length - 1;
  }

  private void drawImageInfo( Graphics g ) {
    Image[][] images = Game.getInstance().frames;

    Game.getInstance().drawString( g, "img " + imageIndex + "/" + images.length, 5, 5,
        0, 10);
    // A null slot means that frame set is not loaded, so placeholder text is drawn instead of its
    // first image.
    if (images[imageIndex] != null) {
      g.drawImage(images[imageIndex][0], 5, 30, 0);
    } else {
      Game.getInstance().drawString( g, "xxx UNLOADED xxx" , 5 , 30 , 0 , 10 );
    }
  }

}
