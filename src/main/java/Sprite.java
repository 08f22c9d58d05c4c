/*
 * Holds one game object's position, collision rectangles and a FrameRenderer that animates and
 * paints it. The map constructor turns a cell position plus a sub-cell offset into x and y, picks
 * the frame set from the static table that loadFrames must fill first, and builds collision bounds
 * from the renderer's markers. The fixed constructor instead takes a frame set and a screen
 * position that ignores the camera. draw and advance do nothing when state is -1, and map sprites
 * are painted only when their frame rectangle overlaps the screen.
 */
import javax.microedition.lcdui.Graphics;

public class Sprite {

	/**
	 * Frame set id per kind; null until loadFrames runs, so the map constructor fails before that.
	 */
	static int[] frameIds = null;
	
	public int x , y ;

	public byte kind;
	public FrameRenderer renderer;
	public byte group;
	/**
	 * Four ints per marker: x and y, offset by the position when built, then width and height.
	 */
	private int[] bounds;
	public byte state;
	public int flip = 0;

	public String label = null;

	public boolean fixed;
	private short fixedX, fixedY;

	public Sprite() {}

	public Sprite( int cellX , int cellY ,
		byte type , byte frameFlags , int offsetX , int offsetY , byte group ) {

		// push type
		this.kind = type;
		
		this.x = cellX;
		this.y = cellY;
		// Offsets are shifted left 4 bits, e.g. 3 becomes 48.
		this.x += Sprite.shiftBits( 6 , 10 , offsetX );
		this.y += Sprite.shiftBits( 6 , 10 , offsetY );
		this.group = group;

		renderer = new FrameRenderer( Loader.loadFrameSet( frameIds[ kind ]) , this );
		renderer.goToFrame( frameFlags );

		this.buildBounds();

		this.state = 29;
		this.fixed = false;
	}
	
	public static void loadFrames() {
		frameIds = Game.getInstance().loadIntTable( 241 );
	}

	// fixed-position constructor
	public Sprite( short fixedX , short fixedY , FrameSet data ) {

		this.fixed = true;

		renderer = new FrameRenderer( data , this );

		renderer.goToFrame( 0 );
		
		this.fixedX = fixedX;
		this.fixedY = fixedY;
		
	}

	public final FrameSet getAnimation() {
		return renderer.data;
	}

	////////////////////////////////////////////////////////
	// 
	// PUBLIC PIPELINE METHODS
	// 
	////////////////////////////////////////////////////////
	
	public void onAnimationEnd() {
	}

	public void onFrameChanged() {
		// empty
	}

	public void draw( Graphics g ) {

		if( fixed && renderer != null ) {
			renderer.paint( g );
		} else if( state != -1 && renderer != null ) {
			if( isOnScreen() ) {
				renderer.paint( g );
			}
		} else {
			return;
		}

	}

	public void advance( int timestepFixed ) {

		if( renderer != null && state != -1 ) {
			renderer.advance( timestepFixed );
		} else {
			return;
		}
	}

	///////////////////////////////////////////////////

	public final void buildBounds() {
		// Bounds record x and y at the time of the call, so they only follow later moves if this
		// runs again.
		int extent = ( renderer == null ) ? 0:renderer.countMarkers();
		if( extent > 0 ) {

			int k = 0;
			int[] marker = null;

			// create the bounds from the instance data
			bounds = new int[ extent * 4 ];
			for( int i = 0; i < extent; i++ ) {
				marker = renderer.getMarker( i );

				bounds[ k++ ] = FixedMath.toFixed( marker[0] ) / 24 + this.x;
				bounds[ k++ ] = FixedMath.toFixed( marker[1] ) / 24 + this.y;
				bounds[ k++ ] = FixedMath.toFixed( marker[2] ) / 24;
				bounds[ k++ ] = FixedMath.toFixed( marker[3] ) / 24;
			}
		}
	}

	// moves horizontally, wrapping around to the right when x drops below zero
	public final void shift( int velX , int mapWidth ) {

		x += velX;
		if( x < 0 ) {
			// e.g. mapWidth 1000 and x -5 give 995; there is no wrap past the right edge.
			x = mapWidth + x;
		}

	}

	public final boolean isOnScreen() {

		// These two kinds always count as visible.
		if( kind == 20 || kind == 21 )
			return true;

		int[] bounds = getWorldBounds();
		int x = bounds[ 0 ];
		int y = bounds[ 1 ];
		int w = bounds[ 2 ];
		int h = bounds[ 3 ];

		return( Viewport.isRectOnScreen( x , y , w , h ) );
	}

	public final int[] getWorldBounds() {
		// Null without a renderer; otherwise the frame rectangle moved by the screen position.
		int[] rect = null;

		if( renderer != null ) {
			rect = renderer.getFrameRect();
			rect[ 0 ] += getScreenX();
			rect[ 1 ] += getScreenY();
		}
		return rect;
	}

	public final boolean collidesWith( Actor x ) {
		boolean result = false;

		if( bounds != null ) {
			final int len = bounds.length / 4;

			// Returns true at the first marker rectangle that allCornersInside reports against the
			// actor's hit box, and false when there are no bounds.
			for( int i = 0; ( result == false ) && ( i < len ); i++ ) {
				if( ( result = GameMath.allCornersInside(
					// TEST PREDICATE
					bounds[ ( i * 4 ) + 0 ], bounds[ ( i * 4 ) + 1 ],
					bounds[ ( i * 4 ) + 2 ], bounds[ ( i * 4 ) + 3 ],
					// AGAINST
					x.hitBox[ 0 ], x.hitBox[ 1 ], x.hitBox[ 2 ], x.hitBox[ 3 ]
				) ) == true ) {
					// we've hit something...
					return result;
				}
			}
		} else {
			// no bounds on which to compare...
			return result;
		}
		return result;
	}

	public void setFixedX( int x ) { this.fixedX = ( short )x; }
	public void setFixedY( int y ) { this.fixedY = ( short )y; }

	public static int shiftBits( int src , int dst , int data ) {

		// A positive shift multiplies and a negative one shifts right keeping the sign; e.g.
		// shiftBits(10, 6, 160) gives 10.
		final int shift = dst - src;

		if( shift > 0 )
			return( data << ( shift ) );
		else if( shift < 0 )
			return( data >> ( -shift ) );

		return data;
	}

	/////////////////////////////////////////////////
	// BOUND TO REFERENCE MOVEMENT
	/////////////////////////////////////////////////

	public int getScreenX() {
		if( fixed == true ) {
			return fixedX;
		} else {
			// World position relative to the camera, times 24 and rounded by fixedRound; fixed
			// sprites return their stored position.
			return FixedMath.fixedRound( ( x - Viewport.getCameraX() ) * 24 );
		}
	}

	public int getScreenY() {
		if( fixed == true ) {
			return fixedY;
		} else {
			return FixedMath.fixedRound( ( y - Viewport.getCameraY() ) * 24 );
		}
	}

	public final byte getFlip() { return( byte )flip; }
	
}
