/*
 * Plays and draws one sprite's frame animation from a FrameSet of packed arrays. setFrame picks a
 * cycle, and seekFrame loads a cell's image index and delay; advance then steps through the cycle
 * over time. paint walks the current image's command list and draws each shape through the owning
 * Sprite's flip and screen position. The Sprite is told of every frame change and of the end of a
 * cycle that does not loop. getMarker and getFrameRect return arrays that are reused on each call.
 */
import javax.microedition.lcdui.Graphics;

public final class FrameRenderer
{
	public FrameSet data;
	private Sprite sprite;
	private int frame;
	public int frameIndex;
	public int frameCount;
	/**
	 * Frame to jump back to on reaching the end of the cycle; a negative value makes the cycle end
	 * instead of looping.
	 */
	public int loopIndex;
	private boolean forward;
	private int steps;
	/**
	 * Time left on the current frame, counted down by advance.
	 */
	private int delay;
	private int imageIndex;
	private int clipBuffer[] = new int[4];
	public int cellIndex;
	private int frameRect[] = new int[4];

	public FrameRenderer(FrameSet pix, Sprite sp)
	{
		data = pix;
		sprite = sp;
	}

	public final void goToFrame(int cycle)
	{
		setFrame(cycle, true);
	}

	public final void setFrame(int cycle, boolean direct)
	{
		frame = cycle;
		forward = direct;
		cycle <<= 1;
		// ranges holds an inclusive start and end cell for each cycle, so start 4 and end 7 give
		// four frames.
		frameCount = (data.ranges[cycle + 1] - data.ranges[cycle]) + 1;
		// A reversed cycle starts on its last frame.
		seekFrame(direct ? 0 : frameCount - 1);
	}

	private void seekFrame(int index)
	{
		frameIndex = index;
		// The frame index is relative to the cycle's start cell.
		int i = data.ranges[frame << 1] + index;
		cellIndex = i;
		// Cells hold four entries each: first the image index, then the delay, which is scaled by
		// 10 here.
		delay = data.cells[i * 4 + 1] * 10;
		imageIndex = data.cells[i * 4];

		notifyFrameChanged();
	}

	public final int countMarkers()
	{
		if (data == null)
		{
			return 0;
		}

		int i = 0;
		// imageCommands holds a start and end offset into commands for each image; each command is
		// four entries, and only the fourth is checked here.
		int j = data.imageCommands[imageIndex << 1];

		for (int k = data.imageCommands[(imageIndex << 1) + 1]; j < k;)
		{
			j += 3;

			if ((byte) data.commands[j++] == 15)
			{
				i++;
			}
		}

		return i;
	}

	public final int[] getMarker(int index)
	{
		int i = -1;
		int j = data.imageCommands[imageIndex << 1];

		for (int k = data.imageCommands[(imageIndex << 1) + 1]; j < k;)
		{
			short shape = data.commands[j++];
			int x = data.commands[j++];
			int y = data.commands[j++];

			byte type;

			if ((type = (byte) data.commands[j++]) == 15)
			{
				i++;

				if (i == index)
				{
					int id = shape << 1;
					clipBuffer[2] = data.markers[id];
					clipBuffer[3] = data.markers[id + 1];

					// Mirroring also subtracts the marker's size, so x 5 with width 10 becomes
					// -15, and the span 5..15 maps to -15..-5.
					if ((type = getFlip()) == 1)
					{
						x = -x - clipBuffer[2];
					}
					else if (type == 2)
					{
						y = -y - clipBuffer[3];
					}

					clipBuffer[0] = x;
					clipBuffer[1] = y;
					// clipBuffer is shared, so a later call overwrites this result.
					return clipBuffer;
				}
			}
		}

		// Reached when index is negative or not below countMarkers().
		return null;
	}

	public final void advance(int dt)
	{
		// The frame changes only once its delay has run out; seekFrame then reloads the delay, so
		// leftover negative time is dropped.
		if (delay > 0)
		{
			delay -= dt;
			return;
		}

		if (forward)
		{
			if (frameIndex >= frameCount - 1)
			{
				if (loopIndex >= 0)
				{
					// One below loopIndex, so that the seekFrame below lands on loopIndex.
					frameIndex = loopIndex - 1;
				}
				else
				{
					// The index stays on the last frame and the delay stays spent, so every later
					// call reports the end again.
					notifyFrameEnd();
					return;
				}
			}

			seekFrame(frameIndex + 1);
		}
		else
		{
			if (loopIndex < 0 && frameIndex == 0)
			{
				notifyFrameEnd();
				return;
			}

			if (loopIndex >= 0 && frameIndex == loopIndex)
			{
				// Set to frameCount so the decrement lands on the last frame: with five frames and
				// loopIndex 2, frame 2 goes to 4.
				frameIndex = frameCount;
			}

			seekFrame(--frameIndex);
		}

		// Counts only real frame steps, not calls spent waiting out a delay.
		steps++;
	}

