import javax.microedition.lcdui.Graphics;

public class ScreenRenderer extends StateUpdater {
	public static final void render( final Graphics g ) {
		// Case 1 draws only the background item and skips the HUD. Other listed states go through
		// the mode-based rendering.
		switch ( MenuState.state ) {
			case 4:
			case 3:
			case 2:
			case 0:
				renderByMode( g );
				break;

			case 1:
				drawItem( g, MenuState.backgroundItem, 0, 0 );
				return;

			default:
				break;
		}
	}

	private static final void renderByMode( final Graphics p ) {
		final int i = -toScreenY( 20 );
		Game.setFont( p, MenuState.fontSmall );
		renderHud( p );
		switch ( Cursor.getState() ) {
			case 1:
			case 2:
			case 4:
			case 32:
			case 64:
			case 256:
				return;

			case 16:
			case 512:
			case 1024:
			case 131072:
				renderQuestion( p, 0 );
				return;

			case 4096:
			case 524288:
				// This variant draws the list shifted up by the scaled 20 units, after clearing a
				// pending hint.
				clearHint();
				renderQuestion( p, i );
				return;

			case 8192:
				renderScore( p );
				return;

			case 16384:
				renderNameEntry( p );
				return;

			case 65536:
				renderEnding( p );
				return;

			case 262144:
				renderStats( p );
				return;

			case 1048576:
				renderCredits( p );
				break;

			default:
				break;
		}
	}

	public static final void renderHud( final Graphics g ) {
		if ( MenuState.hudHidden ) {
			return;
		}
		
		GuiItems.paint( g );
		if ( MenuState.currentLabelId != -1 ) {
			final int y = MenuState.rightPanelWidth - getFontHeight( MenuState.fontLarge ) - 1;
			final int x = getViewWidth() - measureString( MenuState.currentLabelId, MenuState.fontLarge ) - 3;
			Game.setFont( g, MenuState.fontLarge );
			drawCachedText( g, MenuState.currentLabelId, x, y, 0 );
			Game.setFont( g, MenuState.fontSmall );
		}
		final int x = toScreenX( 106 );
		// j3 is about 59% (100/169) of the resolved width. k3 is the rest minus one, so the second
		// indicator ends just before the full width.
		final int j3 = resolveWidth( 284 ) * 100 / 169;
		final int k3 = ( resolveWidth( 284 ) - j3 ) - 1;
		final int l3 = getViewWidth();
		final int i4 = getViewHeight() - resolveWidth( 306 ) - 1;
		if ( GuiItems.isFlagSet( 1 ) ) {
			drawItem( g, MenuState.indicatorOn, x + MenuState.waveValues[0], j3 );
			drawItem( g, MenuState.indicatorIcon, x + MenuState.waveValues[0], j3 + k3 );
		}
		drawItemAt( g, MenuState.indicatorIcon, l3 + MenuState.waveValues[1], i4 + WaveScheduler.offsetC, 24 );
	}

