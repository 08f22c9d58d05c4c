import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Caches up to 128 decoded resources. keys and sizes hold two ints per slot, hence 256 entries.
 */
public abstract class SpriteBank extends PngEncoder {

  // Per slot: keys holds { resource id, packed palette ids } and sizes holds { width, height }.
  // Slot index = cache slot in frames/frameData/cellImages.
  public int[] keys = new int[256];
  public int[] sizes = new int[256];
  public Image[][] frames = new Image[128][];
  public byte[][] frameData = new byte[128][];
  public boolean[] cellImages = new boolean[128];
  // Whether the slot that allocateFrame last returned was cached before the call.
  private boolean cacheHit;

  /* Unpacks palette indices. Format 0 is run-length coded (index and run
   * length share a byte below 8 bits per pixel); otherwise the indices are
   * bit-packed starting at the low bits of each byte. */
  public static byte[] unpackPixels(byte[] src, int off, int w, int h, int nColors) {
    // Bits per pixel follow the palette size: 2 colors give 1, 3-4 give 2, 5-16 give 4, and more
    // give 8.
    int bitDepth = 8;
    if (nColors <= 2) {
      bitDepth = 1;
    } else if (nColors <= 4) {
      bitDepth = 2;
    } else if (nColors <= 16) {
      bitDepth = 4;
    }
    int count = w * h;
    int i = off;
    byte fmt = src[i++];
    byte[] out = new byte[count];
    if (fmt == 0) {
      int written = 0;
      while (written < count) {
        byte idx;
        int runLen;
        if (bitDepth == 8) {
          idx = src[i++];
          runLen = (src[i++] & 0xFF) + 1;
        } else {
          // At 4 bits the byte 0x35 is index 3 with a run of 5 + 1 = 6. At 8 bits an index byte is
          // followed by a run-minus-one byte, so runs are 1..256.
          idx = (byte) ((src[i] & 0xFF) >> (8 - bitDepth));
          runLen = (src[i++] & ((1 << (8 - bitDepth)) - 1)) + 1;
        }
        for (int k = 0; k < runLen; k++) {
          out[written++] = idx;
        }
      }
    } else {
      int mask = (1 << bitDepth) - 1;
      for (int p = 0; p < count; p++) {
        // Pixel p starts at bit p * bitDepth, low bits first. The mask drops the sign bits that >>
        // copies in from a negative byte.
        out[p] = (byte) ((src[i + ((p * bitDepth) >> 3)] >> ((p * bitDepth) & 7)) & mask);
      }
    }
    return out;
  } // unpackPixels

  // Loads the resource, takes the image at the given index and frees the slot again, unless it
  // was cached already for other code.
  public final Image getImage(int id, int paletteId, int palette2Id, int scale) {
    int cacheId = allocateFrame(id, paletteId, palette2Id, 1 << scale, false);
    Image result = frames[cacheId][scale];
    // Frees the slot only if this call created it, so images other code cached stay loaded.
    if (!cacheHit)
      release(cacheId);
    return result;
  } // getImage

  public final Image getDefaultImage(int id) {
    return getImage(id, -1, -1, 0);
  } // getDefaultImage

  // Loads a resource using the same id for both palette sources.
  public final int loadFrameIndex(int id, int paletteId, int scale, boolean perCell) {
    return allocateFrame(id, paletteId, paletteId, scale, perCell);
  } // loadFrameIndex