	public final void paint(Graphics g)
	{
		if (data == null)
		{
			return;
		}

		int i = data.imageCommands[imageIndex << 1];
		int l = data.imageCommands[(imageIndex << 1) + 1];
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		byte type;
		// each command is four entries: shape index, x, y, type
		while (i < l)
		{
			int j = data.commands[i++];
			int x = data.commands[i++];
			int y = data.commands[i++];

			type = (byte) data.commands[i++];
			paintCommand(g, x, y, j, type);
			// Image commands narrow the clip, so it is restored before the next command.
			g.setClip(clipX, clipY, clipW, clipH);
		}
	}

	/**
	 * Reads the current cell's rect from cellRects, four entries per cell, into a shared array.
	 */
	public final int[] getFrameRect()
	{
		int x = data.cellRects[cellIndex * 4];
		int y = data.cellRects[cellIndex * 4 + 1];
		int w = data.cellRects[cellIndex * 4 + 2];
		int h = data.cellRects[cellIndex * 4 + 3];
		byte flip;

		// Mirrors the cell rect as the paint code does; both flips at once are not drawn, and
		// return the values left from the previous call.
		if ((flip = getFlip()) == 0)
		{
			frameRect[0] = x;
			frameRect[1] = y;
			frameRect[2] = w;
			frameRect[3] = h;
		}
		else if (flip == 1)
		{
			frameRect[0] = -x - w;
			frameRect[1] = y;
			frameRect[2] = w;
			frameRect[3] = h;
		}
		else if (flip == 2)
		{
			frameRect[0] = x;
			frameRect[1] = -y - h;
			frameRect[2] = w;
			frameRect[3] = h;
		}
		return frameRect;
	}

	private void paintCommand(Graphics g, int offX, int offY, int cindex, byte cmd)
	{
		// An even type draws an image: bits 3 to 7 pick the bank slot and bits 1 to 2 the flip, so
		// type 26 gives slot 3 and flip 1.
		if ((cmd & 1) == 0)
		{
			byte bankSlot = (byte) ((cmd & 0xf8) >> 3);
			byte flipBits = (byte) (cmd & 7);
			paintImage(g, offX, offY, bankSlot, cindex, (byte) (flipBits >> 1));
			return;
		}

		// Odd types pick a shape table, and the higher code of each pair fills; any other odd
		// type, such as the 15 that countMarkers counts, draws nothing.
		if (cmd != 1 && cmd != 3)
		{
			if (cmd == 5)
			{
				int at = cindex * 3;
				paintLine(g, offX, offY, data.lines[at], data.lines[at + 1], data.lines[at + 2]);
				return;
			}

			if (cmd == 7 || cmd == 9)
			{
				int at = cindex * 3;
				paintRect(g, offX, offY, data.rects[at], data.rects[at + 1], data.rects[at + 2], cmd == 9);
				return;
			}

			if (cmd == 11 || cmd == 13)
			{
				int at = cindex * 5;
				paintRoundRect(g, offX, offY, data.roundRects[at], data.roundRects[at + 1], data.roundRects[at + 2], data.roundRects[at + 3], data.roundRects[at + 4], cmd == 13);
			}
			return;
		}
		else
		{
			int at = cindex * 5;
			paintArc(g, offX, offY, data.arcs[at], data.arcs[at + 1], data.arcs[at + 2], data.arcs[at + 3], data.arcs[at + 4], cmd == 3);
			return;
		}
	}

