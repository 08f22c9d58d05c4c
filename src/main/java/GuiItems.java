/*
 * Builds and draws a tree of on-screen elements, each kept as an int array in a static table using
 * the field layout listed below. Factory methods fill an array through allocItem and return its
 * id, so children must exist before the parent that stores their ids, and paint draws the most
 * recently registered element as the root. drawItem walks the tree depth first: it shifts each
 * element's stored x and y by its parent's box and the WaveScheduler offsets, draws it by type,
 * then restores the stored position. The Cursor state, global flags and a per-element shown bit
 * decide visibility, and the selection methods scroll a list by rewriting its y and toggling its
 * children's shown bits.
 */
import javax.microedition.lcdui.Graphics;

public class GuiItems extends LayoutConstants {

	// item format:
	//  0 - type
	//  1 - x
	//  2 - y
	//  3 - relative to parent
	//  4 - width
	//  5 - height
	//  6 - align
	//  7 - visible bits mask
	//  8 - visible bits (high bit: shown)
	//  9 - data 0
	// 10 - data 1
	// 11 - data 2
	// 12 - state
	// 13 - state matcher
	// 14 - num child slots (two ids each)
	// 15..N children

	private static final int[][]	items			= new int[512][];
	/**
	 * Starts at 1, so slot 0 never holds an element and id 0 can mark an empty high half in a
	 * packed child slot; reset returns it to 1.
	 */
	private static short			itemCount		= 1;

	/**
	 * Pool for type 5 elements, which store an index into this array in field 9 rather than the
	 * String itself.
	 */
	private static final String[]	strings			= new String[128];
	private static int				stringCount		= 0;

	/**
	 * Global visibility bits: an element is drawn only if its field 8 shares at least one bit with
	 * this mask.
	 */
	private static int				flags			= 0;
	/**
	 * Bits that switch sprite and repeated elements to their alternate frame when they overlap the
	 * element's alt bit in field 11.
	 */
	private static int				altMask			= 0;

	// the focused overflowing label: its y, text width and clip width (the marquee range)
	public static int				focusedRef, focusedWidth, focusedClipWidth;

	/**
	 * Creates a plain container (type 0), which draws nothing itself and only positions its
	 * children, and appends it to the table.
	 */
	public static final short createItem( int x, int y,
                                          int align, boolean relative, int width,
                                          int height, int screens, int flagBits,
                                          int state, int matcher, short[] children ) {

        return createItemAt( x, y, align, relative, width, height, screens, flagBits, state, matcher, children, -1 );

    }

    /**
     * With at equal to -1 this appends; any other value overwrites that slot in place without
     * changing itemCount, so the returned id is at itself.
     */
    public static final short createItemAt( int x, int y,
                                            int align, boolean relative, int width,
                                            int height, int screens, int flagBits,
                                            int state, int matcher, short[] children, int at ) {

        return allocItem( 0, x, y, align, relative, -1, -1, width, height, -1, screens, flagBits, state, matcher, children, at );

    }

    /**
     * Same as a plain container but keeps minH in data field 9.
     */
    public static final short createItemSized( int x, int y,
                                               int align, boolean relative, int width,
                                               int height, int screens, int flagBits,
                                               int state, int matcher,
                                               int minH, short[] children ) {

        return allocItem( 0, x, y, align, relative, minH, -1, width, height, -1, screens, flagBits, state, matcher, children, -1 );

    }

	/**
	 * A scrolling list (type 6): field 9 holds the number of visible rows, field 10 the pixel step
	 * per row, and field 11 the 1-based first visible entry, which starts at 1.
	 */
	public static final short createTiled( int x, int y,
										   int align, boolean relative, int width,
										   int height, int screens, int flagBits,
										   int state, int matcher, int rows, int step, short[] children ) {

        return allocItem( 6, x, y, align, relative, rows, step, width, height, 1, screens, flagBits, state, matcher, children, -1 );

    }

	public static final short createRepeated( int x, int y,
											  int align, boolean relative, int width,
											  int height, int frame, int altFrame,
											  int altBit, int screens, int flagBits, int state, int matcher ) {

		return createLinked( 2, x, y, align, relative, width, height, frame, altFrame, altBit, screens, flagBits, state, matcher );

	}

