/**
 * The tables of one animated frame set, filled by FrameSetLoader.load and read by FrameRenderer.
 */
public final class FrameSet {

	// Two entries per cycle: first and last cell, both inclusive.
	public short[] ranges;
	// Four entries per cell: image index, delay, and two more shorts.
	public short[] cells;
	// Four entries per command: shape index, x, y, type.
	public short[] commands;
	// Two entries per image: first and last slot of its commands.
	public short[] imageCommands;
	// Four entries per image region: x, y, width, height inside its bank frame.
	public short[] imageRects;
	// SpriteBank frame slot per image group.
	public int[] bankFrames;
	// Four entries per cell: bounding box x, y, width, height of its image commands.
	public short[] cellRects;
	// Five entries per arc: width, height, start angle, arc angle, colour.
	public int[] arcs;
	// Three entries per line: end x, end y, colour.
	public int[] lines;
	// Three entries per rect: width, height, colour.
	public int[] rects;
	// Five entries per round rect: width, height, arc width, arc height, colour.
	public int[] roundRects;
	// Two entries per marker shape: width, height.
	public short[] markers;
	/**
	 * The cached flag is not kept. Every table stays null until FrameSetLoader.load assigns it,
	 * and cellRects stays null until the bounds are computed.
	 */
	public FrameSet(boolean cached) {
	}
}
