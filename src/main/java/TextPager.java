// handle page rendering for text boxes
public class TextPager extends Cursor {

	private static int pageTop;
	private static int textId;

	private static String[] lines;

	public static int[] buffer = ListScroller.create();

	/**
	 * Applied to the font height to set the scroll step per line.
	 */
	private final static int lineSpacing = GameMath.toScreenY( 5 );


	// store the top edge of the page, where its clip starts
	public final static void setOrigin( int x, int y ) {
		pageTop = y;
	}


	/**
	 * Wraps the text and sets the scroll range to the part beyond the window. With lines.length *
	 * lineHeight shorter than the window, the range is negative.
	 */
	public final static void loadPage( int id, int fontIndex, int width, int textWindowHeight, int lineHeight ) {
		textId = id;

		lines = Game.getInstance().wrapText( Game.getInstance().getText( textId ), fontIndex, width );

		int pageExtendBy = lines.length * lineHeight - textWindowHeight;

		ListScroller.setRange( pageExtendBy, buffer );
		ListScroller.setStep( Game.getInstance().getFontHeight( fontIndex ) * lineSpacing, buffer );
	}


	public final static int getPageTop() {
		return pageTop;
	}


	public final static int getTextId() {
		return textId;
	}


	public final static void resetTextId() {
		textId = 0;
	}


	public final static String[] getLines() {
		return lines;
	}


	public static final int getBufferLength() {
		return ListScroller.getLength( buffer );
	}
}