	public static final short createSprite( int x, int y,
											int align, boolean relative, int frame,
											int altFrame, int altBit, int screens,
											int flagBits, int state, int matcher ) {

		return createLinked( 1, x, y, align, relative, -1, -1, frame, altFrame, altBit, screens, flagBits, state, matcher );

	}

	public static final short createView( int x, int y,
										  int align, boolean relative, int width,
                                          int height, int textId, int font,
                                          int screens, int flagBits, int state ) {

		// Field 11 holds the font's line height, which case 3 of drawItem passes on to TextPager
		// and drawLines.
		return allocItem( 3, x, y, align, relative, textId, font, width, height, HudText.getScene().getFontHeight( font ), screens, flagBits, state, 0, null, -1 );

	}

	public static final short createAutoItem( int x, int y,
											  int align, boolean relative, int textId,
											  int font, int room, int screens,
											  int flagBits, int state, int matcher ) {

        return createCentered( x, y, align, relative, textId, font, room, screens, flagBits, state, matcher, -1 );

    }

    public static final short createCentered( int x, int y,
                                              int align, boolean relative, int textId,
                                              int font, int room, int screens,
                                              int flagBits, int state, int matcher, int at ) {

        // Field 4 gets the measured width and field 11 the leftover room minus width; for example
        // room 100 and width 120 give -20, which drawItem treats as overflow and scrolls.
        int w = HudText.measureString( textId, font );

        return allocItem( 4, x, y, align, relative, textId, font, w, HudText.getScene().getFontHeight( font ), room - w, screens, flagBits, state, matcher, null, at );

    }

	public static final short createText( int x, int y,
										  int align, boolean relative, String str, int font,
                                          int room, int screens, int flagBits,
                                          int state ) {

		int textW = HudText.getScene().getStringWidth( font, str );

		// Fails through the console assertion when the pool already holds 128 strings.
		Console.getInstance().assertTrue( stringCount < strings.length, "Guif: Increase MAX_STRINGS" );

		strings[stringCount] = str;
		stringCount++;

		// The string index goes into field 9, and field 11 becomes the leftover room, room minus
		// text width; a negative value means the text is wider than its room.
		return allocItem( 5, x, y, align, relative, stringCount - 1, font, textW, HudText.getScene().getFontHeight( font ), room - textW, screens, flagBits, state, 0, null, -1 );

	}

	public static final short createRect( int x, int y,
										  int align, boolean relative, int width,
                                          int height, int color, int screens,
                                          int flagBits, int state, int matcher ) {

		return allocItem( 7, x, y, align, relative, color, -1, width, height, -1, screens, flagBits, state, matcher, null, -1 );

	}

	public static final void paint( Graphics g ) {

		// Only slot 0 exists when itemCount is 1, so there is nothing to draw.
		if ( itemCount > 1 ) {

			// The last registered element is treated as the root; create the root after everything
			// it contains.
			drawItem( g, (short) ( itemCount - 1 ), null );

		}

	}

	/**
	 * Re-measures text elements, for instance after fonts change, and keeps field 11 equal to room
	 * minus width. For example room 100 with old width 80 gives leftover 20; a new width of 90
	 * makes it 20 + 80 - 90 = 10, that is 100 - 90.
	 */
	public static final void refreshSizes() {

        int w;

		for ( int i = 1; i < itemCount; i++ ) {

			int[] item = items[i];

			if ( item[0] == 4 ) {

                w = HudText.measureString( item[9], item[10] );

                item[11] += item[4] - w;
    			item[4] = w;

			} else if ( item[0] == 5 ) {

                String str = strings[item[9]];
    			w          = HudText.getScene().getStringWidth( item[10], str );

                item[11] += item[4] - w;
    			item[4] = w;

			}

		}

	}

	private static final short createLinked( int type, int x,
											 int y, int align,
											 boolean relative, int width,
											 int height, int frame,
											 int altFrame, int altBit, int screens,
											 int flagBits, int state, int matcher ) {

        int frameId;
        int altFrameId = -1;

        // A non-negative frame is loaded through HudText and its size fills in any width or height
        // passed as -1. A negative frame is stored as it is and later picks one of the fixed
        // drawings in drawItem's case 1.
        if ( frame >= 0 ) {

            frameId = HudText.loadFrame( frame );

            if ( altFrame != -1 ) {

                altFrameId = HudText.loadFrame( altFrame );

            }

            if ( width == -1 ) {

                width = HudText.getItemWidth( frameId );

            }

            if ( height == -1 ) {

                height = HudText.getItemHeight( frameId );

            }

        } else {

            frameId = frame;
            altFrameId = altFrame;

        }

		return allocItem( type, x, y, align, relative, frameId, altFrameId, width, height, altBit, screens, flagBits, state, matcher, null, -1 );

	}

