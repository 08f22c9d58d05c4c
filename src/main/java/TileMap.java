/*
 * Draws a scrolling layer of 24-pixel tiles from a byte grid, cutting each tile out of a shared
 * sheet image. loadFrameSet reads a list of image ids through an index table that is loaded once
 * and cached, and buildImages turns those ids into images. selectFrame gives a map its sheet and
 * the tile count per sheet row, so it must run before draw. draw turns the camera position into a
 * starting tile and a pixel offset, optionally advanced by Ticker for wrapping. paintTiles clamps
 * that range to the stage size and draws each tile through a 24x24 clip. The view and frame fields
 * are static and shared by every map.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap extends Drawable {

	private int tileSize;
	private Image tileImage;
	private byte[] tileData;
	public boolean wrapEnabled;
	private static int startCol;
	private static int startRow;
	private static int viewX;
	private static int viewY;
	private static int[] frameIds;
	private static int[] indexTable;
	private static Image[] frames;

	public TileMap( final int size, final int rows ) {
		tileData = null;
		// Every tile starts as 0, which drawTile treats as empty.
		tileData = new byte[size];
	}

	public final void setTile( final int index, final byte value ) {
		tileData[index] = value;
	}

	private void drawTile( final Graphics g, int destX, int destY, int code ) {
		// The mask turns the signed byte into 0..255. Code 0 means no tile, so codes 1..255 map to
		// sheet tiles 0..254.
		if ( ( code &= 0xff ) == 0) {
			return;
		}
		--code;
		// Sheet tiles are numbered row-major with tileSize per row. Example: tileSize 5 and code 8
		// give tile 7, so col 48 and row 24. The sheet is then drawn at dest - (48, 24), and the
		// clip shows only that tile.
		final int col = code % tileSize * 24;
		final int row = code / tileSize * 24;
		try {
			final int srcX = destX - col;
			final int srcY = destY - row;
			g.setClip( destX, destY, 24, 24 );
			g.drawImage( tileImage, srcX, srcY, 0 );
			return;
		}
		catch ( final Throwable throwable ) {
			return;
		}
	}

	public static void setViewport( final int vx, final int vy ) {
		resetViewport();
		viewX = vx;
		viewY = vy;
		// startCol and startRow are tile indexes, for example vx 100 gives column 4.
		startCol = viewX / 24;
		startRow = viewY / 24;
	}

	private static void resetViewport() {
		startCol = startRow = viewX = viewY = 0;
	}

	public final void draw( final Graphics g ) {
		int mapX = Viewport.getTileX() - 1;
		// Drawing starts one tile left of the camera's tile, minus its pixel remainder. Example:
		// camera x 50 gives destX -24 - 2 = -26.
		int destX = -24 - Viewport.getCameraPixelX() % 24;
		if ( wrapEnabled ) {
			final int tickPosition;
			// In wrap mode, whole ticker tiles advance the column modulo Ticker.getFrameLength(),
			// and the leftover pixels shift the row left. Example: position 53 gives q 2 and r 5.
			final int q = ( tickPosition = Ticker.getPosition() ) / 24;
			final int r = tickPosition % 24;
			mapX = ( mapX + q ) % Ticker.getFrameLength();
			destX -= r;
		}
		final int mapY = Viewport.getTileY() - 1;
		final int destY = -24 - Viewport.getCameraPixelY() % 24;

		paintArea( g, mapX, mapY, destX, destY );
	}

	private void paintArea( final Graphics g, final int mapX, final int mapY, final int xOffset, final int yOffset ) {
		// Adding 24 and 1 undoes draw's one-tile step back. The last two arguments are inclusive
		// end column and end row indexes rather than sizes.
		paintTiles( g, 24 + xOffset, 24 + yOffset, mapX + 1, mapY + 1, mapX + startCol, mapY + startRow - 1, tileData );
	}

	private void paintTiles( final Graphics g, int destX, int destY, int mapX, int mapY, int width, int height, final byte[] tiles ) {
		final int mapWidth = GameScene.getStageScene().width;
		final int mapHeight = GameScene.getStageScene().height;
		// A start before the map edge moves the drawing origin past the skipped tiles.
		if ( mapX < 0 ) {
			destX += -mapX * 24;
			mapX = 0;
		}
		if ( mapY < 0 ) {
			destY += -mapY * 24;
			mapY = 0;
		}
		// An end beyond the map is clamped to the last column or row.
		if ( width >= mapWidth ) {
			destX += ( width - mapWidth + 1 ) * 24;
			width = mapWidth - 1;
		}
		if ( height >= mapHeight ) {
			destY += ( height - mapHeight ) * 24;
			height = mapHeight - 1;
		}
		int drawX = destX;
		int drawY = destY;
		final int startIdx = mapY * mapWidth;
		final int endIdx = height * mapWidth;
		// loopIdx is the index of each row's first cell, stepping one map width per row.
		for ( int loopIdx = startIdx; loopIdx <= endIdx; loopIdx += mapWidth ) {
			for ( int tileX = mapX; tileX <= width; ++tileX ) {
				drawTile( g, drawX, drawY, tiles[loopIdx + tileX] );
				drawX += 24;
			}

			drawY += 24;
			drawX = destX;
		}

		// The clip reset covers a fixed 240x300 area.
		g.setClip( 0, 0, 240, 300 );
	}

	public static void loadFrameSet( final int index ) {
		Game.getInstance().reserve( 10 );
		// The index table is read once from resource 250 and cached, while frameIds is reloaded on
		// every call.
		if ( indexTable == null ) {
			indexTable = Game.getInstance().loadIntArray( 250 );
		}
		frameIds = Game.getInstance().loadIntArray( indexTable[index] );
		Assets.releaseGroup( 10 );
	}

	public static void buildImages() {
		// loadFrameSet must have run first, and frameIds must hold at least one id. The first id's
		// frame count sizes the reserve and release around loading.
		frames = new Image[frameIds.length];
		final int count = Assets.frameCountOf( frameIds[0] );
		Game.getInstance().reserve( count );
		for ( int i = 0; i < frames.length; ++i ) {
			frames[i] = Game.getInstance().getDefaultImage( frameIds[i] );
		}

		Assets.releaseGroup( count );
	}

	public final void selectFrame( final int index ) {
		tileImage = frames[index];
		// tileSize is the number of tiles per sheet row; for example, a 120 px wide image gives 5.
		tileSize = tileImage.getWidth() / 24;
	}

	static {
		startCol = startRow = viewX = viewY = 0;
		frameIds = null;
		indexTable = null;
		frames = null;
	}
}
