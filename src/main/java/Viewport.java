/**
 * Static camera over the map, kept in fixed-point map units. setup must run first to size the view
 * and the map and reset the camera. lockOnUnit picks the unit to follow; each update steps the
 * camera toward a target that centers that unit, then clamps it inside the map. Reaching the
 * target or being stopped at a map edge marks the view settled and calls the SceneManager
 * listener's onViewSettled.
 */
public final class Viewport {

	/**
	 * Half a fixed-point unit, the most the camera moves per axis per update.
	 */
	private static final int scrollSpeed = FixedMath.toFixed(1) >> 1;
	private static Unit unit;

	private static int camX, camY;
	private static int camW, camH;
	private static int mapPixelW, mapPixelH;
	private static int mapW, mapH;
	
	private static int viewCols;
	private static int viewWidthTiles;

	private static int viewRows;
	private static int viewHeightTiles;

	private static int offsetX = 0, offsetY = 0;

	private static boolean settled = false;
	private static SceneManager listener;

	public static void setup( int mapWidth, int mapHeight ) {

		camX = 0;
		camY = 0;

		viewCols = 10;
		viewCols += 0;

		// The 240-pixel view width at 24 pixels per unit, i.e. 10 units in fixed point.
		viewWidthTiles = FixedMath.toFixed(240) / 24;

		viewRows = 12;
		viewRows += 1;

		// 300 / 24 gives 12.5 units here, while camH uses 13 rows.
		viewHeightTiles = FixedMath.toFixed(300) / 24;

		camW = FixedMath.toFixed(viewCols);
		camH = FixedMath.toFixed(viewRows);
		mapW = mapWidth;
		mapH = mapHeight;
		mapPixelW = FixedMath.toFixed(mapW);
		mapPixelH = FixedMath.toFixed(mapH);

		Viewport.unit = null;
	}

	public static void clearUnit() {
		Viewport.unit = null;
	}

	public static void setListener( SceneManager listener) {
		Viewport.listener = listener;
	}

	private static void notifyListener() {
		if (listener != null)
			listener.onViewSettled();
	}

	public static void setOffsetX(int m_offsetX) {
		offsetX = m_offsetX;
	}

	public static void setOffsetY(int m_offsetY) {
		offsetY = m_offsetY;
	}

	private static int targetX() {
		// Centers the unit in the view: half the spare width left of the unit position, plus the
		// manual offset.
		return (unit.getWorldX() - ((viewWidthTiles - unit.sizeX) >> 1))
				+ offsetX;
	}

	private static int targetY() {
		return (unit.getWorldY() - ((viewHeightTiles - unit.sizeY) >> 1))
				+ offsetY;
	}

	public static void lockOnUnit(Unit m_unit, boolean immediate) {
		Console.getInstance().logWithMask(
				"ViewPort.lockOnScene(Scene.id==" + m_unit.rank + ", "
						+ immediate + ")", 512);

		unit = m_unit;

		// Clearing settled lets the next arrival notify again.
		settled = false;

		// The target is computed after unit is set because targetX and targetY read it.
		final int x = targetX(), y = targetY();

		// Otherwise update glides the camera there.
		if (immediate) {
			camX = x;
			camY = y;
		}
	}

	public static void update() {
		if (unit != null) { // IMPORTANT (NULL VALUE DANGER)

			final int x = targetX(), y = targetY();

			// Notifies once per lock; after that, movement stops until the next lockOnUnit.
			if (camX == x && camY == y && !settled) {
				settled = true;
				notifyListener();
			}
			if (!settled) {

				// X
				if (Math.abs(camX - x) <= scrollSpeed) {
					camX = x;
				} else {
					camX += (camX < x) ? scrollSpeed : -scrollSpeed;
				}
				// Y
				if (Math.abs(camY - y) <= scrollSpeed) {
					camY = y;
				} else {
					camY += (camY < y) ? scrollSpeed : -scrollSpeed;
				}
			}
		}
		// Runs even with no unit, so manual setCameraX or setCameraY values are also kept inside
		// the map.
		clampToMap();
	}

	private static void clampToMap() {
		//
		// X
		//
		if (camX < 0) {
			camX = 0;
			settled = true;
			notifyListener();
		} else if (camX + camW > mapPixelW) {
			camX = mapPixelW - camW;
			settled = true;
			notifyListener();
		}

		//
		// Y
		//
		if (camY < 0) {
			camY = 0;
			settled = true;
			notifyListener();
			return;
		} else if (camY + camH > mapPixelH) {
			camY = mapPixelH - camH;
			settled = true;
			notifyListener();
		}

	}

	public static int getTileX() {
		// Integer division truncates to whole units.
		return camX / GameMath.fixedOne;
	}

	public static int getCameraX() {
		return camX;
	}

	public static void setCameraX(int val) {
		camX = val;
	}

	public static int getTileY() {
		return camY / GameMath.fixedOne;
	}

	public static int getCameraY() {
		return camY;
	}

	public static void setCameraY(int val) {
		camY = val;
	}

	public static int getViewCols() {
		return viewCols;
	}

	public static int getViewRows() {
		return viewRows;
	}

	public static boolean isRectOnScreen(int x, int y, int w, int h) {
		// Tests against the 240 by 300 screen in pixels, unlike isRectInView, which needs full
		// containment in the camera rectangle in fixed-point units.
		return (GameMath.overlaps(x, y, w, h, 0, 0, 240,
				300));
	}

	public static boolean isRectInView(int x, int y, int w, int h) {
		return (x >= camX && y >= camY && x + w <= camX + camW && y + h <= camY
				+ camH);
	}

	public static int getCameraPixelX() {
		// Converts fixed-point units to pixels at 24 per unit.
		return camX * 24 / GameMath.fixedOne;
	}

	public static int getCameraPixelY() {
		return camY * 24 / GameMath.fixedOne;
	}

}