	private static final short allocItem( int type, int x,
										  int y, int align,
										  boolean relative, int dat0,
										  int dat1, int width,
                                          int height, int dat2,
                                          int screens, int flagBits,
                                          int state, int matcher,
                                          short[] children, int at ) {

		int numShorts, u;
		// Two child ids share one int, so the slot count rounds up: 3 children give (3 + 1) / 2 =
		// 2 slots.
		int[] item = new int[15 + ( numShorts = ( (u = ( children != null ? children.length : 0 ) ) + 1 ) / 2 )];

		item[0]  = type;
		item[1]  = x;
		item[2]  = y;
		item[6]  = align;
		item[3]  = relative ? 1 : 0;
		item[4]  = width;
		item[5]  = height;
		item[9]  = dat0;
		item[10] = dat1;
		item[11] = dat2;
		item[7]  = screens;
		// The high bit is the shown flag; refreshSelection clears and sets it to hide entries
		// outside a list's window.
		item[8]  = flagBits | 0x80000000;
		item[12] = state;
		item[13] = matcher;
		item[14] = numShorts;

		// u now says whether the child count is odd, so the last slot's high half stays 0, which
		// readers treat as no child. For children {3, 4, 5} the slots become 3 | 4 << 16 and 5.
		u = u % 2 != 0 ? 1 : 0;

		// two child ids are packed into each int
		for ( int i = 0; i < numShorts; i++ ) {

			item[15 + i] = children[2 * i];

			if ( i != numShorts - 1 || u == 0 ) {

				// Child ids are sign-extended shorts, so this packing relies on ids staying below
				// 32768; the table holds only 512.
				item[15 + i] |= children[2 * i + 1] << 16;

			}

		}

		if ( at == -1 ) {

			return registerItem( item );

		} else {

			items[at] = item;

			return (short) at;

		}

	}

	private static final short registerItem( int[] item ) {

		// Fails through the console assertion when all 512 slots are used; ids are never reused
		// until reset.
		Console.getInstance().assertTrue( itemCount < items.length, "Guif: Increase MAX_ITEMS" );

		items[itemCount] = item;
		itemCount++;
		return (short) ( itemCount - 1 );

	}

	private static final boolean isVisible( int[] item ) {

		if ( item == null ) {

			return false;

		}

		// All three tests must pass: the screen bits in field 7 match the Cursor state, field 8
		// shares a bit with the global flags, and the shown bit is set.
		if ( ( item[7] & Cursor.getState() ) != 0 && ( item[8] & flags ) != 0 && ( item[8] & 0x80000000 ) != 0 ) {

			return true;

		} else {

			return false;

		}

	}

