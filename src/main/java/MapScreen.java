/*
 * Drives a scripted text panel for the map, stage briefing and level-select screens. It loads
 * images, a font and lookup tables, then runs short byte scripts that set a title, load wrapped
 * text labels and animate a cursor sprite. showBriefing, selectEntry or showLevelSelect pick a
 * script through setCommands. runCommands executes ops until one returns true, which pauses the
 * script until the confirm key, pressed at the end of the text, sets commandsPending again.
 * updateMenu or updateStage advance blinking, scrolling, the timer and the cursor each frame, and
 * render or renderOverlay draw the panel from the same static state, whose list bounds come from
 * setPanel's geometry and the loaded font.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScreen {

   // === Map resource IDs ===
   private static final int RESOURCE_MAP_IDS = 23;
   private static final int RESOURCE_UNLOCK_FLAGS = 22;
   private static final int RESOURCE_STAGE_IDS = 240;      // asset group 16
   private static final int IMG_FRAME = 252;
   private static final int IMG_LEFT_ARROW = 253;
   private static final int IMG_RIGHT_ARROW = 254;
   private static final int FONT_ID = 258;
   /**
    * Script data blocks: loadResources parses 24 and loadImages parses 25.
    */
   private static final int ARRAY_TRANSITION = 24;
   private static final int ARRAY_PRELUDE = 25;

   // Arrow sprite x, computed from GameMath scaling
   private static final int ARROW_X = 240 - GameMath.toScreenX(5);
   /**
    * Arrow y positions; drawMenu recomputes them on every draw from GameMath screen scaling.
    */
   private static int arrowYTop = 0;
   private static int arrowYBottom = 0;

   // === Timer ===
   // Countdown timer in fixed-point steps
   private static final int TIMER_MAX = GameMath.toScreenY(200);
   /**
    * Starts full; startTimer refills it, and tickTimer counts it down to 0, where timerRunning
    * becomes false.
    */
   private static int timer = TIMER_MAX;
   private static boolean timerRunning = false;

   // === UI element data ===
   private static int[] mapIds;
   // Unlock flags from resource 22 (pairs; first value -1 means locked)
   private static int[] unlockFlags;

   /**
    * Per-stage animation ids from asset group 16; enterStage loads the cursor FrameSet with
    * stageIds[levelIndex].
    */
   private static int[] stageIds;

   // === Rendering resources ===
   private static Sprite cursor;
   private static Image frameImage;
   private static Image leftArrowImage;
   private static Image rightArrowImage;
   private static int fontId;

   // Label line wrapping
   private static int rowHeight;
   /**
    * Height of the visible text area; setListBounds always overwrites it with three font rows,
    * whatever height is passed.
    */
   private static int listHeight;

   /**
    * blinkTimer counts down by dt; each time it drops below zero it is refilled with
    * TIMER_BLINK_INTERVAL and blinkOn flips, toggling the prompt in drawMenu.
    */
   private static int blinkTimer = 0;
   private static boolean blinkOn = true;

   private static final int TIMER_BLINK_INTERVAL = 750;

   // === Menu lifecycle ===
   public static boolean active = false;
   /**
    * Holds GameScene.getDifficulty() as read on each visible frame in updateStage; the value 9
    * opens the pause menu.
    */
   private static int state;
   /**
    * Set by loadStageTiles or enterStage; showBriefing and selectEntry read index entry*2 as the
    * label base offset.
    */
   private static int[] currentCoords;        // current lookup table for selected map set

   // === Scroll/panel state ===
   private static int scrollTarget;
   private static int scrollTargetHold;        // priority target when active
   /**
    * Reset to -1 before each script, so the first op 3 loads label 0.
    */
   private static short stepIndex;               // label step index

   // === Panel geometry ===
   private static int panelX;
   private static int panelY;
   private static int panelWidth;
   private static int panelHeight;
   private static int margin;
   // === List viewport ===
   private static int listX;                // padded X
   private static int listWidth;
   // === Content scroll state ===
   private static int contentHeight;
   private static boolean scrolling;
   private static int scrollOffset;     // negative = scrolled up
   /**
    * Holds the clamped target offset that stepScroll moves scrollOffset toward; each fling adds
    * two rows to it.
    */
   private static int scrollVelocity;
   /**
    * Time accumulated since the current fling began, passed to GameMath.scaledValue with a span of
    * 300.
    */
   private static int dragDistance;
   // === Full-screen panel visibility ===
   public static boolean visible;
   // === Instruction text ===
   private static String title;
   // === Command sets per entry ===
   private static byte[][] briefingOps;
   private static byte[][] briefingArgs;
   private static byte[][] stageOps;
   private static byte[][] stageArgs;
   private static byte[][] selectOps;
   private static byte[][] selectArgs;

   // === Active command list ===
   private static byte[] commandOps;
   private static byte[] commandArgs;
   /**
    * Next op to run; the script is done once this passes the last index of commandOps.
    */
   private static int commandIndex;
   // === Script execution state ===
   private static boolean commandsPending;
   private static String[] labels;

   /**
    * Loads the level-select images and font inside asset group 6 and parses the prelude block;
    * unlike loadResources it loads no lookup tables and reads the block on every call.
    */
   private static void loadImages() {
      Game.getInstance().loadGroup(6);
      if (frameImage == null) frameImage = Game.getInstance().getDefaultImage(IMG_FRAME);
      if (leftArrowImage == null) leftArrowImage = Game.getInstance().getDefaultImage(IMG_LEFT_ARROW);
      if (rightArrowImage == null) rightArrowImage = Game.getInstance().getDefaultImage(IMG_RIGHT_ARROW);
      fontId = Game.getInstance().loadGlyph(FONT_ID, -1);
      // Data block (index 25)
      byte[] data = Game.getInstance().readBytes(ARRAY_PRELUDE);
      StageScene.readBlock(data, 0);
      Assets.releaseGroup(6);
   }

   /**
    * Each table or image is loaded only while its field is null, so repeated calls read nothing
    * twice; group 6 is held only during the reads, and group 16 only for the stage ids.
    */
   public static void loadResources() {
      Game.getInstance().loadGroup(6);
      // Map set IDs (index 23)
      if (MapScreen.mapIds == null) mapIds = Game.getInstance().loadIntArray(RESOURCE_MAP_IDS);
      // Unlock flags (index 22: pairs; -1 = locked)
      if (unlockFlags == null) unlockFlags = Game.getInstance().loadIntArray(RESOURCE_UNLOCK_FLAGS);

      // Stage animation ids
      if (stageIds == null) {
         Game.getInstance().loadGroup(16);
         stageIds = Game.getInstance().loadIntArray(RESOURCE_STAGE_IDS);
         Assets.releaseGroup(16);
      }

      // Images
      if (frameImage == null) frameImage = Game.getInstance().getDefaultImage(IMG_FRAME);
      if (leftArrowImage == null) leftArrowImage = Game.getInstance().getDefaultImage(IMG_LEFT_ARROW);
      if (rightArrowImage == null) rightArrowImage = Game.getInstance().getDefaultImage(IMG_RIGHT_ARROW);

      fontId = Game.getInstance().loadGlyph(FONT_ID, -1);

      // The transition block is read only while stageOps is null.
      if (stageOps == null) {
         byte[] data = Game.getInstance().readBytes(ARRAY_TRANSITION);
         StageScene.readBlockMode(data, 0, true);
      }
      Assets.releaseGroup(6);
   }

   /**
    * Drops tables and images so the next loadResources reloads them; fontId and the script arrays
    * are kept, so the transition block is not reread while stageOps stays set.
    */
   public static void releaseResources() {
      MapScreen.mapIds = null;
      MapScreen.unlockFlags = null;
      MapScreen.stageIds = null;
      MapScreen.frameImage = null;
      MapScreen.leftArrowImage = null;

      MapScreen.rightArrowImage = null;
   }

   /**
    * world indexes mapIds, and the loaded table replaces currentCoords, which showBriefing reads in
    * pairs.
    */
   public static void loadStageTiles(int world) {
      MapScreen.currentCoords = Game.getInstance().loadIntArray(MapScreen.mapIds[world]);
   }

   /**
    * Points currentCoords at unlockFlags, so selectEntry takes this stage's label base from the
    * unlock pair at levelIndex*2. If the animation fails to load, the stack trace is printed and
    * cursor keeps its previous value; the timer then restarts and the stage script runs.
    */
   public static void enterStage(int levelIndex) {
      MapScreen.currentCoords = MapScreen.unlockFlags;
      int id = stageIds[levelIndex];
       try {
           FrameSet anim = FrameSetLoader.load(id, false);
           cursor = new Sprite((short) 120, (short) 150, anim);
       } catch (Exception ex) {ex.printStackTrace();}
      startTimer();
      selectEntry(levelIndex);
   }

   public static void clearInput() {
      MapScreen.active = false;
      GameScene.fadeIn = false;
      GameScene.fadeOut = false;
      GameScene.fadeTimer = 0;
   }

   /**
    * Marks the menu active so loadLabel uses scrollTargetHold; stage value 5 selects select script
    * 0 with base 141, and 9 selects script 1 with base 191, and the script starts at once.
    */
   public static void showLevelSelect() {
      MapScreen.active = true;
      loadImages();
      setListBounds(panelX + margin,
         panelY + panelHeight / 2,
         panelWidth - margin * 2,
         panelHeight / 2);
      GameScene.fadeIn = false;
      GameScene.fadeOut = false;
      GameScene.fadeTimer = 0;
      int idx = -1;
      if (GameData.getStagePlusOne() == 5) {
         setTarget(141, 144, true);
         idx = 0;
      } else if (GameData.getStagePlusOne() == 9) {
         setTarget(191, 195, true);
         idx = 1;
      }
      setCommands(selectOps[idx], selectArgs[idx]);
      MapScreen.visible = true;
      MapScreen.stepIndex = -1;
      runCommands();
   }

   public static void releaseCursor() {
      if (cursor != null) {
         FrameSet animation = cursor.getAnimation();
         Loader.release(animation);
         cursor = null;
      }
   }

   // === Unlock flag lookup ===
   public static boolean isUnlocked(int stageIndex) {
      if (unlockFlags == null) return false;
      // Values come in pairs: stage 3 needs at least 7 values and reads index 6, where -1 means
      // locked.
      if (unlockFlags.length < stageIndex * 2 + 1) {
         return false;
      } else {
         return unlockFlags[stageIndex * 2] != -1;
      }
   }

   // Only the first value is used; the second is ignored
   private static void setTarget(int first, int last, boolean hold) {
      // hold writes the base used while the menu is active (level select); otherwise it writes the
      // base for briefings and stages.
      if (hold) {
         scrollTargetHold = first;
      } else {
         scrollTarget = first;
      }
   }

   // === Panel geometry setup ===
   public static void setPanel(int x, int y, int w, int h) {
      MapScreen.panelX = x;
      MapScreen.panelY = y;
      MapScreen.panelWidth = w;
      MapScreen.panelHeight = h;
      // Margin is a 32nd of the width: 240 gives 7 after integer division.
      margin = MapScreen.panelWidth / 32;
   }

   /**
    * Only x and width are kept; y and h are ignored. rowHeight comes from the loaded font, so
    * fontId must be set first; with a 12-pixel font the list shows 36 pixels, three rows.
    */
   private static void setListBounds(int x, int y, int w, int h) {
      listX = x;
      listWidth = w;
      listHeight = h;
      rowHeight = Game.getInstance().getFontHeight(fontId);
      listHeight = rowHeight * 3;
   }

   /**
    * Ignored while a scroll is in progress. count is in rows: -2 moves the target two rows further
    * into the text, so with 12-pixel rows a target of 0 becomes -24 before clamping.
    */
   private static void fling(int count) {
      if (!scrolling) {
         scrolling = true;
         scrollVelocity += count * rowHeight;
         scrollVelocity = clampScroll(scrollVelocity);
         dragDistance = 0;
      }
   }

   private static void startTimer() {
      timer = TIMER_MAX;
      timerRunning = true;
   }

   /**
    * step is TIMER_MAX/300 in fixed point, scaled by dt. If a full timer would empty in one tick
    * it is refilled instead; otherwise it stops at 0 and clears timerRunning.
    */
   private static void tickTimer(int dt) {
      if (!timerRunning) return;
      int oldTimer = timer;
      int step = FixedMath.fixedDiv(FixedMath.toFixed(TIMER_MAX), FixedMath.toFixed(300));
      timer -= FixedMath.fixedMul(step, dt);
      if (oldTimer == TIMER_MAX && timer <= 0) {
         timer = TIMER_MAX;
      } else {
         if (timer <= 0) {
            timer = 0;
            timerRunning = false;
         }
      }
   }

   /**
    * dragDistance accumulates elapsed time, and GameMath.scaledValue turns it and the remaining
    * gap into this frame's delta; a zero delta snaps scrollOffset to the target and returns false,
    * which ends scrolling in the update loops.
    */
   private static boolean stepScroll(int dt) {
      dragDistance += dt;
      dt = GameMath.scaledValue(dt, 300, dragDistance, scrollVelocity - scrollOffset);
      if (dt == 0) {
         scrollOffset = scrollVelocity;
         return false;
      }
      applyScroll(dt);
      return true;
   }

   private static void applyScroll(int delta) {
      scrollOffset += delta;
      scrollOffset = clampScroll(scrollOffset);
   }

   /**
    * The range is listHeight - contentHeight up to 0: a 36-pixel list with 60 pixels of text
    * allows -24..0, and text that fits allows only 0.
    */
   private static int clampScroll(int value) {
      int lower = 0;
      if (contentHeight > listHeight)
         lower = listHeight - contentHeight;
      if (value < lower) value = lower;
      if (value > 0) value = 0;
      return value;
   }

   private static boolean isAtScrollEnd() {
      // rowHeight*3 equals listHeight after setListBounds, so this matches the lower clamp bound:
      // 60 pixels of text with 12-pixel rows ends at offset -24. Text that fits is always at its
      // end.
      if (contentHeight > listHeight && -scrollOffset != contentHeight - rowHeight * 3)
         return false;
      return true;
   }

   public static void showBriefing(int briefing) {
      if (briefing != -1) {
         // -1 means no briefing. Stops sound and refills the blink timer, then the pair at
         // briefing*2 supplies the label base.
         Game.getInstance().stopSound(-2);
         blinkTimer = TIMER_BLINK_INTERVAL;
         int i = briefing * 2;
         setTarget(currentCoords[i], currentCoords[i + 1], false);
         setCommands(briefingOps[briefing], briefingArgs[briefing]);
         MapScreen.visible = true;
         MapScreen.stepIndex = -1;
         runCommands();
      }
   }

   private static void selectEntry(int entry) {
      if (entry != -1) {
         int i = entry * 2;
         setTarget(currentCoords[i], currentCoords[i + 1], false);
         setCommands(stageOps[entry], stageArgs[entry]);
         MapScreen.visible = true;
         MapScreen.stepIndex = -1;
         runCommands();
      }
   }

   public static boolean isVisible() {
      return MapScreen.visible;
   }

   public static boolean isActive() {
      return MapScreen.active;
   }

   /**
    * While a transition runs, only the fades advance: when fade-in ends, fade-out starts, and when
    * fade-out ends, clearInput makes the menu inactive. Otherwise the panel animates and keys are
    * handled as in updateStage.
    */
   public static void updateMenu(int dt) {
      if (GameScene.transitioning) {
         if (GameScene.fadeIn) {
            boolean alive = GameScene.tickFade(dt, true);
            if (!alive)
               GameScene.startFadeOut();
         } else if (GameScene.fadeOut) {
            boolean alive = GameScene.tickFade(dt, false);
            if (!alive) {
               GameScene.transitioning = false;
               MapScreen.clearInput();
            }
         }
      } else {
         blinkTimer -= dt;
         if (blinkTimer < 0) {
            blinkTimer = TIMER_BLINK_INTERVAL;
            blinkOn = !blinkOn;
         }
         runCommands();
         if (scrolling) {
            scrolling = stepScroll(dt);
         }
         if (timerRunning) {
            tickTimer(dt);
         }
         if (cursor != null) {
            cursor.advance(dt);
         }
         // Pressing this key at the end of the text resumes the command script; holding it does
         // not, so each label is read. Otherwise it scrolls down two rows.
         if (Game.isKeyDown(1048576)) {
            if (isAtScrollEnd()) {
               if (Game.isKeyPressed(1048576)) {
                  handleDirection(0);
                  scrollVelocity = 0;
               }
            } else {
               handleDirection(1);
            }
         } else if (Game.isKeyPressed(262144)) {
            handleDirection(2);
         } else if (Game.isKeyPressed(524288)) {
            handleDirection(1);
         }
      }
   }

   public static void updateStage(int dt) {
      // Runs before the visible branch so a finished script hides the panel and frees the cursor
      // animation; the && keeps commandOps from being read while the panel is hidden.
      if (MapScreen.visible && isCommandsDone()) {
         MapScreen.visible = false;
         MapScreen.releaseCursor();
      }
      if (MapScreen.visible) {
         state = GameScene.getDifficulty();
         blinkTimer -= dt;
         if (blinkTimer < 0) {
            blinkTimer = TIMER_BLINK_INTERVAL;
            blinkOn = !blinkOn;
         }
         runCommands();
         if (scrolling) {
            scrolling = stepScroll(dt);
         }
         if (timerRunning) {
            tickTimer(dt);
         }
         if (cursor != null) {
            cursor.advance(dt);
         }
         if (Game.isKeyDown(1048576)) {
            if (isAtScrollEnd()) {
               if (Game.isKeyPressed(1048576)) {
                  handleDirection(0);
                  scrollVelocity = 0;
               }
            } else {
               handleDirection(1);
            }
         } else if (Game.isKeyPressed(262144)) {
            handleDirection(2);
         } else if (Game.isKeyPressed(524288)) {
            handleDirection(1);
         }
         // A difficulty value of 9 switches the scene to state 1 and opens the pause menu.
         if (MapScreen.state == 9) {
            GameScene.setState(1);
            StateUpdater.openPauseMenu();
         }
      }
   }

   /**
    * Installs a script and arms it; nothing runs until runCommands is called.
    */
   private static void setCommands(byte[] ops, byte[] args) {
      MapScreen.commandOps = ops;
      MapScreen.commandArgs = args;
      commandIndex = 0;
      commandsPending = true;
   }

   public static void setBriefingScripts(byte[][] ops, byte[][] args) {
      MapScreen.briefingOps = ops;
      MapScreen.briefingArgs = args;
   }

   public static void setStageScripts(byte[][] ops, byte[][] args) {
      MapScreen.stageOps = ops;
      MapScreen.stageArgs = args;
   }

   public static void setSelectScripts(byte[][] ops, byte[][] args) {
      MapScreen.selectOps = ops;
      MapScreen.selectArgs = args;
   }

   /**
    * Runs ops in order until the end or until one returns true; commandIndex still moves past the
    * pausing op, so the confirm key resumes at the next op.
    */
   private static void runCommands() {
      while (commandsPending && !isCommandsDone()) {
         commandsPending = !executeCommand(commandOps[commandIndex], commandArgs[commandIndex]);
         ++commandIndex;
      }
   }

   /**
    * Op 0 sets the title from text 57+arg and restarts the timer; 1 loads label arg and pauses; 2
    * fades in only when active; 3 sets the title from the low three bits, loads the next label and
    * pauses; 4 drives the cursor frame. Other ops do nothing. Returning true pauses the script.
    */
   private static boolean executeCommand(byte op, byte arg) {
      boolean done = false;
      TextRenderer tr = Game.getInstance();
      switch (op) {
         case 0 -> {
            title = tr.getText(57 + arg);
            MapScreen.startTimer();
         }
         case 1 -> {
            setListBounds(panelX + margin, panelY + panelHeight / 2, panelWidth - margin * 2, panelHeight / 2);
            loadLabel(arg);
            done = true;
         }
         case 2 -> {
            if (MapScreen.active) {
               GameScene.startFadeIn();
            }
         }
         case 3 -> {
            setListBounds(panelX + margin, panelY + panelHeight / 2, panelWidth - margin * 2, panelHeight / 2);
            title = tr.getText(57 + extractBits(arg, (byte) 7, (byte) 0));
            nextStep();
            done = true;
         }
         case 4 -> {
            if (cursor != null) {
               // The low three bits pick the frame, and bits 3 and 4 both clear set loopIndex to
               // -1: arg 5 goes to frame 5 with loopIndex -1, while arg 11 goes to frame 3 and
               // keeps the loop.
               cursor.renderer.goToFrame(extractBits(arg, (byte) 7, (byte) 0));
               int bit = extractBits(arg, (byte) 24, (byte) 3);
               if (bit == 0) {
                  cursor.renderer.loopIndex = -1;
               }
            }
         }
         default -> {
         }
      }
      return done;
   }

   /** Extracts bits from a byte: (value & mask) >> shift */
   private static int extractBits(byte value, byte mask, byte shift) {
      return (value & mask) >> shift;
   }

   /**
    * The text id is the base plus index, using scrollTargetHold while active; base 141 with index
    * 2 reads text 143. The text is wrapped to listWidth minus 5, and each new label restarts at
    * the top.
    */
   private static void loadLabel(short index) {
      TextRenderer tr = Game.getInstance();
      int offset = MapScreen.scrollTarget;
      if (MapScreen.active) {
         offset = MapScreen.scrollTargetHold;
      }
      labels = tr.wrapBytes(
         TextRenderer.getTextBytes(offset + index),
         fontId, listWidth - 5);
      contentHeight = labels.length * rowHeight;
      scrollOffset = 0;
   }

   /**
    * Pre-increments, so after the reset to -1 the first call loads label 0.
    */
   private static void nextStep() {
      loadLabel(++stepIndex);
   }

   /**
    * 0 resumes the script, 1 scrolls two rows further into the text, 2 scrolls two rows back
    * toward the top.
    */
   private static void handleDirection(int direction) {
      switch (direction) {
         case 0 -> commandsPending = true;
         case 1 -> fling(-2);
         case 2 -> fling(2);
         default -> {
         }
      }
   }

   /**
    * True once commandIndex passes the last op, so an empty script counts as done at once.
    */
   private static boolean isCommandsDone() {
      return commandIndex > commandOps.length - 1;
   }

   // === Rendering ===

   public static void render(Graphics g) {
      Game.saveClip(g);
      drawMenu(g);
     Game.restoreClip(g);
   }

   /**
    * Draws nothing while hidden; the cursor is drawn after the caller's clip is restored, so the
    * list clip does not cut it.
    */
   public static void renderOverlay(Graphics g) {
      if (!MapScreen.visible) return;
      Game.saveClip(g);
      drawMenu(g);
      Game.restoreClip(g);
      if (cursor != null) cursor.draw(g);

   }

   /**
    * Lays out a 240x300 area: a top frame, then a black list area of listHeight below it. Text is
    * drawn at listY+scrollOffset and clipped to that area, so scrolled lines are hidden; a frame
    * and the blinking prompt text 7, eight pixels lower, follow.
    */
   private static void drawMenu(Graphics g) {
      arrowYTop = GameMath.toScreenY(50);
      arrowYBottom = GameMath.toScreenY(10);
      g.setColor(0);
      g.setClip(0, 0, 240, 300);
      Game r = Game.getInstance();
      TextRenderer.setFont(g, fontId);
      // Frame at top of viewport
      g.drawImage(frameImage, 0, 0, Graphics.LEFT|Graphics.TOP);
      // List area fill
      int listY = frameImage.getHeight();
      g.setClip(0, listY, 240, listHeight);
      g.fillRect(0, listY, 240, listHeight);
      // Content labels with scroll offset
      r.drawLines(
            g, labels, listX,
         listY + scrollOffset,
         Graphics.LEFT|Graphics.TOP,
         rowHeight);
      g.setClip(0, 0, 240, 300);
      // Frame at bottom of list
      int bottomFrameY = listY + listHeight;
      g.drawImage(frameImage, 0, bottomFrameY, Graphics.LEFT|Graphics.TOP);
      // Blinking prompt
      int promptY = bottomFrameY + 8;
      if (blinkOn) Game.getInstance().drawString(g,
            Game.getInstance().getText(7),
            120, promptY, Graphics.HCENTER|Graphics.TOP, 0xFFFFFFFF);
      g.setClip(0, 0, 240, 300);
      // Second frame at bottom screen
      g.drawImage(frameImage, 0, 300, Graphics.LEFT | Graphics.BOTTOM);
        // Scroll arrows
        if (!isAtScrollEnd())
            g.drawImage(leftArrowImage, ARROW_X, arrowYTop, Graphics.TOP | Graphics.HCENTER);
        // Shown once the text is scrolled away from its top; the arrow above shows while more text
        // lies below.
        if (scrollOffset < 0)
            g.drawImage(rightArrowImage, ARROW_X, arrowYBottom, Graphics.TOP | Graphics.HCENTER);
        // Bottom bar: frame + title text centered on frame
      g.drawImage(frameImage, 0, 300, Graphics.LEFT|Graphics.BOTTOM);
      // The title bar sits one row above the bottom frame: a 20-pixel frame with 12-pixel rows
      // starts it at 268.
      int barY = 300 - frameImage.getHeight() - rowHeight;
      g.fillRect(0, barY, 240, rowHeight);
      g.drawImage(frameImage, 0, barY, Graphics.LEFT|Graphics.BOTTOM);
      r.drawString(g, title, 120, barY, Graphics.HCENTER | Graphics.TOP, 0xFFFFFFFF);
        // Overlay image in the bottom-right corner
        if (GameScene.getState() == 0 && GameData.counter == 0) {
            // Drawn only when the scene state and GameData.counter are both 0, ten scaled units in
            // from the right edge.
            r.drawAnchored(g, GameScene.bottomRightImage, 0, 0, 240 - GameMath.toScreenX(10), 300, Graphics.BOTTOM | Graphics.RIGHT);
        }
   }

}
