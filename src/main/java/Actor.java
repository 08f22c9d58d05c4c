import javax.microedition.lcdui.Graphics;

/**
 * An actor of a unit, running its script from the stage data (ops named in tools/mkstages.py),
 * or an overlay effect (group 100) that plays once and is then spent (state 27).
 */
public class Actor extends Sprite {

    private static byte[][] ops;
    private static short[][] args;

    public Unit owner;
    public int id;
    public byte payload;
    // busy: hit this frame (StageScene clears it); destroyed: run into by a scenery marker;
    // blocked: ducked, so shots do no harm and it sorts below the others in its cells.
    public boolean busy, destroyed, blocked;
    // Four entries in tile units, fixed point: x, y, width, height.
    public int[] hitBox = new int[4];
    public boolean priority;
    public int order;

    private int script;
    private int startX, startY;
    private int startTick;
    private int health, maxHealth;
    private int points;
    private int pc;
    private int wait;
    private int mode;
    /**
     * -1 means not waiting. While either field is 0 or above, advanceBy does not run the script.
     */
    private int awaitMode = -1;
    private int awaitId = -1;
    private boolean running;
    private boolean done;

    public Actor(int script, int kind, int x, int y, int health, int id, int startTick, int group) {
        super(x, y, (byte) kind, (byte) 0, 0, 0, (byte) group);
        this.script = script;
        this.startX = x;
        this.startY = y;
        this.maxHealth = health;
        this.id = id;
        // order starts as the id. Op 14 replaces it and sets priority.
        this.order = id;
        this.startTick = startTick;
        resetState();
    }

    /**
     * One op list and one arg list per script, indexed by the script number of an actor.
     */
    public static void setTables(byte[][] opTable, short[][] argTable) {
        ops = opTable;
        args = argTable;
    }

    public final void setStartTick(short tick) {
        startTick = tick;
        // A negative tick counts as no delay, so the script runs on the next advanceBy. This also
        // replaces any wait still pending.
        wait = tick < 0 ? 0 : tick;
    }

    /**
     * Back to how the stage placed it: full health, script from its start, start tick pending.
     */
    public final void resetState() {
        x = startX;
        y = startY;
        health = maxHealth;
        points = 0;
        pc = 0;
        wait = startTick < 0 ? 0 : startTick;
        mode = 0;
        awaitMode = -1;
        awaitId = -1;
        running = true;
        done = false;
        blocked = false;
        destroyed = false;
        priority = false;
        state = 29;
        if (renderer != null) {
            renderer.goToFrame(0);
            renderer.loopIndex = 0;
        }
    }

    /**
     * 4: the unit's fight starts; 5: the view settled; 6: every actor still fighting is down.
     */
    public final void setMode(int m) {
        mode = m;
        // Only a wait on this exact mode is released. A script waiting on a different mode stays
        // frozen.
        if (awaitMode == m) {
            awaitMode = -1;
        }
    }

    public final void onBroadcast(int key) {
        if (awaitId == key) {
            awaitId = -1;
        }
    }

    public final boolean isDone() {
        return done;
    }

    public final int getType() {
        return kind;
    }

    /**
     * Only actors with health count for clearing the unit.
     */
    public final boolean isActive() {
        return maxHealth > 0;
    }

    /**
     * True once the actor no longer stands in its board cells; NodeStack then drops it.
     */
    public final boolean isDead() {
        return state == 19 || destroyed;
    }

    // Lower on the map is nearer the player.
    public final int distance() {
        return y;
    }

    public final int getGroupId() {
        return owner.rank;
    }

    public final void stop() {
        running = false;
    }

    public final void setState(byte s) {
        state = s;
    }

    public final void setType(int k) {
        kind = (byte) k;
        // The new renderer starts the frame set over, so any cycle set earlier is lost.
        renderer = new FrameRenderer(Loader.loadFrameSet(frameIds[k]), this);
        state = 29;
    }

    public final void setX(int v) {
        x = v;
    }

    public final void setY(int v) {
        y = v;
    }

    // The cycle an effect plays.
    public final void setParam(int p) {
        renderer.goToFrame(p);
        renderer.loopIndex = -1;
    }