    private static final void drawItem( Graphics g, short iId, int[] par ) {

		int[] item;

		if ( !isVisible( item = items[iId] ) ) {

			return;

		}

		// store original position, restored after drawing
		int origX = item[1];
		int origY = item[2];

		// Offsets are applied in place to the stored array, so the restore at the end of this
		// method is what stops them from piling up frame after frame.
		applyParentOffset( item, par );

		int coords[] = WaveScheduler.computeOffsets( item[1], item[2], item[12] );

		// allow custom layouts
		item[1] = coords[0];
		item[2] = coords[1];

		switch ( item[0] ) {

			case 5:

				TextRenderer.setFont( g, item[10] );

				HudText.getScene().drawString( g, strings[item[9]], item[1], item[2], item[6], -1 );

			    break;

			case 1:

				// Field 11 is the alt bit; when it overlaps altMask the alternate frame in field
				// 10 is used instead of field 9.
				int data = ( item[11] & altMask ) != 0 ? 10 : 9;

				if ( item[data] >= 0 ) {

					HudText.drawItemAt( g, item[data], item[1], item[2], item[6] );

				} else {

					// Negative frame codes draw fixed banners and strips sized from the layout
					// constants instead of a loaded frame.
					if ( item[data] == -20 || item[data] == -40 ) {

						g.setColor( 0x000000 );

						g.fillRect( ( ( HudText.getViewWidth() - bannerWidth ) >> 1 ) + 1, item[2] + 1, bannerWidth - 1, bannerHeight - 1 );

						g.setColor( 0x70D4D8 );

						g.drawRect( ( HudText.getViewWidth() - bannerWidth ) >> 1, item[2], bannerWidth, bannerHeight );
						g.drawRect( ( HudText.getViewWidth() - bannerWidth ) >> 1, item[2] + 6 - 1, bannerWidth, bannerHeight - 2 * 6 + 2 );

						g.setColor( 0x296768 );

						g.fillRect( ( ( HudText.getViewWidth() - bannerWidth ) >> 1 ) + 1, item[2] + 6, bannerWidth - 1, bannerHeight - 2 * 6 + 1 );

					} else if ( item[data] == -10 || item[data] == -30 ) {

						g.setColor( 0x000000 );

						g.fillRect( ( ( HudText.getViewWidth() - bannerWidth ) >> 1 ) + 1, item[2] + 1, bannerWidth - 1, bannerHeight - 1 );

						g.setColor( 0xFFD7D3 );

						g.drawRect( ( HudText.getViewWidth() - bannerWidth ) >> 1, item[2] + 6 - 1, bannerWidth, bannerHeight - 2 * 6 + 2 );

						g.setColor( 0x296768 );

						g.fillRect( ( ( HudText.getViewWidth() - bannerWidth ) >> 1 ) + 1, item[2] + 6, bannerWidth - 1, bannerHeight - 2 * 6 + 1 );

						g.setColor( 0xFF8675 );

						g.drawRect( ( HudText.getViewWidth() - bannerWidth ) >> 1, item[2], bannerWidth, bannerHeight );

					} else if ( item[data] == -50 ) {

						g.setColor( 0xA8D2EB );

						g.drawLine( 0, resolveWidth( 284 ) + centerWidth, HudText.getViewWidth(), resolveWidth( 284 ) + centerWidth );

						g.setColor( 0x416176 );

						g.fillRect( 0, resolveWidth( 284 ) + centerWidth + 1, HudText.getViewWidth(), 39 );

					} else if ( item[data] == -60 ) {

						g.setColor( 0x233343 );

						g.fillRect( 0, resolveWidth( 284 ), HudText.getViewWidth(), centerWidth );

						g.setColor( 0x324454 );

						for ( int i = 0, lines = HudText.getViewHeight() / 9; i < lines; i++ ) {

							g.drawLine( 0, resolveWidth( 284 ) + i * 9, HudText.getViewWidth(), resolveWidth( 284 ) + i * 9 );

						}

					} else if ( item[data] == -80 ) {
					} else if ( item[data] == -90 ) {
					} else if ( item[data] == -100 ) {
					}

				}

				break;

			case 2:

				data = ( item[11] & altMask ) != 0 ? 10 : 9;

				if ( item[data] >= 0 ) {

					// draw repeated item
					int frame;
					int w = HudText.getItemWidth( frame = item[data] );
					int h = HudText.getItemHeight( frame );

					// Tiles the frame over the box. A last tile that would spill past the edge is
					// pulled back to end at the edge and overlaps the previous one: width 20 with
					// tiles 8 wide draws at 0, 8 and 12.
					for ( int j = 0; j < item[5]; j += h ) {

						if ( j + h > item[5] ) {

							j = item[5] - h;

						}

						for ( int i = 0; i < item[4]; i += w ) {

							if ( i + w > item[4] ) {

								i = item[4] - w;

							}

							HudText.drawItemAt( g, item[data], item[1] + i, item[2] + j, item[6] );

						}

					}

				}

				break;

			case 6: {

				int oX = item[1];
				int oY = item[2];

				item[2] += ( item[11] - 1 ) * item[10];

				applyAlignment( item );

				item[1] = oX;
				item[2] = oY;

				break;
			}

			case 7:

				g.setColor( item[9] );
				g.fillRect( item[1], item[2], item[4], item[5] );

				break;

			case 4:

				TextRenderer.setFont( g, item[10] );

				// Maps Cursor position 1 to 6 onto bits 1 << 2 to 1 << 7, any other value onto 1
				// << 2; an entry whose matcher in field 13 equals this bit is the focused one.
				data = Cursor.getPosition();

                switch ( data ) {

                    case 1:
    				    data = 1 << 2;
                        break;

                    case 2:
    				    data = 1 << 3;
                        break;

                    case 3:
    				    data = 1 << 4;
                        break;

                    case 4:
    				    data = 1 << 5;
                        break;

                    case 5:
    				    data = 1 << 6;
                        break;

                    case 6:
    				    data = 1 << 7;
                        break;

                    default:
        				data = 1 << 2;
                        break;

                }

                int w = item[4];
                // Field 11 is room minus width, so this adds back to the room the text was given.
                int visibleW = item[11] + w;

                int clipX = g.getClipX();
                int clipWidth = g.getClipWidth();

                int focusW = 0;

				// text wider than its room: clip to the parent's area
				if ( item[11] < 0 ) {

                    overflowing = true;

					// The clip depends on the parent's anchor: right-anchored and HCENTER parents
					// clip to the room, and a parent with no anchor bits clips to its middle 90
					// percent; a width of 100 gives a clip from x + 5 that is 90 wide. par must
					// not be null here, so an overflowing label cannot be the root.
					if ( par[6] == 8 ) {

						g.setClip( par[1] - par[4] + ( par[4] - par[4] * 90 / 100 ), g.getClipY(), visibleW, g.getClipHeight() );

                        focusW = visibleW;

					}

					if ( par[6] == 0 ) {

						g.setClip( par[1] + ( par[4] - par[4] * 90 / 100 ) / 2, g.getClipY(), par[4] * 90 / 100, g.getClipHeight() );

                        focusW = par[4] * 90 / 100;

					}

					if ( par[6] == 1 ) {

						g.setClip( par[1] - visibleW / 2, g.getClipY(), visibleW, g.getClipHeight() );

                        focusW = visibleW;

					}

                    // Moves the text right by half its overflow: text 120 wide in room 100 moves
                    // 10, which puts the left edge of centred text at the left edge of its room.
                    int inc = ( w - visibleW ) / 2;

                    item[1] += inc;

				}

                // MenuState.tableB chooses which of the two matcher codes, 0x200 or 0x100, counts
                // as the active table.
                boolean matches = item[13] == 0x200 && MenuState.tableB || item[13] == 0x100 && !MenuState.tableB;

				// Scrolling applies to an overflowing label that matches the active table or the
				// focused bit. While overflowing is set it also applies to a focused label at the
				// same y as the last one recorded.
				if ( ( ( item[11] < 0 ) && ( matches ) ) ||
					 ( ( overflowing ) && ( item[13] == data ) && ( item[2] == focusedRef ) || ( item[11] < 0 ) ) &&
					 ( item[13] == data ) ) {

                    // Publishes the scroll range and position of the focused label through the
                    // public static fields.
                    focusedWidth = item[4];
                    focusedClipWidth = focusW;
                    focusedRef = item[2];

					HudText.drawCachedText( g, item[9], item[1] + MenuState.marqueeX, item[2], item[6] );

				} else {

					HudText.drawCachedText( g, item[9], item[1], item[2], item[6] );

				}

				// Restores only the horizontal clip saved before the overflow handling; the
				// vertical clip was not changed.
				g.setClip( clipX, g.getClipY(), clipWidth, g.getClipHeight() );

				break;

			case 3:

				// The pager is reloaded only when it holds a different text id, so repainting the
				// same view keeps its page state. Alignment is applied only to get the top-left
				// origin for the pager and is undone at once.
				if ( TextPager.getTextId() != item[9] ) {

					// rebuild if needed

					int oX = item[1];
					int oY = item[2];

					applyAlignment( item );

					TextPager.setOrigin( item[1], item[2] );
					TextPager.loadPage( item[9], item[10], item[4], item[5], item[11] );

					item[1] = oX;
					item[2] = oY;

				}

				TextRenderer.setFont( g, item[10] );

				// Clips to the page area so that lines scrolled past the top or bottom do not
				// show, then resets the clip to the full view afterwards.
				g.setClip( 0, TextPager.getPageTop(), HudText.getViewWidth(), item[5] );

				HudText.getScene().drawLines( g, TextPager.getLines(), item[1], item[2] - TextPager.getBufferLength(), item[6], item[11] );

				g.setClip( 0, 0, HudText.getViewWidth(), HudText.getViewHeight() );

				break;

			default:
				break;
		}

		// Children get this element as their parent while its adjusted x and y are still in place,
		// because the restore happens after the loop. A zero high half ends the list.
		for ( int i = 0; i < item[14]; i++ ) {

			drawItem( g, (short) ( item[15 + i] & 0xFFFF ), item );

			if ( item[15 + i] >> 16 != 0 ) {

				drawItem( g, (short) ( item[15 + i] >> 16 ), item );

			}

		}

		item[1] = origX;
		item[2] = origY;

	}

