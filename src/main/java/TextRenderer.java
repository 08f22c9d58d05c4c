/*
 * Loads packed text tables and decodes them to strings, wraps text to a pixel width, and draws it.
 * Text can be drawn with system Fonts or with sprite glyph sheets. Six font slots are shared as
 * static arrays: a slot with a non-null fonts entry uses the system font and colors. Otherwise the
 * slot uses glyphHandles and glyphData, filled by loadGlyph. setFont chooses currentFont, which
 * drawText reads, so setFont must run before drawing. wrapText encodes a String into the same byte
 * format that loadText produces, so both paths go through wrapBytes.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class TextRenderer extends SheetRenderer {

	public static Font[] fonts = new Font[6];
	public static int[] colors = new int[6];

	/**
	 * For glyph fonts, glyphData[i][0] is the glyph count. Its [1] packs the space width in the
	 * low byte and a signed per-character spacing in the high byte. Entries from [2] on are the
	 * characters, in frame order.
	 */
	public static int[] glyphHandles = new int[6];
	public static short[][] glyphData = new short[6][];

	public static int currentFont = -1;

	/**
	 * Each entry holds one string record, or null for an empty entry; getText and getTextBytes
	 * need loadText to have run first.
	 */
	public static byte[][] textData;


	public final void loadText( int id ) {
		textData = null;
		byte[] buffer = loadResource( Assets.getTextResourceId(id), -1 );

		if ( buffer != null ) {

			int numStrings;
			textData = new byte[ numStrings = Assets.readShort(buffer, 0) ][];

			int offset = 2;

			for ( int i = 0; i < numStrings; i++ ) {
				// The low two bits of info give the bytes per character, and bit 0x04 marks a
				// break table. A zero info byte is a one-byte empty entry that leaves textData[i]
				// null.
				byte info = buffer[ offset ];

				if ( info != 0 ) {
					short numBreaks = (info & 0x04) != 0 ? Assets.readShort(buffer, offset + 3) : 0;

					int charType = info & 0x03;
					short strLength = Assets.readShort(buffer, offset + 1);

					// string size === 3 header bytes + strlen * chartype size + (2 bytes break count + breaks * breakstype size)
					// a break takes [1..2] bytes, depending on strLength
					int length = 3 + strLength * charType + ( numBreaks != 0 ? 2 + numBreaks * ( strLength > 255 ? 2 : 1 ) : 0 );

					// For example, info 0x05 with strLength 10 and 2 breaks gives 3 + 10 + 2 + 2 =
					// 17 bytes, copied whole, header included.
					textData[i] = new byte[ length ];
					System.arraycopy(buffer, offset, textData[i], 0, length);

					offset += length;
				} else {
					offset++;
				}
			}
		}
	}


	public static String decodeString( byte[] data ) {
		short strLen = Assets.readShort(data, 1);

		// A break count, when present, adds 2 header bytes before the characters; the break table
		// after them is ignored here.
		int offset = (data[0] & 0x04) != 0 ? 5 : 3;
		char[] chars = new char[strLen];

		// check char type
		if ( (data[0] & 0x03) == 1 )
			for ( int i = 0; i < strLen; i++ )
				chars[i] = (char) (data[ offset + i ] & 0xff);
		else
			for ( int i = 0; i < strLen; i++ )
				chars[i] = (char) Assets.readShort( data, offset + ( i << 1 ) );

		return new String(chars);
	}


	public static byte[] encodeString( String string ) {
		// Always writes 2-byte characters with no breaks, so "Hi" becomes 7 bytes: flag 0x02, the
		// length in two bytes, then two bytes per char, high byte first.
		byte[] data = new byte[ 3 + ( string.length() << 1 ) ];
		data[0] = 0x02; // 2-byte chars, no breaks
		data[1] = (byte) ( string.length() >> 8 );
		data[2] = (byte) ( string.length() );

		for ( int i = 0; i < string.length(); i++ ) {
			char c = string.charAt( i );
			data[ 3 + ( i << 1 ) ] = (byte) ( c >> 8 );
			data[ 4 + ( i << 1 ) ] = (byte) ( c );
		}

		return data;
	}


	public static byte[] getTextBytes( int textIndex ) {
		return textData[ textIndex ];
	}


	public final String getText( int textIndex ) {
		byte[] data;
		if (( data = getTextBytes( textIndex )) != null )
			return decodeString( data );
		return null;
	}


	/**
	 * Returns one string per line, no wider than width in pixels where words allow. Lines end at
	 * '\n', at spaces, and at manual break positions, which get a trailing "-". Returns null for
	 * null data.
	 */
	public final String[] wrapBytes( byte[] data, int fontIndex, int width ) {
		if ( data == null )
			return null;

		String[] result = null;

		short strLen = Assets.readShort(data, 1);
		short numBreaks = (data[0] & 0x04) != 0 ? Assets.readShort(data, 3) : 0;

		int offset = numBreaks != 0 ? 5 : 3;
		int charType = data[0] & 0x03;

		// The sentinel '\n' at strLen makes the main loop flush the last line without any special
		// case.
		char[] chars = new char[ strLen + 1 ]; // extra 1 for '\n'
		int[] widths = new int[ strLen + 1 ];

		// load string as chars
		if ( charType == 1 )
			for ( int i = 0; i < strLen; i++ )
				chars[i] = (char) (data[ offset + i ] & 0xff);
		else
			for ( int i = 0; i < strLen; i++ )
				chars[i] = (char) Assets.readShort( data, offset + ( i << 1 ) );

		// insert extra char
		chars[ strLen ] = '\n';

		int res = 0;

		for ( int i = 0; i < strLen; i++ ) {
			widths[i] = getCharWidth( fontIndex, chars[i] );
			res += widths[i];
		}

		// the string fits, no breaks, etc - return it as-is
		if ( res <= width ) {
			// Despite its name, fits becomes true when the text contains a '\n'. Such text falls
			// through to full wrapping even when it is narrow enough.
			boolean fits = false;
			for ( int i = 0; i < strLen; i++ ) {
				if ( chars[i] == '\n' ) {
					fits = true;
					break;
				}
			}
			if ( !fits ) {
				result = new String[1];
				result[0] = replaceNbsp( new String(chars, 0, strLen) );
				return result;
			}
		}

		int[] breaks = null;

		// get manual breaks, if any
		if ( numBreaks != 0 ) {
			breaks = new int[ numBreaks ];

			// less than 256 characters -> only one byte per break
			if ( strLen < 256 ) {
				for ( int i = 0; i < numBreaks; i++ )
					breaks[i] = data[ offset + strLen * charType + i ] & 0xff;
			} else {
				for ( int i = 0; i < numBreaks; i++ )
					breaks[i] = Assets.readShort( data, offset + strLen * charType + ( i << 1 ) );
			}
		}

		int spaceWidth = getCharWidth( fontIndex, ' ' );
		int dashWidth = getCharWidth( fontIndex, '-' );

		// 1st pass - get line count, 2nd pass - wrap text
		for ( int pass = 0; pass < 2; pass++ ) {
			int lineIndex = 0;

			// start index of the current line
			int lastLineBreak = 0;

			int wordLength = 0;
			int wordWidth = 0;

			// width of the current line
			int lineLength = 0;

			int breakIndex = 0;

			for ( int i = 0; i <= strLen; i++ ) {
				char c = chars[i];

				// Break offsets must ascend, because breakIndex only moves forward and each offset
				// is matched once.
				boolean manualBreak = breakIndex < numBreaks && i == breaks[ breakIndex ];
				boolean wordBreak = c == ' ' || c == '\n' || manualBreak;

				if ( wordBreak ) {
					boolean wordBreaks = false;

					int padding = 0;
					if ( manualBreak )
						padding = dashWidth;

					// A manual break reserves room for the dash. When the word overflows, the line
					// so far is emitted and the word starts the next line. For example, with width
					// 50, chars 10 wide and space 4, "ab cd ef" gives "ab cd" and "ef".
					wordBreaks = lineLength + wordWidth + padding > width;

					if ( wordBreaks ) {
						int wordStartOffset = i - wordLength;

						int len = wordStartOffset - lastLineBreak;

						// An empty current line is not emitted, so a single word wider than width
						// stays on its own line, unsplit.
						if ( lineLength != 0 ) {
							if ( pass == 1 ) {
								// The space before the overflowing word is trimmed. A "-" is added
								// when the word begins exactly at the previous manual break.
								result[ lineIndex ] = new String( chars, lastLineBreak, len - ( chars[ wordStartOffset - 1 ] == ' ' ? 1 : 0 ) );
								if ( numBreaks != 0 && breakIndex != 0 && breaks[ breakIndex - 1 ] == wordStartOffset )
									result[ lineIndex ] += "-";
							}

							lineIndex++;
						}

						lastLineBreak = wordStartOffset;
						lineLength = 0;
					}

					if ( c == ' ' )
						lineLength += spaceWidth;

					lineLength += wordWidth;

					// mark the dash char as new break start
					if ( manualBreak ) {
						// The character at a manual break position becomes the first character of
						// the next word.
						wordLength = 1;
						wordWidth = widths[ i ];
					} else {
						wordLength = 0;
						wordWidth = 0;
					}

					// line break - finish this line and start a new one
					if ( c == '\n' ) {
						if ( pass == 1 )
							result[ lineIndex ] = new String( chars, lastLineBreak, i - lastLineBreak );
						lineIndex++;

						lastLineBreak = i + 1;
						lineLength = 0;
					}
				} else {
					// The characters 0xac and 0xa0 measure as a space but do not split words;
					// replaceNbsp later turns them into real spaces.
					if ( c == 0xac || c == 0xa0 )
						wordWidth += spaceWidth;
					else
						wordWidth += widths[ i ];

					if ( !manualBreak )
						wordLength++;
				}

				if ( manualBreak ) {
					breakIndex++;
				}
			}

			// create array for all lines counted in the 1st pass
			if ( pass == 0 )
				result = new String[ lineIndex ];
		}

		// Runs over every line, including those cut at '\n', so no non-breaking marker reaches the
		// caller.
		for ( int i = 0; i < result.length; i++ )
			result[i] = replaceNbsp( result[i] );

		return result;
	}


	public final String[] wrapText( String string, int fontIndex, int width ) {
		return wrapBytes( encodeString( string ), fontIndex, width );
	}


	/**
	 * Each replace call swaps only the first match, so the loops repeat until none remain.
	 */
	public static String replaceNbsp(String s) {
		while (s.indexOf('\u00ac') != -1) {
			s = replace(s, "\u00ac", " ");
		}
		while (s.indexOf(0xa0) != -1) {
			s = replace(s, "\u00a0", " ");
		}
		return s;
	}


	/**
	 * Replaces only the first occurrence; the original is returned unchanged when there is no
	 * match.
	 */
	public static String replace(String aTarget, String aSearch, String aReplace) {
		int idx = aTarget.indexOf(aSearch);
		if (idx == -1) {
			return aTarget;
		}
		String prefix = aTarget.substring(0, idx);
		String remainder = null;
		if (idx != aTarget.length() - aSearch.length()) {
			remainder = aTarget.substring(idx + aSearch.length());
		} else {
			remainder = "";
		}
		return (prefix + aReplace + remainder);
	}


	public final int loadGlyph( int index, int spriteIdx ) {
		// The sheet handle from loadFrameIndex identifies the glyph set. A slot that already holds
		// the same handle is reused.
		int spriteHandle = loadFrameIndex( index + 1, spriteIdx, 0x01, true );

		// 1st pass - find cached glyph index
		for ( int i = 0; i < 6; i++ ) {
			if ( glyphData[i] != null && glyphHandles[i] == spriteHandle )
				return i;
		}

		// 2nd pass - find empty slot
		for ( int i = 0; i < 6; i++ ) {
			// A slot must hold neither a system font nor glyphs. If all six are taken, the handle
			// just obtained is released and -1 is returned.
			if ( fonts[i] == null && glyphData[i] == null ) {
				glyphData[i] = loadGlyphTable( index );
				glyphHandles[i] = spriteHandle;
				return i;
			}
		}

		release( spriteHandle );

		return -1;
	}


	/**
	 * Clears both kinds of slot content, and releases the sprite handle only when glyphs were
	 * loaded.
	 */
	public final void releaseFont( int index ) {
		fonts[index] = null;

		if ( glyphData[index] != null ) {
			release( glyphHandles[index] );
			glyphData[index] = null;
		}
	}


	/**
	 * Linear search giving the frame index of c in the glyph sheet, or -1 for unknown characters
	 * and system-font slots.
	 */
	public static int findGlyph( int fontIndex, char c ) {
		if ( glyphData[fontIndex] != null ) {
			int numLetters = glyphData[fontIndex][0];

			for ( int j = 0; j < numLetters; j++ )
				if ( glyphData[fontIndex][2 + j] == c )
					return j;
		}

		return -1;
	}


	public final int getFontHeight( int index ) {
		if ( fonts[index] == null )
			return getFrameMetric( glyphHandles[index], 0, 0, 5 );
		else
			return 0 + fonts[ index ].getHeight();
	}


	public final int getStringWidth( int fontIndex, String string ) {
		int width = 0;

		int length = string.length();
		for ( int j = 0; j < length; j++ ) {
			char c = string.charAt(j);
			width += getCharWidth( fontIndex, c );
		}

		return width;
	}


	public final int getCharWidth( int fontIndex, char c ) {
		if ( fonts[fontIndex] == null ) {
			if (c == ' ') {
				// A space uses the stored width plus the signed spacing byte, with no frame
				// lookup. Other glyphs use frame metric 6 plus the same spacing.
				return (glyphData[fontIndex][1] & 0xff) + (byte) (glyphData[fontIndex][1] >> 8);
			}

			return getFrameMetric( glyphHandles[fontIndex], findGlyph( fontIndex, c ), 0, 6 ) + (byte) (glyphData[fontIndex][1] >> 8);
		} else {
			return fonts[fontIndex].charWidth( c );
		}
	}


	public static void setFont( Graphics g, int fontIndex ) {
		if ( fonts[fontIndex] != null )
			g.setFont( fonts[fontIndex] );
		// Records the slot even for glyph fonts, which have no Font to set, because drawText
		// always reads currentFont.
		currentFont = fontIndex;
	}


	/**
	 * Draws length characters from string, or from chars when string is null, starting at start. A
	 * spacing of -1 uses natural widths; any other value sets a fixed advance per character.
	 */
	public final void drawText( Graphics g, String string, char[] chars, int start, int length, int x, int y, int flags, int spacing ) {
		// skip off-screen text
		if ( y < -75 || y > 375 )
			return;

		// Vertical anchors are converted here to TOP by shifting y, so both rendering paths only
		// ever deal with a top edge.
		if ( (flags & ( Graphics.VCENTER | Graphics.BOTTOM )) != 0 ) {
			int height = getFontHeight( currentFont );

			if ( (flags & Graphics.VCENTER) != 0 ) {
				y -= height >> 1;
			} else if ( (flags & Graphics.BOTTOM) != 0 ) {
				y -= height;
			}

			flags = (flags & ~( Graphics.VCENTER | Graphics.BOTTOM )) | Graphics.TOP;
		}

		if ( fonts[currentFont] == null ) {
			// draw text using sprite glyphs
			int spaceWidth = spacing == -1 ? getCharWidth( currentFont, ' ' ) : spacing;

			int spriteHandle = glyphHandles[currentFont];

			// Frame metric 4 of frame 0 is the modulus applied to each glyph's metric 8 when
			// placing it horizontally.
			int frameWidth = getFrameMetric( spriteHandle, 0, 0, 4 );

			// Sprite drawing has no anchor support, so centred or right-aligned text is shifted by
			// its measured width first.
			if ( (flags & ( Graphics.HCENTER | Graphics.RIGHT )) != 0 ) {
				int width = 0;

				if ( spacing == -1 ) {
					for ( int i = 0; i < length; i++ ) {
						char c = ( string != null ) ? string.charAt( start + i ) : chars[ start + i ];
						width += getCharWidth( currentFont, c );
					}
				} else
					width = spacing * length;

				if ( (flags & Graphics.HCENTER) != 0 ) {
					x -= width >> 1;
				} else if ( (flags & Graphics.RIGHT) != 0 )
					x -= width;
			}

			for ( int i = 0; i < length; i++ ) {
				char c = ( string != null ) ? string.charAt( start + i ) : chars[ start + i ];

				if ( c == ' ' ) {
					x += spaceWidth;
					continue;
				}

				int glyphIndex = findGlyph( currentFont, c );

				// Characters without a glyph are skipped and do not advance x.
				if ( glyphIndex != -1 ) {
					drawScaledAnchored( g, spriteHandle, glyphIndex, x - (getFrameMetric( spriteHandle, glyphIndex, 0, 8 ) % frameWidth ), y, Graphics.TOP | Graphics.LEFT );

					if ( spacing == -1 )
						x += getCharWidth( currentFont, c );
					else
						x += spacing;
				}
			}
		} else {
			g.setColor( colors[ currentFont ] );

			if ( spacing == -1 ) {
				if ( string != null ) {
					g.drawString( string, x, y, flags );
				} else {
					g.drawChars( chars, start, length, x, y, flags );
				}
			} else {
				// Fixed spacing draws character by character at TOP | LEFT, so alignment is
				// applied by hand here as in the sprite path.
				if ( (flags & ( Graphics.HCENTER | Graphics.RIGHT )) != 0 ) {
					int width = spacing * length;

					if ( (flags & Graphics.HCENTER) != 0 ) {
						x -= width >> 1;
					} else if ( (flags & Graphics.RIGHT) != 0 )
						x -= width;
				}

				for ( int i = 0; i < length; i++ ) {
					char c = ( string != null ) ? string.charAt( start + i ) : chars[ start + i ];
					g.drawChar( c, x, y, Graphics.TOP | Graphics.LEFT );
					x += spacing;
				}
			}
		}
	}


	public final void drawString( Graphics g, String string, int x, int y, int flags, int spacing ) {
		drawText( g, string, null, 0, string.length(), x, y, flags, spacing );
	}


	public final void drawLines( Graphics g, String[] lines, int x, int y, int flags, int padding ) {
		int numLines = lines.length;

		// Each line takes padding pixels. For example, 3 lines with padding 20, VCENTER and y =
		// 100 move y to 70, and the lines are drawn at 70, 90 and 110.
		if ( (flags & Graphics.VCENTER) != 0 ) {
			y -= ( padding * numLines ) >> 1;
		}

		if ( (flags & Graphics.BOTTOM) != 0 ) {
			y -= padding * numLines;
		}

		// Vertical flags are replaced by TOP, since the block offset is already applied to y.
		flags = (flags & ( Graphics.HCENTER | Graphics.RIGHT | Graphics.LEFT )) | Graphics.TOP;

		for ( int i = 0; i < numLines; i++ ) {
			drawString( g, lines[i], x, y + padding * i, flags, -1 );
		}
	}
}