	private void paintImage(Graphics g, int x, int y, byte bankSlot, int region, byte flip)
	{
		int clipX = data.imageRects[region * 4];
		int clipY = data.imageRects[region * 4 + 1];
		short clipW = data.imageRects[region * 4 + 2];
		short clipH = data.imageRects[region * 4 + 3];
		byte nf = 0;

		byte cf;

		// Equal flips cancel out, and a zero flip leaves the other one; two different non-zero
		// flips can't be combined.
		if (flip != (cf = getFlip()))
		{
			if (flip == 0 || cf == 0)
			{
				nf = (byte) (flip + cf);
			}
			else
			{
				System.out.println("FLIP H and FLIP V, cannot be used at a same time, use your own implementation");
				return;
			}
		}

		// The destination is mirrored by the sprite's flip alone, around the sprite's origin.
		if (cf == 1)
		{
			x = -x - clipW;
		}
		else if (cf == 2)
		{
			y = -y - clipH;
		}
		// The combined flip instead mirrors the source region inside the bank frame.
		if (nf == 1)
		{
			clipX = Game.getInstance().getFrameMetric(data.bankFrames[bankSlot], 0, 0, 0) - clipW - clipX;
		}
		else if (nf == 2)
		{
			clipY = Game.getInstance().getFrameMetric(data.bankFrames[bankSlot], 0, 0, 1) - clipH - clipY;
		}

		x += getOffsetX();
		y += getOffsetY();
		// Only the region's area shows: the whole bank frame is placed so that the region lands at
		// x, y, and the clip cuts off the rest.
		g.clipRect(x, y, clipW, clipH);
		if (nf == 0)
		{
			Game.getInstance().drawAnchored(g, data.bankFrames[bankSlot], 0, 0, x - clipX, y - clipY, 20);
		}
		else if (nf == 1)
		{
			Game.getInstance().drawAnchored(g, data.bankFrames[bankSlot], 0, 4, x - clipX, y - clipY, 20);
		}
		else if (nf == 2)
		{
			Game.getInstance().drawAnchored(g, data.bankFrames[bankSlot], 0, 6, x - clipX, y - clipY, 20);
		}
	}

	private void paintArc(Graphics g, int x, int y, int w, int h, int a, int b, int col, boolean fill)
	{
		byte flip;
		if ((flip = getFlip()) == 1)
		{
			x = -x - w;
		}
		else if (flip == 2)
		{
			y = -y - h;
		}
		x += getOffsetX();
		y += getOffsetY();
		g.setColor(col);
		if (fill)
		{
			g.fillArc(x, y, w, h, a, b);
			return;
		}
		else
		{
			g.drawArc(x, y, w, h, a, b);
			return;
		}
	}

	private void paintLine(Graphics g, int x, int y, int x2, int y2, int c)
	{
		byte flip;
		if ((flip = getFlip()) == 1)
		{
			// Lines have no width, so only the endpoints are negated.
			x = -x;
			x2 = -x2;
		}
		else if (flip == 2)
		{
			y = -y;
			y2 = -y2;
		}
		x += getOffsetX();
		x2 += getOffsetX();
		y += getOffsetY();
		y2 += getOffsetY();
		g.setColor(c);
		g.drawLine(x, y, x2, y2);
	}

	private void paintRect(Graphics g, int x, int y, int w, int h, int c, boolean fill)
	{
		g.setColor(c);
		byte flip;
		if ((flip = getFlip()) == 1)
		{
			x = -x - w;
		}
		else if (flip == 2)
		{
			y = -y - h;
		}
		x += getOffsetX();
		y += getOffsetY();
		if (fill)
		{
			g.fillRect(x, y, w, h);
			return;
		}
		else
		{
			g.drawRect(x, y, w, h);
			return;
		}
	}

	private void paintRoundRect(Graphics g, int x, int y, int w, int h, int a, int b, int c, boolean fill)
	{
		byte flip;
		if ((flip = getFlip()) == 1)
		{
			x = -x - w;
		}
		else if (flip == 2)
		{
			y = -y - h;
		}
		x += getOffsetX();
		y += getOffsetY();
		g.setColor(c);
		if (fill)
		{
			g.fillRoundRect(x, y, w, h, a, b);
			return;
		}
		else
		{
			g.drawRoundRect(x, y, w, h, a, b);
			return;
		}
	}

	private int getOffsetX()
	{
		return sprite.getScreenX();
	}

	private int getOffsetY()
	{
		return sprite.getScreenY();
	}

	private byte getFlip()
	{
		return sprite.getFlip();
	}

	private void notifyFrameEnd()
	{
		sprite.onAnimationEnd();
	}

	private void notifyFrameChanged()
	{
		sprite.onFrameChanged();
	}

}