	private static final void applyParentOffset( int[] item, int[] par ) {

		// Non-relative children keep absolute coordinates and ignore the parent entirely.
		if ( item[3] == 0 ) {

			return;

		}

		// Children flagged as relative take the parent's position. The parent's anchor (right,
		// centre, bottom or vcentre) is first moved back to its top-left, then
		// the child's own anchor picks a point in the parent box.
		item[2] += par[2];
		item[1] += par[1];

		// Example: a parent at x 100, anchored RIGHT and 40 wide, has its left edge at 60; a child
		// anchored HCENTER then adds 20, giving 80 plus the child's own x.
		if ( ( par[6] & Graphics.RIGHT ) != 0 ) {

			item[1] -= par[4];

		} else if ( ( par[6] & Graphics.HCENTER ) != 0 ) {

			item[1] -= par[4] / 2;

		}

		if ( ( par[6] & Graphics.BOTTOM ) != 0 ) {

			item[2] -= par[5];

		} else if ( ( par[6] & Graphics.VCENTER ) != 0 ) {

			item[2] -= par[5] / 2;

		}

		if ( ( item[6] & Graphics.RIGHT ) != 0 ) {

			item[1] += par[4];

		} else if ( ( item[6] & Graphics.HCENTER ) != 0 ) {

			item[1] += par[4] / 2;

		}

		if ( ( item[6] & Graphics.BOTTOM ) != 0 ) {

			item[2] += par[5];

		} else if ( ( item[6] & Graphics.VCENTER ) != 0 ) {

			item[2] += par[5] / 2;

		}

	}