  // Returns the cache slot for (id, paletteId, palette2Id), decoding the resource if it is not cached.
  public final int allocateFrame(int id, int paletteId, int palette2Id, int scale, boolean perCell) {
    int slot = -1;

    // -1 selects the resource right after id as palette.
    if (paletteId == -1)
      paletteId = id + 1;

    if (palette2Id == -1)
      palette2Id = id + 1;

    // Example: palette 5 and palette2 6 give 0x00050006. palette2Id must fit in 16 bits or it
    // overwrites paletteId's bits.
    int paletteKey = (paletteId << 16) | palette2Id;

    // already cached? We pack (id, paletteKey) into the keys table.
    cacheHit = true;
    for (int i = 0; i < 128; i++) {
      // A slot matches on id and both palettes; perCell is not part of the key.
      if (frames[i] != null && keys[i<<1] == id && keys[(i<<1)+1] == paletteKey) {
        slot = i;
        return slot;
      }
    }
    cacheHit = false;

    for (int i = 0; i < 128; i++) {
      if (frames[i] == null) {
        slot = i;
        keys[i<<1] = id;
        keys[(i<<1)+1] = paletteKey;
        cellImages[i] = perCell;
        break;
      }
    }

    // decode resource bytes from the asset pool.
    byte[] raw = loadResource(id);
    if (raw != null) {
      byte hint;
      int pOff = 0;

      // peek magic bytes for raw png. Otherwise treat the first byte as format flags.
      if (raw[0] == (byte) 0x89 && raw[1] == 'P' && raw[2] == 'N' && raw[3] == 'G') {
        hint = 0;
      } else {
        hint = raw[pOff++];
      }

      // read width and height if present.
      if (hint != 0) {
        sizes[slot<<1] = Assets.readShort(raw, pOff);
        sizes[(slot<<1)+1] = Assets.readShort(raw, pOff+2);
        pOff += 4;
      }

      // frame table: two shorts of grid size, then 8 bytes per frame.
      if ((hint & 0x80) != 0) {
        short segCount = Assets.readShort(raw, pOff);
        short regionCount = Assets.readShort(raw, pOff+2);
        frameData[slot] = new byte[4 + segCount * regionCount * 8];
        System.arraycopy(raw, pOff, frameData[slot], 0, frameData[slot].length);
        pOff += frameData[slot].length;
      }

      // The low two bits select PNG (0), 8-bit paletted pixels (1) or packed indices (2, 3).
      if ((hint & 3) == 0) {
        // plain png payload. Single-scale.
        frames[slot] = new Image[1];
        try {
          frames[slot][0] = Image.createImage(raw, pOff, raw.length - pOff);
          sizes[slot<<1] = frames[slot][0].getWidth();
          sizes[(slot<<1)+1] = frames[slot][0].getHeight();
        } catch (Exception e) {
          // PNG decode failed; the slot keeps a null image.
        }
      } else {
        // paletted resource. The palette comes from paletteId, overwritten by the start of palette2Id's palette.
        byte[] palette = loadResource(paletteId);
        // palette2's bytes overwrite the start of palette, up to the shorter length.
        if (palette != null && palette2Id != paletteId) {
          byte[] palette2 = loadResource(palette2Id);
          int pLen;
          if (palette2.length < palette.length) {
            pLen = palette2.length;
          } else {
            pLen = palette.length;
          }
          for (int i = 0; i < pLen; i++) {
            palette[i] = palette2[i];
          }
        }

        if ((hint & 3) == 1) {
          // 8-bit pixel data turned into an image with the palette.
          frames[slot] = new Image[1];
          byte[] spec = new byte[raw.length - pOff];
          System.arraycopy(raw, pOff, spec, 0, spec.length);
          frames[slot][0] = toImage(
              sizes[slot<<1], sizes[(slot<<1)+1], 8, palette, spec, true);
        } else if (palette != null) {
          // packed palette indices, turned into images by the subclass.
          byte[] indices = unpackPixels(raw, pOff, sizes[slot<<1], sizes[(slot<<1)+1],
              palette.length >> 2);
          decodeFrame(slot, indices, palette, sizes[slot<<1], sizes[(slot<<1)+1], perCell);
        }
      }
    }
    return slot;
  } // allocateFrame

  // Builds the images of a slot from palette indices and a palette.
  public abstract
  void decodeFrame(int slot, byte[] indices, byte[] palette, int w, int h,
                   boolean perCell);

  // Draws a frame of a slot at the given position.
  public abstract
  void drawFrame(Graphics g, int slot, int cell, int flags, int x, int y);

  // anchor-aware draw: applies the anchor and the frame table offsets, then calls drawFrame.
  public final void drawAnchored(Graphics g, int slot, int cell, int flags, int x, int y, int anchor) {
    int w = getFrameMetric(slot, cell, flags, 4);
    int h = getFrameMetric(slot, cell, flags, 5);
    if ((anchor & Graphics.HCENTER) != 0) {
      x -= w >> 1;
    } else if ((anchor & Graphics.RIGHT) != 0) {
      x -= w;
    }
    if ((anchor & Graphics.VCENTER) != 0) {
      y -= h >> 1;
    } else if ((anchor & Graphics.BOTTOM) != 0) {
      y -= h;
    }
    if (frameData[slot] != null) {
      // The remainder keeps the offset inside one cell.
      x += getFrameMetric(slot, cell, flags, 8) % w;
      y += getFrameMetric(slot, cell, flags, 9) % h;
    }
    drawFrame(g, slot, cell, flags, x, y);
  } // drawAnchored

