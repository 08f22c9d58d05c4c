/**
 * The player's cover, drawn over the screen while the view is in cover. Action 43 raises it
 * (its cycle 3) and 44 lowers it (cycle 4); axis picks the swipe axis, 0 vertical and 1
 * horizontal.
 */
public final class Cover extends Actor {

    public int axis;

    public Cover(int script, int kind, int x, int y, int health, int id, int startTick, int group, boolean flipped, int swipeAxis) {
        super(script, kind, x, y, health, id, startTick, group);
        // Being fixed, a cover is never marked spent by onAnimationEnd, so it stays drawn after
        // its cycle ends.
        fixed = true;
        setFixedX(x);
        setFixedY(y);
        flip = flipped ? 1 : 0;
        axis = swipeAxis;
    }

    public final void setAction(byte action) {
        // Any action other than 43 lowers the cover.
        renderer.goToFrame(action == 43 ? 3 : 4);
        renderer.loopIndex = -1;
    }
}