	public static final void renderQuestion( final Graphics p, final int i ) {
		renderQuestionPanel( p, i );
		final int k = 4 * getScene().getFontHeight( MenuState.fontLarge );
		// When the row is shorter than four large-font lines, a fixed 3 px gap is used instead of
		// the scaled gap.
		final int iScr = MenuState.rowY < k ? 3 : toScreenY( 15 );
		final int l = MenuState.rowY + getItemHeight( MenuState.labelItem ) / 4;
		final int i1 = getScene().getFontHeight( MenuState.fontLarge ) + toScreenY( 10 );
		final int j1 = toScreenY( 3 );
		final int k1 = toScreenX( 5 );
		final int l1 = getHalfWidth() + MenuState.marginX;
		final int i2 = toScreenX( 22 );
		Game.setFont( p, MenuState.fontLarge );
		final int j2 = MenuState.quarterOffset + iScr + i;
		if ( MenuState.helpLines != null ) {
			getScene().drawLines( p, MenuState.helpLines, l1, j2, 17, i2 );
		}
		if ( MenuState.statusText != null ) {
			// This reads helpLines.length, so whenever statusText is set, helpLines must be
			// non-null.
			final int k2 = j2 + i2 * MenuState.helpLines.length;
			getScene().drawString( p, MenuState.statusText, l1, k2, 17, -1 );
		}
		Game.setFont( p, MenuState.fontSmall );
		final int l2 = MenuState.quarterOffset + l + i;
		drawCachedText( p, MenuState.labelIds[5], l1, l2, 17 );
		drawCachedText( p, MenuState.labelIds[6], l1, l2 + i1, 17 );
		int i3 = ( MenuState.quarterOffset + l + j1 ) + i;
		int j3;
		// Position 2 moves the arrows down to the second label and sizes them by that label's
		// width. Any other position uses the first label.
		if ( Cursor.getPosition() == 2 ) {
			i3 += i1;
			j3 = measureString( MenuState.labelIds[6], MenuState.fontSmall );
		}
		else {
			j3 = measureString( MenuState.labelIds[5], MenuState.fontSmall );
		}
		// The arrows bracket the centred label, each set k1 away from the label's edge.
		drawItemAt( p, MenuState.arrowLeft, ( l1 - j3 / 2 - getItemWidth( MenuState.arrowRight ) ) - k1, i3, 0 );
		drawItemAt( p, MenuState.arrowRight, l1 + j3 / 2 + k1, i3, 0 );
	}

	public static final void renderQuestionPanel( final Graphics g, final int i ) {
		final int j = getHalfWidth() + MenuState.marginX;
		final int k = MenuState.rowY;
		final int l = i + MenuState.iconColumnX;
		final int i1 = drawPanelBody( g, l, k );
		drawItemAt( g, MenuState.labelItem, j, i1, 17 );
		final int j1 = i1 + getItemHeight( MenuState.labelItem );
		drawItemAt( g, MenuState.capBottomItem, j, j1, 17 );
	}

	public static int drawPanelBody( final Graphics g, final int y, final int height ) {
		final int j = getHalfWidth() + MenuState.marginX;
		drawItemAt( g, MenuState.capTopItem, j, y, 17 );
		int k = y + getItemHeight( MenuState.capTopItem );
		final int l = k + height;
		// Stacks whole body tiles from just below the top cap while a full tile still fits above y
		// + height.
		for ( ; k + getItemHeight( MenuState.bodyItem ) <= l; k += getItemHeight( MenuState.bodyItem ) ) {
			drawItemAt( g, MenuState.bodyItem, j, k, 17 );
		}

		final int i1;
		// A leftover strip shorter than one body tile is filled by one more body tile, moved up so
		// that its bottom lands exactly on y + height. It overlaps the tile above. With a body
		// height of 10 and height 25, tiles sit at 0 and 10, and the third starts at 15 instead of
		// 20.
		if ( ( i1 = l - k ) != 0 ) {
			int j1 = k - ( getItemHeight( MenuState.bodyItem ) - i1 );
			drawItemAt( g, MenuState.bodyItem, j, j1, 17 );
			k = j1 + getItemHeight( MenuState.bodyItem );
		}
		// Returns the bottom edge of the body, which is the y at which callers draw the bottom
		// cap.
		return k;
	}

	public static final void renderPanel( final Graphics g, final int y, final int height ) {
		final int i1 = drawPanelBody( g, y, height );
		final int j = getHalfWidth() + MenuState.marginX;
		drawItemAt( g, MenuState.capBottomItem, j, i1, 17 );
	}

	public static final void clearHint() {
		// The hint flag is cleared only once the wave scheduler has gone idle. While a wave is
		// active it stays pending.
		if ( MenuState.hintPending && !WaveScheduler.isActive() ) {
			MenuState.hintPending = false;
		}
	}

