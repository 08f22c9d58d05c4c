/*
 * Turns indexed sheet data into Images for a SpriteBank slot and draws its cells with a flip
 * transform. decodeFrame either keeps the sheet as one image or cuts out one image per grid cell.
 * drawFrame draws from whichever of these layouts cellImages marks for the slot.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class SheetRenderer extends SpriteBank
{
	public static short flipMap[];

	public final void decodeFrame(int slot, byte indices[], byte palette[], int width, int height, boolean perCell)
	{

		if (perCell)
		{
			int gridCount = getFrameMetric(slot, 0, 0, 2) * getFrameMetric(slot, 0, 0, 3);
			frames[slot] = new Image[gridCount];

			for (int grid = 0; grid < gridCount; grid++)
			{
				int gridW = getFrameMetric(slot, grid, 0, 6);
				int gridH = getFrameMetric(slot, grid, 0, 7);

				// Cells with zero width get no image and stay null in the slot's array.
				if (gridW == 0)
				{
					continue;
				}

				int gridX = getFrameMetric(slot, grid, 0, 8);
				int gridY = getFrameMetric(slot, grid, 0, 9);
				byte gridData[] = new byte[gridW * gridH];

				for (int y = 0; y < gridH; y++)
				{
					// Copies one row of the grid cell per pass from the full sheet, whose rows are
					// width bytes long.
					System.arraycopy(indices, (gridY + y) * width + gridX, gridData, y * gridW, gridW);
				}
				frames[slot][grid] = this.toImage(gridW, gridH, 8, palette, gridData, false);
			}
		}
		else
		{
			frames[slot] = new Image[1];
			frames[slot][0] = this.toImage(width, height, 8, palette, indices, false);
		}
	}

	public final void drawFrame(Graphics g, int slot, int cell, int flip, int x, int y)
	{
		// Built once and shared by all instances; it maps flip codes 0 to 7 onto the transform
		// that drawRegion takes.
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
		flip = flipMap[flip];

		// Without per-cell images, the cell is cut out of the single sheet image by its offset and
		// size.
		if (!cellImages[slot])
		{
			g.drawRegion(frames[slot][0], getFrameMetric(slot, cell, 0, 8), getFrameMetric(slot, cell, 0, 9), getFrameMetric(slot, cell, 0, 6), getFrameMetric(slot, cell, 0, 7), flip, x, y, 20);
			return;
		}
		else
		{
			g.drawRegion(frames[slot][cell], 0, 0, getFrameMetric(slot, cell, 0, 6), getFrameMetric(slot, cell, 0, 7), flip, x, y, 20);
		}
	}

}
