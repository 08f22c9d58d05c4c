/*
 * Draws the menu, HUD and dialog screens for the current menu state. render dispatches on
 * MenuState.state and either draws the background item or, through renderByMode, draws the HUD and
 * then a screen chosen by Cursor.getState(). The screens share one panel routine: drawPanelBody
 * tiles a body item below a top cap and returns where it stopped. renderPanel and
 * renderQuestionPanel then draw a cap or label at that point, and renderDialog adds a button and a
 * title on top. Content is centred on half the view width plus MenuState.marginX. Most text
 * routines switch to the large font and set the small font again before returning.
 */
import javax.microedition.lcdui.Graphics;

public class ScreenRenderer extends StateUpdater {
	/**
	 * States 0, 2, 3 and 4 draw the HUD and a mode screen, state 1 draws only the background item
	 * at the origin, and any other state draws nothing.
	 */
	public static final void render( final Graphics g ) {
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

	private static final void renderByMode( final Graphics g ) {
		// This negative offset lifts the question panel by a scaled 20 px in the two cursor states
		// that use it.
		final int shift = -toScreenY( 20 );
		Game.setFont( g, MenuState.fontSmall );
		// The HUD is drawn first, under the small font, so the screen drawn below paints over it.
		renderHud( g );
		switch ( Cursor.getState() ) {
			case 1:
			case 2:
			case 4:
			case 32:
			case 64:
			case 256:
				// These cursor states, and any value not listed, show the HUD alone.
				return;

			case 16:
			case 512:
			case 1024:
			case 131072:
				renderQuestion( g, 0 );
				return;

			case 4096:
			case 524288:
				clearHint();
				renderQuestion( g, shift );
				return;

			case 8192:
				renderScore( g );
				return;

			case 16384:
				renderNameEntry( g );
				return;

			case 65536:
				renderEnding( g );
				return;

			case 262144:
				renderStats( g );
				return;

			case 1048576:
				renderCredits( g );
				// This case breaks instead of returning, which has the same effect because nothing
				// follows the switch.
				break;

			default:
				break;
		}
	}

	public static final void renderHud( final Graphics g ) {
		// A hidden HUD also skips the label and both indicators.
		if ( MenuState.hudHidden ) {
			return;
		}
		
		GuiItems.paint( g );
		if ( MenuState.currentLabelId != -1 ) {
			// The label is right-aligned 3 px in from the view's right edge, with its top one
			// large-font line plus 1 px above rightPanelWidth.
			final int y = MenuState.rightPanelWidth - getFontHeight( MenuState.fontLarge ) - 1;
			final int x = getViewWidth() - measureString( MenuState.currentLabelId, MenuState.fontLarge ) - 3;
			Game.setFont( g, MenuState.fontLarge );
			drawCachedText( g, MenuState.currentLabelId, x, y, 0 );
			Game.setFont( g, MenuState.fontSmall );
		}
		final int x = toScreenX( 106 );
		// firstY is about 59% (100/169) of the resolved width. secondOffset is the rest minus one,
		// so the second indicator ends just before the full width.
		final int firstY = resolveWidth( 284 ) * 100 / 169;
		final int secondOffset = ( resolveWidth( 284 ) - firstY ) - 1;
		final int rightX = getViewWidth();
		final int bottomY = getViewHeight() - resolveWidth( 306 ) - 1;
		// The two stacked indicators appear only while GuiItems flag 1 is set, and both move
		// sideways with waveValues[0]. The corner icon is always drawn and follows waveValues[1]
		// and WaveScheduler.offsetC.
		if ( GuiItems.isFlagSet( 1 ) ) {
			drawItem( g, MenuState.indicatorOn, x + MenuState.waveValues[0], firstY );
			drawItem( g, MenuState.indicatorIcon, x + MenuState.waveValues[0], firstY + secondOffset );
		}
		drawItemAt( g, MenuState.indicatorIcon, rightX + MenuState.waveValues[1], bottomY + WaveScheduler.offsetC, 24 );
	}

	public static final void renderQuestion( final Graphics g, final int shift ) {
		renderQuestionPanel( g, shift );
		final int fourLines = 4 * getScene().getFontHeight( MenuState.fontLarge );
		// When the panel body (rowY) is shorter than four large-font lines, the text starts only 3
		// px below quarterOffset rather than a scaled 15 px, so that it still fits.
		final int gap = MenuState.rowY < fourLines ? 3 : toScreenY( 15 );
		final int labelTop = MenuState.rowY + getItemHeight( MenuState.labelItem ) / 4;
		// The two option labels are one large-font line plus a scaled 10 px apart.
		final int labelStep = getScene().getFontHeight( MenuState.fontLarge ) + toScreenY( 10 );
		final int arrowDrop = toScreenY( 3 );
		final int arrowGap = toScreenX( 5 );
		final int centerX = getHalfWidth() + MenuState.marginX;
		final int lineStep = toScreenX( 22 );
		Game.setFont( g, MenuState.fontLarge );
		final int textY = MenuState.quarterOffset + gap + shift;
		if ( MenuState.helpLines != null ) {
			// Help lines are centred, and each line sits lineStep below the previous one.
			getScene().drawLines( g, MenuState.helpLines, centerX, textY, 17, lineStep );
		}
		if ( MenuState.statusText != null ) {
			// This reads helpLines.length, so whenever statusText is set, helpLines must be
			// non-null.
			final int statusY = textY + lineStep * MenuState.helpLines.length;
			getScene().drawString( g, MenuState.statusText, centerX, statusY, 17, -1 );
		}
		Game.setFont( g, MenuState.fontSmall );
		final int labelY = MenuState.quarterOffset + labelTop + shift;
		drawCachedText( g, MenuState.labelIds[5], centerX, labelY, 17 );
		drawCachedText( g, MenuState.labelIds[6], centerX, labelY + labelStep, 17 );
		int arrowY = ( MenuState.quarterOffset + labelTop + arrowDrop ) + shift;
		int labelW;
		// Cursor position 2 selects the second option, and any other position selects the first.
		// The arrow row and the label width used to place the arrows both follow that choice.
		if ( Cursor.getPosition() == 2 ) {
			arrowY += labelStep;
			labelW = measureString( MenuState.labelIds[6], MenuState.fontSmall );
		}
		else {
			labelW = measureString( MenuState.labelIds[5], MenuState.fontSmall );
		}
		// The arrows bracket the centred label, each set arrowGap away from the label's edge.
		drawItemAt( g, MenuState.arrowLeft, ( centerX - labelW / 2 - getItemWidth( MenuState.arrowRight ) ) - arrowGap, arrowY, 0 );
		drawItemAt( g, MenuState.arrowRight, centerX + labelW / 2 + arrowGap, arrowY, 0 );
	}

	public static final void renderQuestionPanel( final Graphics g, final int shift ) {
		// The body height is rowY and the panel top is iconColumnX moved by shift. The label item
		// sits where the body ends, and the bottom cap sits directly under the label.
		final int centerX = getHalfWidth() + MenuState.marginX;
		final int height = MenuState.rowY;
		final int top = shift + MenuState.iconColumnX;
		final int labelY = drawPanelBody( g, top, height );
		drawItemAt( g, MenuState.labelItem, centerX, labelY, 17 );
		final int capY = labelY + getItemHeight( MenuState.labelItem );
		drawItemAt( g, MenuState.capBottomItem, centerX, capY, 17 );
	}

	/**
	 * The top cap is drawn at y, then whole body tiles are laid down to capTop + height, and the
	 * method returns the y just below the last tile. Example: cap 10, body 16, y 0, height 40
	 * gives bottom 50 and tiles at 10 and 26, which stops with tileY 42. The remainder 8 adds a
	 * tile at 34, and the method returns 50.
	 */
	public static int drawPanelBody( final Graphics g, final int y, final int height ) {
		final int centerX = getHalfWidth() + MenuState.marginX;
		drawItemAt( g, MenuState.capTopItem, centerX, y, 17 );
		int tileY = y + getItemHeight( MenuState.capTopItem );
		final int bottom = tileY + height;
		for ( ; tileY + getItemHeight( MenuState.bodyItem ) <= bottom; tileY += getItemHeight( MenuState.bodyItem ) ) {
			drawItemAt( g, MenuState.bodyItem, centerX, tileY, 17 );
		}

		final int rest;
		// A leftover gap is filled by pulling one more whole tile up so that it ends exactly at
		// bottom, overlapping the tile above; no partial tile is drawn. If the height is under one
		// tile, the extra tile overlaps the cap instead.
		if ( ( rest = bottom - tileY ) != 0 ) {
			int lastY = tileY - ( getItemHeight( MenuState.bodyItem ) - rest );
			drawItemAt( g, MenuState.bodyItem, centerX, lastY, 17 );
			tileY = lastY + getItemHeight( MenuState.bodyItem );
		}
		return tileY;
	}

	public static final void renderPanel( final Graphics g, final int y, final int height ) {
		// The bottom cap is drawn where the body ended, so the whole panel spans the top cap,
		// height plus any rounding, and the bottom cap.
		final int bottom = drawPanelBody( g, y, height );
		final int centerX = getHalfWidth() + MenuState.marginX;
		drawItemAt( g, MenuState.capBottomItem, centerX, bottom, 17 );
	}

	public static final void clearHint() {
		// While WaveScheduler is active the flag stays set, and a later frame clears it.
		if ( MenuState.hintPending && !WaveScheduler.isActive() ) {
			MenuState.hintPending = false;
		}
	}

	public static final void renderScore( final Graphics g ) {
		clearHint();
		// The panel body holds five large-font lines plus two item heights. buttonA is centred
		// half its height above a point a scaled 12 px above the body's end.
		final int buttonsHeight = resolveWidth( 314 ) + resolveWidth( 321 );
		final int height = 5 * getScene().getFontHeight( MenuState.fontLarge ) + buttonsHeight;
		final int buttonOffset = height - toScreenY( 12 ) - resolveWidth( 321 ) / 2;
		final int textDrop = toScreenY( 9 );
		final int top = MenuState.largeGap;
		renderDialog( g, top, height, 27 );
		final int centerX = getHalfWidth() + MenuState.marginX;
		final int buttonY = top + buttonOffset;
		drawItemAt( g, MenuState.buttonA, centerX, buttonY, 17 );
		renderTextBlocks( g, 0 );
		// The score text is drawn textDrop below buttonA's top, in the small font that
		// renderTextBlocks leaves set.
		getScene().drawString( g, MenuState.scoreText, centerX, buttonY + textDrop, 17, -1 );
	}

	public static final void renderNameEntry( final Graphics g ) {
		clearHint();
		// The body is one large-font line taller than the score dialog and also holds buttonA's
		// full height. The dialog uses the same title label (index 27) as the score screen.
		final int bodyHeight = 6 * getScene().getFontHeight( MenuState.fontLarge ) + getItemHeight( MenuState.buttonB );
		final int height = bodyHeight + getItemHeight( MenuState.buttonA );
		final int buttonOffset = height - toScreenY( 12 ) - getItemHeight( MenuState.buttonA ) / 2;
		final int textDrop = toScreenY( 9 ); // offset of the name from the top of buttonA
		// The name entry dialog starts 6 px higher than the other dialogs, and renderTextBlocks gets the
		// same -6 so the rows follow it.
		final int top = MenuState.largeGap - 6;
		renderDialog( g, top, height, 27 ); // actual dialog box
		final int centerX = getHalfWidth() + MenuState.marginX;
		final int buttonY = top + buttonOffset;
		drawItemAt( g, MenuState.buttonA, centerX, buttonY, 17 );
		renderTextBlocks( g, -6 );
		getScene().drawString( g, NameEntry.getDisplayText(), centerX, buttonY + textDrop, 17, -1 );
	}

	public static final void renderEnding( final Graphics g ) {
		clearHint();
		// The ending dialog has title label 28 and no buttonA or value line, only the text blocks.
		final int height = 6 * getScene().getFontHeight( MenuState.fontLarge ) + getItemHeight( MenuState.buttonB );
		final int top = MenuState.largeGap;
		renderDialog( g, top, height, 28 );
		renderTextBlocks( g, 0 );
	}

	public static final void renderDialog( final Graphics g, final int y, final int height, final int index ) {
		// buttonB is centred a scaled 10 px below the panel top, and the title label lies a scaled
		// 2 px below buttonB's top.
		renderPanel( g, y, height );
		final int buttonDrop = toScreenY( 10 );
		final int labelDrop = toScreenY( 2 );
		final int centerX = getHalfWidth() + MenuState.marginX;
		final int buttonY = y + buttonDrop;
		drawItemAt( g, MenuState.buttonB, centerX, buttonY, 17 );
		renderLabel( g, buttonY + labelDrop, index );
	}

	private static final void renderLabel( final Graphics g, final int y, final int index ) {
		final int centerX = getHalfWidth() + MenuState.marginX;
		Game.setFont( g, MenuState.fontLarge );
		// The index selects an entry of MenuState.labelIds. The small font is restored afterwards,
		// which callers such as renderScore rely on.
		drawCachedText( g, MenuState.labelIds[index], centerX, y, 17 );
		Game.setFont( g, MenuState.fontSmall );
	}

	/**
	 * Up to three groups of MenuState.menuLabels are drawn, with a divider between consecutive
	 * groups. Drawing stops after group 2 or when the next group is null, so menuLabels[0] must be
	 * non-null.
	 */
	public static final void renderTextBlocks( final Graphics g, final int shift ) {
		final int firstDrop = toScreenY( 42 );
		final int lineStep = toScreenY( 19 );
		final int dividerGap = toScreenY( 2 );
		final int groupGap = toScreenY( 6 );
		final int centerX = getHalfWidth() + MenuState.marginX;
		int y = MenuState.largeGap + firstDrop + shift;
		Game.setFont( g, MenuState.fontLarge );
		for ( int group = 0; ; group++ ) {
			getScene().drawLines( g, MenuState.menuLabels[group], centerX, y, 17, lineStep );
			if ( group == 2 || MenuState.menuLabels[group + 1] == null ) {
				break;
			}
			// The divider sits dividerGap below the group's last line, and the next group starts
			// groupGap below the divider. Example at scale 1: a two-line group at y 0 puts the
			// divider at 0 + 38 + 2 = 40 and the next group at 46.
			final int dividerY = y + ( lineStep * MenuState.menuLabels[group].length + dividerGap );
			drawItemAt( g, MenuState.dividerItem, centerX, dividerY, 17 );
			y = dividerY + groupGap;
		}

		Game.setFont( g, MenuState.fontSmall );
	}

	public static final void renderStats( final Graphics g ) {
		// Unlike the other screens, marginX here is added before scaling.
		final int labelX = toScreenX( 32 + MenuState.marginX );
		final int labelDrop = toScreenY( 7 );
		// Right edge of the value column. Values use anchor 24 so they right-align against it,
		// while the labels left-align at labelX.
		final int valueX = ( getViewWidth() - resolveHeight( 321 ) ) / 2 + resolveHeight( 321 ) - 5 + MenuState.marginX;
		final int bonusDrop = toScreenY( 23 );
		final int itemHeight = resolveWidth( 321 );
		final int titleY = toScreenY( 41 );
		renderLabel( g, titleY, 37 );
		Game.setFont( g, MenuState.fontLarge );
		// The four label rows step by itemHeight + smallPad, starting labelDrop below largeGap +
		// tallGap.
		final int timeLabelY = MenuState.largeGap + MenuState.tallGap + labelDrop;
		drawCachedText( g, MenuState.labelIds[38], labelX, timeLabelY, 20 );
		final int pointsLabelY = timeLabelY + ( itemHeight + MenuState.smallPad );
		drawCachedText( g, MenuState.labelIds[39], labelX, pointsLabelY, 20 );
		final int accuracyLabelY = pointsLabelY + ( itemHeight + MenuState.smallPad );
		drawCachedText( g, MenuState.labelIds[40], labelX, accuracyLabelY, 20 );
		final int scoreLabelY = accuracyLabelY + ( itemHeight + MenuState.smallPad );
		drawCachedText( g, MenuState.labelIds[41], labelX, scoreLabelY, 20 );
		Game.setFont( g, MenuState.fontSmall );
		final int timeY = MenuState.largeGap + MenuState.tallGap + 1;
		// The value rows start 1 px below largeGap + tallGap, use the same step as the labels and
		// are drawn in the small font.
		final String time = GameMath.formatTime( GameData.getTimeUsed(), true, true, true, true );
		getScene().drawString( g, time, valueX, timeY, 24, -1 );
		final int pointsY = timeY + ( itemHeight + MenuState.smallPad );
		// Concatenating with an empty string converts the int to its decimal text.
		final String points = "" + GameData.getPoints();
		getScene().drawString( g, points, valueX, pointsY, 24, -1 );
		final int accuracyY = pointsY + ( itemHeight + MenuState.smallPad );
		final String accuracy = "" + GameData.getHitPercent() + '%';
		getScene().drawString( g, accuracy, valueX, accuracyY, 24, -1 );
		final int scoreY = accuracyY + ( itemHeight + MenuState.smallPad );
		final String score = "" + GameData.getScore();
		getScene().drawString( g, score, valueX, scoreY, 24, -1 );
		Game.setFont( g, MenuState.fontLarge );
		final int timeBonusY = MenuState.largeGap + MenuState.tallGap + bonusDrop;
		final String timeBonus = "" + GameData.computeTimeBonus();
		getScene().drawString( g, timeBonus, valueX, timeBonusY, 24, -1 );
		// The two bonus values use the large font. The second bonus value sits two row steps below
		// the first.
		final int bonusY = timeBonusY + 2 * ( itemHeight + MenuState.smallPad );
		final String bonus = "" + GameData.computeBonus();
		getScene().drawString( g, bonus, valueX, bonusY, 24, -1 );
		Game.setFont( g, MenuState.fontSmall );
	}

	public static final void renderCredits( final Graphics g ) {
		final int top = toScreenY( 70 );
		final int height = toScreenY( 80 );
		final int width = toScreenX( 180 );
		final int dividerInset = toScreenY( 15 );
		final int inset = toScreenY( 20 );
		final int font = MenuState.fontLarge;
		// The panel body is a scaled 60 px (80 minus the 20 inset). The two dividers sit a scaled
		// 15 px inside the 80 px span: one is top-anchored (17) and the other bottom-anchored
		// (33).
		renderPanel( g, top, height - inset );
		final int centerX = getHalfWidth() + MenuState.marginX;
		drawItemAt( g, MenuState.dividerItem, centerX, top + dividerInset, 17 );
		drawItemAt( g, MenuState.dividerItem, centerX, ( top + height ) - dividerInset, 33 );
		final String text = getScene().getText( MenuState.textId );
		final String lines[] = getScene().wrapText( text, font, width );
		Game.setFont( g, font );
		// The wrapped lines are drawn with anchor 3 around the span's vertical middle, one
		// large-font line apart. The large font is left set.
		getScene().drawLines( g, lines, centerX, top + height / 2, 3, getScene().getFontHeight( font ) );
	}
}
