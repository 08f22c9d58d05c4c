import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * The load queue that the loading screens wait on, and the cache of frame sets. Each entry loads
 * (op 1) or unloads (op 2) a group: 1 fonts, 2 sounds, 3 menu, 4 game scene, 5 restore (nothing
 * to do), 6 level. tick runs one step of the current entry; a level load takes several.
 */
public final class Loader {

    /**
     * Room for 16 entries of three ints each: op, group, level.
     */
    private static int[] entries = new int[16 * 3];
    private static int count;
    private static int position;
    private static int total;
    private static int stepProgress;
    // Entries run per tick.
    private static int mode = 1;
    private static Hashtable frameSets = new Hashtable();

    public static void queue(int op, int group) {
        queue(op, group, 0);
    }

    public static void queue(int op, int group, int level) {
        // A finished batch is dropped when the next one starts.
        if (count > 0 && position >= count) {
            count = 0;
            position = 0;
            mode = 1;
        }
        entries[count * 3] = op;
        entries[count * 3 + 1] = group;
        entries[count * 3 + 2] = level;
        count++;
    }

    public static void reset() {
        count = 0;
        position = 0;
        total = 0;
        stepProgress = 0;
        mode = 1;
    }

    public static void setMode(int m) {
        mode = m;
    }

    public static void begin() {
        position = 0;
        stepProgress = 0;
        // Progress is measured against the entries queued so far; entries queued later count only
        // after commit.
        total = count;
    }

    // Takes in the entries queued since begin.
    public static void commit() {
        total = count;
    }

    public static boolean isReady() {
        return position >= count;
    }

    public static void tick() {
        // Up to mode entries finish per tick; one still under 100 ends the tick and runs again on
        // the next tick.
        for (int i = 0; i < mode && position < count; i++) {
            stepProgress = run(entries[position * 3], entries[position * 3 + 1], entries[position * 3 + 2]);
            if (stepProgress < 100) {
                return;
            }
            // Each entry starts with stepProgress 0, which the level load takes as its first step.
            stepProgress = 0;
            position++;
        }
    }

    public static int getProgress() {
        if (total == 0) {
            // An empty batch counts as complete.
            return 100;
        }
        // Example: total 4, position 2, stepProgress 50 gives (200 + 50) / 4 = 62.
        return (position * 100 + stepProgress) / total;
    }

    /**
     * Runs one step of an entry and gives its own progress, 100 when it is done.
     */
    private static int run(int op, int group, int level) {
        Game game = Game.getInstance();
        switch (group) {
            case 1:
                if (op == 1) {
                    TextRenderer.fonts[0] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                    TextRenderer.fonts[1] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
                    TextRenderer.fonts[2] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                    // The loading bar and the pause text stand on dark screens.
                    TextRenderer.colors[0] = 0xFFFFFF;
                    Game.fontMedium = 0;
                    Game.fontSoftKeys = 2;
                } else {
                    game.releaseFont(0);
                    game.releaseFont(1);
                    game.releaseFont(2);
                }
                break;
            case 2:
                if (op == 1) {
                    game.loadSound(270);
                    game.loadSound(271);
                } else {
                    game.unloadSound(270);
                    game.unloadSound(271);
                }
                break;
            case 3:
                if (op == 1) {
                    StateUpdater.update(0);
                }
                break;
            case 4:
                if (op == 1) {
                    GameScene.initScene();
                }
                break;
            case 6:
                if (op == 2) {
                    StageScene.clearStage();
                    break;
                }
                // The stage is parsed over several ticks; the first one opens it.
                if (stepProgress == 0) {
                    GameScene.setStageScene(new StageScene());
                    GameScene.getStageScene().loadStage(200 + level);
                }
                return GameScene.getStageScene().step();
        }
        // Groups with nothing to load, and unloading groups 3, 4 and 5, finish in one step.
        return 100;
    }

    public static FrameSet loadFrameSet(int id) {
        // Sets are cached by id, so repeated loads share one set until release or clear.
        FrameSet set = (FrameSet) frameSets.get(new Integer(id));
        if (set == null) {
            set = createFrameSet(id);
            frameSets.put(new Integer(id), set);
        }
        return set;
    }

    public static FrameSet createFrameSet(int id) {
        try {
            return FrameSetLoader.load(id, true);
        } catch (Exception e) {
            Console.getInstance().fatalError("frame set " + id + ": " + e);
            return null;
        }
    }

    public static void release(FrameSet set) {
        // Every id that maps to this set is removed, compared by identity.
        java.util.Enumeration keys = frameSets.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            if (frameSets.get(key) == set) {
                frameSets.remove(key);
            }
        }
    }

    // Drops every cached frame set.
    public static void clear() {
        frameSets.clear();
    }
}
