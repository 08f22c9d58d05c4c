import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class SheetRenderer extends SpriteBank
{
	/**
	 * Built on first use, then shared by all instances.
	 */
	public static short flipMap[];

	public final void decodeFrame(int imageIndex, byte image[], byte palette[], int gridWidth, int gridHeight, boolean multigrid)
	{

		if (multigrid)
		{
			int gridCount = getFrameMetric(imageIndex, 0, 0, 2) * getFrameMetric(imageIndex, 0, 0, 3);
			frames[imageIndex] = new Image[gridCount];

			for (int grid = 0; grid < gridCount; grid++)
			{
				int gridW = getFrameMetric(imageIndex, grid, 0, 6);
				int gridH = getFrameMetric(imageIndex, grid, 0, 7);

				// Grid cells with zero width stay null in frames.
				if (gridW == 0)
				{
					continue;
				}

				int gridX = getFrameMetric(imageIndex, grid, 0, 8);
				int gridY = getFrameMetric(imageIndex, grid, 0, 9);
				byte gridData[] = new byte[gridW * gridH];

				for (int y = 0; y < gridH; y++)
				{
					// Copies one row of the grid cell per pass from the full sheet, whose rows are
					// gridWidth bytes long.
					System.arraycopy(image, (gridY + y) * gridWidth + gridX, gridData, y * gridW, gridW);
				}
				frames[imageIndex][grid] = this.toImage(gridW, gridH, 8, palette, gridData, false);
			}
		}
		else
		{
			frames[imageIndex] = new Image[1];
			frames[imageIndex][0] = this.toImage(gridWidth, gridHeight, 8, palette, image, false);
		}
	}

	public final void drawFrame(Graphics g, int frame, int index, int flip, int x, int y)
	{
		if (flipMap == null)
		{
			flipMap = new short[]
			{
				0, // 0
						5, // 1
						3, // 2
						6, // 3
						2, // 4
						4, // 5
						1, // 6
						7 //7
			};
		}
		// Maps this game's flip codes to the transform constants that drawRegion expects.
		flip = flipMap[flip];

		// Without per-cell images, the cell's region is cut from the single sheet image; otherwise
		// each cell has its own image drawn whole.
		if (!sharedFlags[frame])
		{
			g.drawRegion(frames[frame][0], getFrameMetric(frame, index, 0, 8), getFrameMetric(frame, index, 0, 9), getFrameMetric(frame, index, 0, 6), getFrameMetric(frame, index, 0, 7), flip, x, y, 20);
			return;
		}
		else
		{
			g.drawRegion(frames[frame][index], 0, 0, getFrameMetric(frame, index, 0, 6), getFrameMetric(frame, index, 0, 7), flip, x, y, 20);
		}
	}

}
