/**
 * Eased vertical scroll of a text page. A buffer holds { offset, target, range, step, active };
 * the offset moves towards the target each tick and stays in 0..range.
 */
public final class ListScroller {

    public static final int[] create() {
        return new int[5];
    }

    // a new page starts at the top; a page shorter than its window has a negative range
    public static final void setRange(int range, int[] b) {
        b[2] = range;
        b[0] = b[1] = 0;
    }

    public static final void setStep(int step, int[] b) {
        b[3] = step;
    }

    public static final int getLength(int[] b) {
        return b[0];
    }

    public static final void activate(int[] b) {
        // b[4] stays 0 from create until this call, so tick leaves the offset alone before it.
        b[0] = b[1] = 0;
        b[4] = 1;
    }

    public static final void scrollUp(int[] b) {
        // Only the target moves here; tick moves the offset towards it.
        b[1] = clamp(b[1] - b[3], b);
    }

    public static final void scrollDown(int[] b) {
        b[1] = clamp(b[1] + b[3], b);
    }

    public static final boolean atTop(int[] b) {
        return b[0] <= 0;
    }

    public static final boolean atBottom(int[] b) {
        // With a negative range the offset stays 0, so atTop and atBottom are both true.
        return b[0] >= b[2];
    }

    /**
     * Covers a third of the remaining distance per 50 ms, at least one pixel, with the easing of
     * MapScreen's stepScroll.
     */
    public static final void tick(int elapsed, int[] b) {
        if (b[4] != 0) {
            b[0] += GameMath.scaledValue(elapsed, 150, 0, b[1] - b[0]);
        }
    }

    private static int clamp(int v, int[] b) {
        // The upper bound is applied first, so a negative range gives 0.
        if (v > b[2]) {
            v = b[2];
        }
        return v < 0 ? 0 : v;
    }
}