	public static final void renderScore( final Graphics g ) {
		clearHint();
		final int s = resolveWidth( 314 ) + resolveWidth( 321 );
		final int l = 5 * getScene().getFontHeight( MenuState.fontLarge ) + s;
		final int i1 = l - toScreenY( 12 ) - resolveWidth( 321 ) / 2;
		final int j1 = toScreenY( 9 );
		final int k1 = MenuState.largeGap;
		renderDialog( g, k1, l, 27 );
		final int l1 = getHalfWidth() + MenuState.marginX;
		final int j2 = k1 + i1;
		drawItemAt( g, MenuState.buttonA, l1, j2, 17 );
		renderTextBlocks( g, 0 );
		getScene().drawString( g, MenuState.scoreText, l1, j2 + j1, 17, -1 );
	}

	public static final void renderNameEntry( final Graphics g ) {
		clearHint();
		final int l = 6 * getScene().getFontHeight( MenuState.fontLarge ) + getItemHeight( MenuState.buttonB );
		final int l2 = l + getItemHeight( MenuState.buttonA );
		final int i1 = l2 - toScreenY( 12 ) - getItemHeight( MenuState.buttonA ) / 2;
		final int j1 = toScreenY( 9 ); // offset of Help text from top of buttonA
		// The help dialog starts 6 px higher than the other dialogs, and renderTextBlocks gets the
		// same -6 so the rows follow it.
		final int k1 = MenuState.largeGap - 6;
		renderDialog( g, k1, l2, 27 ); // actual dialog box
		final int l1 = getHalfWidth() + MenuState.marginX;
		final int j2 = k1 + i1;
		drawItemAt( g, MenuState.buttonA, l1, j2, 17 );
		renderTextBlocks( g, -6 );
		getScene().drawString( g, NameEntry.getDisplayText(), l1, j2 + j1, 17, -1 );
	}

	public static final void renderEnding( final Graphics g ) {
		clearHint();
		final int l = 6 * getScene().getFontHeight( MenuState.fontLarge ) + getItemHeight( MenuState.buttonB );
		final int k1 = MenuState.largeGap;
		renderDialog( g, k1, l, 28 );
		renderTextBlocks( g, 0 );
	}

	public static final void renderDialog( final Graphics g, final int y, final int height, final int index ) {
		renderPanel( g, y, height );
		final int i1 = toScreenY( 10 );
		final int j1 = toScreenY( 2 );
		final int j = getHalfWidth() + MenuState.marginX;
		final int k1 = y + i1;
		drawItemAt( g, MenuState.buttonB, j, k1, 17 );
		renderLabel( g, k1 + j1, index );
	}

	private static final void renderLabel( final Graphics g, final int y, final int index ) {
		final int j = 0;
		final int i1 = getHalfWidth() + MenuState.marginX;
		Game.setFont( g, MenuState.fontLarge );
		drawCachedText( g, MenuState.labelIds[index], i1, y + j, 17 );
		Game.setFont( g, MenuState.fontSmall );
	}

	public static final void renderTextBlocks( final Graphics g, final int j ) {
		final int i1 = toScreenY( 42 );
		final int j1 = toScreenY( 19 );
		final int k1 = toScreenY( 2 );
		final int l1 = toScreenY( 6 );
		final int i2 = getHalfWidth() + MenuState.marginX;
		int l = MenuState.largeGap + i1 + j;
		Game.setFont( g, MenuState.fontLarge );
		// Draws at most three row groups (indexes 0 to 2) and stops early at the first null entry.
		// A divider goes between groups only, never after the last one drawn.
		for ( int l2 = 0; ; l2++ ) {
			getScene().drawLines( g, MenuState.menuLabels[l2], i2, l, 17, j1 );
			if ( l2 == 2 || MenuState.menuLabels[l2 + 1] == null ) {
				break;
			}
			// The divider sits below every line of the current group plus a small gap, and the
			// next group starts a further gap below the divider.
			final int k2 = l + ( j1 * MenuState.menuLabels[l2].length + k1 );
			drawItemAt( g, MenuState.dividerItem, i2, k2, 17 );
			l = k2 + l1;
		}

		Game.setFont( g, MenuState.fontSmall );
	}