	/**
	 * Turns an anchored position into a top-left one using the element's own width and height;
	 * callers save and restore x and y around it.
	 */
	private static final void applyAlignment( int[] item ) {

		if ( ( item[6] & Graphics.RIGHT ) != 0 ) {

			item[1] -= item[4];

		} else if ( ( item[6] & Graphics.HCENTER ) != 0 ) {

			item[1] -= item[4] / 2;

		}

		if ( ( item[6] & Graphics.BOTTOM ) != 0 ) {

			item[2] -= item[5];

		} else if ( ( item[6] & Graphics.VCENTER ) != 0 ) {

			item[2] -= item[5] / 2;

		}

	}

	/**
	 * Clears both tables so that ids and string indexes start again at 1 and 0.
	 */
	public static void reset() {

		int i;

		for ( i = 0; i < items.length; i++ ) {

			items[i] = null;

		}

		itemCount = 1;

		for ( i = 0; i < strings.length; i++ ) {

			strings[i] = null;

		}

		stringCount = 0;

	}

	public static final void setFrame( short elem, int index ) {

		// Stores the id returned by HudText.loadFrame in place of the primary frame; width and
		// height are left unchanged.
		items[elem][9] = HudText.loadFrame( index );

	}

	/**
	 * Replaces the pooled string in place and re-measures its width; the string slot keeps its
	 * index.
	 */
	public static final void setText( short elem, String s ) {

		int[] item = items[elem];

		int index = item[9];

		strings[index] = s;
		item[4] = HudText.getScene().getStringWidth( item[10], s );

	}

