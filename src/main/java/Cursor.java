/**
 * Static accessors for the menu cursor kept in the scene returned by HudText.getScene(). Its
 * entries array holds the entry count at index 0 and the menu state at index 2. Each entry's
 * action sits three slots after the index that findEntryForSelected or findSoftKey returns.
 * Methods that change the table or the position end by blanking soft-key labels on InputCanvas.
 * prev and next also reset marquee and scroll state before stepping.
 */
public class Cursor extends GameMath {

    public static void clearPending() {
        clearSoftLabels();
    }

    /**
     * The menu state is a single-bit value such as 1, 4 or 2048, which StateUpdater switches on.
     */
    public static final int getState() {
        return HudText.getScene().entries[2];
    }

    public static final boolean isAtStart() {
        return getPosition() == 0;
    }

    public static void selectTable(int table) {
        HudText.getScene().select(table, 768, true);
        clearSoftLabels();
    }

    public static final void restoreTable() {
        HudText.getScene().restoreSelection();
        clearSoftLabels();
    }

    public static final int getMaxIndex() {
        // Counts the entries after the first, less one for each soft-key entry. With entries[0] of
        // 6 and both soft keys present, 6 - 1 - 2 gives a max index of 3.
        int count = HudText.getScene().entries[0] - 1;
        if (hasLeft()) {
            --count;
        }

        if (hasRight()) {
            --count;
        }

        return count;
    }

    public static final int getPosition() {
        return HudText.getScene().position;
    }

    /**
     * Wraps around: below 1 jumps to the max index and above it jumps to 1.
     */
    public static final void setPosition(int position) {
        HudText.getScene().position = position;
        if (getPosition() < 1) {
            HudText.getScene().position = getMaxIndex();
        } else if (getPosition() > getMaxIndex()) {
            HudText.getScene().position = 1;
        }
        clearSoftLabels();
    }

    /**
     * Marquee and scroll state go back to zero before the step, as in next, so no offset carries
     * over to the newly selected entry.
     */
    public static final void prev() {
        MenuState.marqueeX = 0;
        WaveScheduler.rising = true;
        LayoutConstants.overflowing = false;
        LayoutConstants.scrollOffset = 0;
        setPosition(getPosition() - 1);
    }

    public static final void next() {
        MenuState.marqueeX = 0;
        WaveScheduler.rising = true;
        LayoutConstants.overflowing = false;
        LayoutConstants.scrollOffset = 0;
        setPosition(getPosition() + 1);
    }

    public static final int getCurrent() {
        // The selected position is mapped to its entry index, and the value read there is the
        // entry itself; getCurrentAction reads three slots further on.
        int index = HudText.getScene().findEntryForSelected(HudText.getScene().position);
        return HudText.getScene().entries[index];
    }

    public static final int getCurrentAction() {
        int index = HudText.getScene().findEntryForSelected(HudText.getScene().position);
        return HudText.getScene().entries[index + 3];
    }

    public static final boolean hasLeft() {
        return HudText.getScene().findSoftKey(false) != -1;
    }

    public static final boolean hasRight() {
        return HudText.getScene().findSoftKey(true) != -1;
    }

    /**
     * Reads entries[2] when no left entry exists, because findSoftKey then returns -1.
     */
    public static final int getLeftAction() {
        int index = HudText.getScene().findSoftKey(false);
        return HudText.getScene().entries[index + 3];
    }

    public static final int getRightAction() {
        int index = HudText.getScene().findSoftKey(true);
        return HudText.getScene().entries[index + 3];
    }

    /**
     * Only a side that has a soft-key entry in the current table is blanked; a side without one
     * keeps its label.
     */
    private static final void clearSoftLabels() {
        clearLabel(false);
        clearLabel(true);
    }

    private static final void clearLabel(boolean right) {
        if (HudText.getScene().findSoftKey(right) != -1) {
            if (right) {
                InputCanvas.rightSoftLabel = "";
            } else {
                InputCanvas.leftSoftLabel = "";
            }
        }
    }

}