    /**
     * A shot of the given power at board cell. Returns true while the actor stays in its cells;
     * on false it has left them, as SceneManager.shootThrough relies on.
     */
    public final boolean hit(int power, int cell, boolean flag) {
        SceneManager world = GameScene.getWorld();
        // A blocked actor takes no damage, but one with no health left, such as one with maxHealth
        // 0, still goes down.
        if (!blocked) {
            health -= power;
        }
        if (health > 0) {
            // busy limits the hit effect to one spawn per frame.
            if (!busy) {
                busy = true;
                world.spawn(x, y, false, 0);
            }
            return true;
        }
        // The false return relies on this step coming first. The death effect, score and combo
        // follow, then the death cycle.
        world.leaveCells(this, true);
        world.spawn(x, y, true, 0);
        GameScene.addScore(points);
        GameScene.raiseCombo();
        die();
        return false;
    }

    private void die() {
        running = false;
        state = 19;
        renderer.goToFrame(4);
        renderer.loopIndex = -1;
    }

    /**
     * One step of the unit: the script runs, then the animation.
     */
    public final void advanceBy(int dt) {
        // The state check makes a destroyed actor start dying once, not on every frame.
        if (destroyed && state != 19) {
            die();
        }
        // While the script awaits a mode or a broadcast, its wait does not count down.
        if (running && awaitMode < 0 && awaitId < 0) {
            wait -= dt;
            // Several ops may run in one frame. A script loop must contain a wait, or a jump back
            // never leaves this loop.
            while (running && wait <= 0 && awaitMode < 0 && awaitId < 0) {
                step();
            }
        }
        advance(dt);
        int[] rect = renderer.getFrameRect();
        // 24 pixels make one tile unit, so a frame 48 pixels wide gives a width of toFixed(2).
        hitBox[0] = x + FixedMath.toFixed(rect[0]) / 24;
        hitBox[1] = y + FixedMath.toFixed(rect[1]) / 24;
        hitBox[2] = FixedMath.toFixed(rect[2]) / 24;
        hitBox[3] = FixedMath.toFixed(rect[3]) / 24;
    }

    private void step() {
        byte[] o = ops[script];
        // Running past the last op stops the script, as op 0 does.
        if (pc >= o.length) {
            running = false;
            return;
        }
        int op = o[pc];
        int a = args[script][pc];
        // pc moves on before the op runs, so op 9 can overwrite it with its target index.
        pc++;
        SceneManager world = GameScene.getWorld();
        switch (op) {
            case 0:
                running = false;
                break;
            case 1:
                // The arg is added, not set, so this frame's overshoot carries over: a wait of -3
                // plus 10 leaves 7.
                wait += a;
                break;
            case 2:
                renderer.goToFrame(a);
                renderer.loopIndex = 0;
                break;
            case 3:
                renderer.goToFrame(a);
                renderer.loopIndex = -1;
                break;
            case 4:
                // An actor already in the cell is not entered twice.
                if (!world.isInCell(a, this)) {
                    world.enterCell(this, a, true);
                }
                break;
            case 5:
                world.leaveCells(this, true);
                break;
            case 6:
                // Set before reporting: the last report turns the unit and sets the mode at once.
                awaitMode = a;
                // done stays true until resetState.
                done = true;
                owner.onActorDone();
                break;
            case 7:
                // If the mode has already been reached, the script passes straight through.
                if (mode != a) {
                    awaitMode = a;
                }
                break;
            case 8:
                GameScene.onPlayerShot();
                break;
            case 9:
                pc = a;
                break;
            case 10:
                blocked = a != 0;
                // resortCells follows every change that affects the actor's place in its cells.
                world.resortCells(this);
                break;
            case 11:
                points = a;
                break;
            case 12:
                owner.broadcast(this);
                break;
            case 13:
                awaitId = a;
                break;
            case 14:
                priority = true;
                order = a;
                world.resortCells(this);
                break;
        }
    }

    /**
     * An effect is spent when its animation ends, and so is a unit's actor of type 20.
     */
    public void onAnimationEnd() {
        // Fixed actors, such as Cover, are never spent.
        if (!fixed && (group == 100 || kind == 20)) {
            state = 27;
        }
    }

    public void draw(Graphics g) {
        // A spent actor is not drawn.
        if (state != 27) {
            super.draw(g);
        }
    }
}