	/**
	 * Scrolls a list by one row or wraps it, then updates which entries are shown. The Cursor
	 * position must already point at the new 1-based entry. Lists whose entries all fit, with
	 * count no greater than the rows in field 9, never scroll.
	 */
	public static final void moveSelection( short item, int direction ) {

		int option = Cursor.getPosition();
		int[] elem = items[item];

		int numEntries = getEntryCount( item );

		if ( numEntries <= elem[9] ) {

			return;

		}

		if ( direction > 0 ) {

			// Moving forward onto entry 1 means the cursor wrapped, so the list jumps back: y
			// regains (first - 1) steps and first becomes 1.
			if ( option == 1 ) {

				elem[2] += ( elem[11] - 1 ) * elem[10];
				elem[11] = 1;

			} else if ( option > elem[11] + elem[9] - 1 ) {

				elem[2] -= elem[10];
				elem[11]++;

			}

			refreshSelection( item );

		} else if ( direction < 0 ) {

			// Wrapping onto the last entry shows the final window. With 8 entries, 3 rows and a
			// step of 20, first becomes 6 and y drops by 5 × 20 = 100, which assumes the list was
			// at first 1.
			if ( option == numEntries ) {

				elem[2] -= ( numEntries - elem[9] ) * elem[10];
				elem[11] = numEntries - elem[9] + 1;

			} else if ( option < elem[11] ) {

				elem[2] += elem[10];
				elem[11]--;

			}

			refreshSelection( item );

		}

	}

	public static final void refreshSelection( short item ) {

		int[] elem = items[item];

		int i = 0, j = 0;
		boolean highHalf = false;

		// Walks the children in entry order, low half then high half of each slot, and advances j
		// only after a high half. A zero high half means an odd count has ended.
		for ( i = 0; i < elem[14] * 2; i++ ) {

			int[] child;

			if ( !highHalf ) {

				int k = elem[15 + j] & 0xFFFF;
				child     = items[k];

			} else {

				int k;

				if ( ( k = elem[15 + j] >> 16 ) != 0 ) {

					child = items[k];

					j++;

				} else {

					break;

				}

			}

			// Entries numbered first to first + rows - 1 keep their shown bit; all others are
			// hidden. For example first 2 and rows 3 show entries 2, 3 and 4.
			if ( ( i + 1 < elem[11] ) || ( i + 1 > elem[11] + elem[9] - 1 ) ) {

				child[8] &= 0x7FFFFFFF;

			} else {

				child[8] |= 0x80000000;

			}

			highHalf = !highHalf;

		}

	}

	public static final int getEntryCount( short elem ) {

		int[] item = items[elem];

		int numEntries = item[14] * 2;

		// The last slot's empty high half marks an odd count: 3 children use 2 slots, giving 4 -
		// 1.
		if ( item[15 + item[14] - 1] >> 16 == 0 ) {

			numEntries--;

		}

		return numEntries;

	}

	/**
	 * For a list this is the 1-based first visible entry.
	 */
	public static final int getPosition( short item ) {

		return items[item][11];

	}

	/**
	 * Scrolls up one row with no bounds check; callers must keep field 11 at 1 or above.
	 */
	public static final void selectPrevious( short item ) {

		int[] elem = items[item];

		elem[2] += elem[10];
		elem[11]--;

		refreshSelection( item );

	}

	/**
	 * Scrolls down one row with no bounds check, so y moves by one step against the change in
	 * first.
	 */
	public static final void selectNext( short item ) {

		int[] elem = items[item];

		elem[2] -= elem[10];
		elem[11]++;

		refreshSelection( item );

	}

	public static final void selectFirst( short item ) {

		int[] elem = items[item];

		elem[2] += ( elem[11] - 1 ) * elem[10];
		elem[11] = 1;

		refreshSelection( item );

	}

	/**
	 * OR-ing bits that are already set has no further effect, so the check only avoids a needless
	 * write.
	 */
	public static final void setFlag( int mask ) {

		if ( !isFlagSet( mask ) ) {

			flags |= mask;

		}

	}

	public static final void clearFlag( int mask ) {

		if ( isFlagSet( mask ) ) {

			flags &= ~mask;

		}

	}

	public static final boolean isFlagSet( int mask ) {

		return ( ( flags & mask ) != 0 ) ? true : false;

	}

	/**
	 * Bits accumulate until clearAltMask removes them.
	 */
	public static final void setAltMask( int mask ) {

		altMask |= mask;

	}

	public static final void clearAltMask( int mask ) {

		altMask &= ~mask;

	}

}
