/**
 * The player's cover, drawn over the screen while the view is in cover. Action 43 raises it
 * (its cycle 3) and 44 lowers it (cycle 4); frameIndex picks the swipe axis, 0 vertical and 1
 * horizontal.
 */
public final class Cover extends Actor {

    public int frameIndex;

    public Cover(int script, int kind, int x, int y, int health, int id, int startTick, int group, boolean flip, int axis) {
        super(script, kind, x, y, health, id, startTick, group);
        fixed = true;
        setFixedX(x);
        setFixedY(y);
        tick = flip ? 1 : 0;
        frameIndex = axis;
    }

    public final void setAction(byte action) {
        sprite.goToFrame(action == 43 ? 3 : 4);
        sprite.loopIndex = -1;
    }
}