  // same without flags: reads the offsets straight from the frame table and draws with flag 0.
  public final void drawScaledAnchored(Graphics g, int slot, int cell, int x, int y, int anchor) {
    int scaleX = 1;
    int scaleY = 1;
    if (frameData[slot] != null) {
      scaleX = Assets.readShort(frameData[slot], 0);
      scaleY = Assets.readShort(frameData[slot], 2);
    }
    // Cell size is the full size divided by the grid counts. Unlike drawAnchored, flags are not
    // applied.
    int w = sizes[slot<<1] / scaleX;
    int h = sizes[(slot<<1)+1] / scaleY;
    if ((anchor & Graphics.HCENTER) != 0) {
      x -= w >> 1;
    } else if ((anchor & Graphics.RIGHT) != 0) {
      x -= w;
    }
    if ((anchor & Graphics.VCENTER) != 0) {
      y -= h >> 1;
    } else if ((anchor & Graphics.BOTTOM) != 0) {
      y -= h;
    }
    if (frameData[slot] != null) {
      x += Assets.readShort(frameData[slot], 4 + cell * 8) % w;
      y += Assets.readShort(frameData[slot], 6 + cell * 8) % h;
    }
    drawFrame(g, slot, cell, 0, x, y);
  } // drawScaledAnchored

  public final void release(int slot) {
    // keys and sizes stay as they are; a null frames entry alone makes the slot free for both
    // lookup and allocation.
    frames[slot] = null;
    frameData[slot] = null;
  } // release

  public final int getFrameMetric(int slot, int cell, int flags, int metric) {
    switch (metric) {
      case 0: // full width, swapped by flags
      case 1: // full height, swapped by flags
        // An odd metric + flags picks the height, so flags bit 0 swaps width and height.
        return sizes[(slot<<1) + (((metric + flags) & 1))];
      case 2: // grid columns from the frame table
      case 3: // grid rows from the frame table
        return frameData[slot] != null ? Assets.readShort(frameData[slot], (metric & 1) << 1) : 1;
    }

    int scaleX = 1;
    int scaleY = 1;
    if (frameData[slot] != null) {
      scaleX = Assets.readShort(frameData[slot], 0);
      scaleY = Assets.readShort(frameData[slot], 2);
    }
    switch (metric) {
      case 4: // cell width
      case 5: // cell height
        // Example: width 96 over 3 columns gives 32.
        return (((metric + flags) & 1) == 0 ? sizes[slot<<1] / scaleX : sizes[(slot<<1)+1] / scaleY);
      case 6: // frame table value, swapped by flags
      case 7: // frame table value, swapped by flags
        return frameData[slot] != null
            ? Assets.readShort(frameData[slot], 8 + cell * 8 + (((metric + flags) & 1) << 1))
            : sizes[(slot<<1) + (((metric + flags) & 1))];
      case 8:  // x offset
      case 9:  // y offset
        if (frameData[slot] != null) {
          // count picks the edge: 0 top offset, 1 left offset, 2 bottom margin, 3 right margin.
          // Metric 8 with flags 4 gives 1, shifted to 3, so x is measured from the right.
          int count = (((flags + 1) - (metric & 1)) & 3);
          if (metric == 8 && flags > 3) {
            count = (((count + 2) & 3));
          }
          if (count == 0) {
            return Assets.readShort(frameData[slot], 6 + cell * 8);
          } else if (count == 1) {
            return Assets.readShort(frameData[slot], 4 + cell * 8);
          } else if (count == 2) {
            return sizes[(slot<<1)+1] - Assets.readShort(frameData[slot], 6 + cell * 8) - Assets.readShort(frameData[slot], 10 + cell * 8);
          } else {
            return sizes[slot<<1] - Assets.readShort(frameData[slot], 4 + cell * 8) - Assets.readShort(frameData[slot], 8 + cell * 8);
          }
        }
        return 0;
      default:
        // Unknown metrics give -1.
        return -1;
    }
  } // getFrameMetric
}
