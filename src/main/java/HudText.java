/*
 * Static helpers that forward HUD drawing and measuring to one shared Game, which setScene must
 * supply before the others are called. drawCachedText also keeps the last five strings fetched by
 * id in a small round-robin cache, so repeated draws of the same ids skip getText.
 */
import javax.microedition.lcdui.Graphics;

public final class HudText {

	private static Game scene;

	/**
	 * Parallel arrays; -1 marks an empty id slot.
	 */
	private static int[] cachedIds = { -1, -1, -1, -1, -1 };
	private static String[] cachedTexts = { null, null, null, null, null };
	/**
	 * nextSlot is the last slot written, so misses overwrite slots in turn; currentSlot is where
	 * the last lookup ended.
	 */
	private static int nextSlot = -1;
	private static int currentSlot = -1;

	public static final void setScene(Game scene) {
		HudText.scene = scene;
	}

	public static final Game getScene() {
		return scene;
	}

	public static final int getViewWidth() {
		return 240;
	}

	public static final int getViewHeight() {
		return 300;
	}

	public static final int getHalfWidth() {
		return 120;
	}

	public static final int loadFrame(int id) {
		return scene.loadFrameIndex(id, -1, 0, false);
	}

	public static final int getItemWidth(int frame) {
		return scene.getFrameMetric(frame, 0, 0, 0);
	}

	public static final int getItemHeight(int frame) {
		return scene.getFrameMetric(frame, 0, 0, 1);
	}

	public static final void drawItem(Graphics g, int frame, int x, int y) {
		drawItemAt(g, frame, x, y, 0);
	}

	public static final void drawItemAt(Graphics g, int frame, int x, int y, int offset) {
		scene.drawScaledAnchored(g, frame, 0, x, y, offset);
	}

	public static final int getFontHeight(int id) {
		return scene.getFontHeight(id);
	}

	public static final int measureString(int id, int font) {
		String str = scene.getText(id);
		return scene.getStringWidth(font, str);
	}

	public static final void drawCachedText(Graphics g, int id, int x, int y, int anchor) {
		// if there's a cache hit

		boolean hit = false;
		for (int i = 0; i < cachedIds.length; i++) {
			// The search starts just after the previous hit and wraps, visiting each slot once;
			// e.g. after a hit in slot 4 it checks 0, 1, 2, 3, then 4.
			currentSlot++;
			if (currentSlot >= cachedIds.length)
				currentSlot = 0;
			if (id == cachedIds[currentSlot]) {
				hit = true;
				break;
			}
		}

		// if there's a cache miss ...
		if (!hit) {

			// store the result
			nextSlot++;
			if (nextSlot >= cachedIds.length)
				nextSlot = 0;

			cachedIds[nextSlot] = id;

			cachedTexts[nextSlot] = getScene().getText(id);

			// Points the draw at the entry just stored.
			currentSlot = nextSlot;
		}

		// draw the cached string
		scene.drawString(g, cachedTexts[currentSlot], x, y, anchor, -1);
	}

}