	public static final void renderStats( final Graphics g ) {
		final int k = toScreenX( 32 + MenuState.marginX );
		final int l = toScreenY( 7 );
		// Right edge of the value column. Values use anchor 24 so they right-align against it,
		// while the labels left-align at k.
		final int k1 = ( getViewWidth() - resolveHeight( 321 ) ) / 2 + resolveHeight( 321 ) - 5 + MenuState.marginX;
		final int l1 = toScreenY( 23 );
		final int i2 = resolveWidth( 321 );
		final int j2 = toScreenY( 41 );
		renderLabel( g, j2, 37 );
		Game.setFont( g, MenuState.fontLarge );
		final int l2 = MenuState.largeGap + MenuState.tallGap + l;
		drawCachedText( g, MenuState.labelIds[38], k, l2, 20 );
		final int i3 = l2 + ( i2 + MenuState.smallPad );
		drawCachedText( g, MenuState.labelIds[39], k, i3, 20 );
		final int j3 = i3 + ( i2 + MenuState.smallPad );
		drawCachedText( g, MenuState.labelIds[40], k, j3, 20 );
		final int k3 = j3 + ( i2 + MenuState.smallPad );
		drawCachedText( g, MenuState.labelIds[41], k, k3, 20 );
		Game.setFont( g, MenuState.fontSmall );
		final int i1 = MenuState.largeGap + MenuState.tallGap + 1;
		final String s = GameMath.formatTime( GameData.getTimeUsed(), true, true, true, true );
		getScene().drawString( g, s, k1, i1, 24, -1 );
		final int k4 = i1 + ( i2 + MenuState.smallPad );
		final String s2 = "" + GameData.getPoints();
		getScene().drawString( g, s2, k1, k4, 24, -1 );
		final int k2 = k4 + ( i2 + MenuState.smallPad );
		final String s3 = "" + GameData.getHitPercent() + '%';
		getScene().drawString( g, s3, k1, k2, 24, -1 );
		final int l3 = k2 + ( i2 + MenuState.smallPad );
		final String s4 = "" + GameData.getScore();
		getScene().drawString( g, s4, k1, l3, 24, -1 );
		Game.setFont( g, MenuState.fontLarge );
		final int i4 = MenuState.largeGap + MenuState.tallGap + l1;
		final String s5 = "" + GameData.computeTimeBonus();
		getScene().drawString( g, s5, k1, i4, 24, -1 );
		// The second bonus skips one row, so it lines up with the fourth label row rather than the
		// third.
		final int j4 = i4 + 2 * ( i2 + MenuState.smallPad );
		final String s6 = "" + GameData.computeBonus();
		getScene().drawString( g, s6, k1, j4, 24, -1 );
		Game.setFont( g, MenuState.fontSmall );
	}

	public static final void renderCredits( final Graphics g ) {
		final int i1 = toScreenY( 70 );
		final int j = toScreenY( 80 );
		final int width = toScreenX( 180 );
		final int h = toScreenY( 15 );
		final int k = toScreenY( 20 );
		final int fontId = MenuState.fontLarge;
		renderPanel( g, i1, j - k );
		final int l = getHalfWidth() + MenuState.marginX;
		drawItemAt( g, MenuState.dividerItem, l, i1 + h, 17 );
		drawItemAt( g, MenuState.dividerItem, l, ( i1 + j ) - h, 33 );
		final String s = getScene().getText( MenuState.textId );
		final String as[] = getScene().wrapText( s, fontId, width );
		Game.setFont( g, fontId );
		getScene().drawLines( g, as, l, i1 + j / 2, 3, getScene().getFontHeight( fontId ) );
	}
}
