import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class SpriteBank extends PngEncoder {

  // Per slot: keys holds { resource id, packed palette ids } and sizes holds { width, height }.
  // Slot index = cache slot in frames/frameData/sharedFlags.
  public int[] keys = new int[256];
  public int[] sizes = new int[256];
  public Image[][] frames = new Image[128][];
  public byte[][] frameData = new byte[128][];
  public boolean[] sharedFlags = new boolean[128];
  // Whether the slot that allocateFrame last returned was cached before the call.
  private boolean cacheHit;

  /* Unpacks palette indices. Format 0 is run-length coded (index and run
   * length share a byte below 8 bits per pixel); otherwise the indices are
   * bit-packed starting at the low bits of each byte. */
  public static byte[] unpackPixels(byte[] src, int off, int w, int h, int nColors) {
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
        out[p] = (byte) ((src[i + ((p * bitDepth) >> 3)] >> ((p * bitDepth) & 7)) & mask);
      }
    }
    return out;
  } // unpackPixels

  // Loads the resource, takes the image at the given index and frees the slot again, unless it
  // was cached already for other code.
  public final Image getImage(int id, int anchorId, int flag, int scale) {
    int cacheId = allocateFrame(id, anchorId, flag, 1 << scale, false);
    Image result = frames[cacheId][scale];
    if (!cacheHit)
      release(cacheId);
    return result;
  } // getImage

  public final Image getDefaultImage(int id) {
    return getImage(id, -1, -1, 0);
  } // getDefaultImage

  // Loads a resource using the same id for both palette sources.
  public final int loadFrameIndex(int anchorId, int overlayId, int scale, boolean flag) {
    return allocateFrame(anchorId, overlayId, overlayId, scale, flag);
  } // loadFrameIndex

  // Returns the cache slot for (anchorId, overlayId, partnerId), decoding the resource if it is not cached.
  public final int allocateFrame(int anchorId, int overlayId, int partnerId, int scale, boolean paletteBase) {
    int slot = -1;

    if (overlayId == -1)
      overlayId = anchorId + 1;

    if (partnerId == -1)
      partnerId = anchorId + 1;

    int sigv = (overlayId << 16) | partnerId;

    // already cached? We pack (anchorId, sigv) into the keys table.
    cacheHit = true;
    for (int i = 0; i < 128; i++) {
      if (frames[i] != null && keys[i<<1] == anchorId && keys[(i<<1)+1] == sigv) {
        slot = i;
        return slot;
      }
    }
    cacheHit = false;

    for (int i = 0; i < 128; i++) {
      if (frames[i] == null) {
        slot = i;
        keys[i<<1] = anchorId;
        keys[(i<<1)+1] = sigv;
        sharedFlags[i] = paletteBase;
        break;
      }
    }

    // decode resource bytes from the asset pool.
    byte[] raw = loadResource(anchorId);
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
        // paletted resource. The palette comes from overlayId, overwritten by the start of partnerId's palette.
        byte[] palette = loadResource(overlayId);
        if (palette != null && partnerId != overlayId) {
          byte[] merge = loadResource(partnerId);
          int pLen;
          if (merge.length < palette.length) {
            pLen = merge.length;
          } else {
            pLen = palette.length;
          }
          for (int i = 0; i < pLen; i++) {
            palette[i] = merge[i];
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
          decodeFrame(slot, indices, palette, sizes[slot<<1], sizes[(slot<<1)+1], paletteBase);
        }
      }
    }
    return slot;
  } // allocateFrame

  // Builds the images of a slot from palette indices and a palette.
  public abstract
  void decodeFrame(int rectCount, byte[] sizes, byte[] pixels, int w, int h,
                   boolean shared);

  // Draws a frame of a slot at the given position.
  public abstract
  void drawFrame(Graphics g, int slot, int scene, int flags, int x, int y);

  // anchor-aware draw: applies the anchor and the frame table offsets, then calls drawFrame.
  public final void drawAnchored(Graphics g, int slot, int scene, int flags, int x, int y, int anchor) {
    int w = getFrameMetric(slot, scene, flags, 4);
    int h = getFrameMetric(slot, scene, flags, 5);
    if ((anchor & 1) != 0) { // HCENTER
      x -= w >> 1;
    } else if ((anchor & 8) != 0) { // RIGHT
      x -= w;
    }
    if ((anchor & 2) != 0) { // VCENTER
      y -= h >> 1;
    } else if ((anchor & 32) != 0) { // BOTTOM
      y -= h;
    }
    if (frameData[slot] != null) {
      x += getFrameMetric(slot, scene, flags, 8) % w;
      y += getFrameMetric(slot, scene, flags, 9) % h;
    }
    drawFrame(g, slot, scene, flags, x, y);
  } // drawAnchored

  // same without flags: reads the offsets straight from the frame table and draws with flag 0.
  public final void drawScaledAnchored(Graphics g, int baseSlot, int pathIndex, int x, int y, int anchor) {
    int scaleX = 1;
    int scaleY = 1;
    if (frameData[baseSlot] != null) {
      scaleX = Assets.readShort(frameData[baseSlot], 0);
      scaleY = Assets.readShort(frameData[baseSlot], 2);
    }
    int w = sizes[baseSlot<<1] / scaleX;
    int h = sizes[(baseSlot<<1)+1] / scaleY;
    if ((anchor & 1) != 0) {
      x -= w >> 1;
    } else if ((anchor & 8) != 0) {
      x -= w;
    }
    if ((anchor & 2) != 0) {
      y -= h >> 1;
    } else if ((anchor & 32) != 0) {
      y -= h;
    }
    if (frameData[baseSlot] != null) {
      x += Assets.readShort(frameData[baseSlot], 4 + pathIndex * 8) % w;
      y += Assets.readShort(frameData[baseSlot], 6 + pathIndex * 8) % h;
    }
    drawFrame(g, baseSlot, pathIndex, 0, x, y);
  } // drawScaledAnchored

  public final void release(int slot) {
    frames[slot] = null;
    frameData[slot] = null;
  } // release

  public final int getFrameMetric(int slot, int scene, int flags, int swap) {
    switch (swap) {
      case 0: // full width, swapped by flags
      case 1: // full height, swapped by flags
        return sizes[(slot<<1) + (((swap + flags) & 1))];
      case 2: // grid columns from the frame table
      case 3: // grid rows from the frame table
        return frameData[slot] != null ? Assets.readShort(frameData[slot], (swap & 1) << 1) : 1;
    }

    int scaleX = 1;
    int scaleY = 1;
    if (frameData[slot] != null) {
      scaleX = Assets.readShort(frameData[slot], 0);
      scaleY = Assets.readShort(frameData[slot], 2);
    }
    switch (swap) {
      case 4: // cell width
      case 5: // cell height
        return (((swap + flags) & 1) == 0 ? sizes[slot<<1] / scaleX : sizes[(slot<<1)+1] / scaleY);
      case 6: // frame table value, swapped by flags
      case 7: // frame table value, swapped by flags
        return frameData[slot] != null
            ? Assets.readShort(frameData[slot], 8 + scene * 8 + (((swap + flags) & 1) << 1))
            : sizes[(slot<<1) + (((swap + flags) & 1))];
      case 8:  // x offset
      case 9:  // y offset
        if (frameData[slot] != null) {
          int count = (((flags + 1) - (swap & 1)) & 3);
          if (swap == 8 && flags > 3) {
            count = (((count + 2) & 3));
          }
          if (count == 0) {
            return Assets.readShort(frameData[slot], 6 + scene * 8);
          } else if (count == 1) {
            return Assets.readShort(frameData[slot], 4 + scene * 8);
          } else if (count == 2) {
            return sizes[(slot<<1)+1] - Assets.readShort(frameData[slot], 6 + scene * 8) - Assets.readShort(frameData[slot], 10 + scene * 8);
          } else {
            return sizes[slot<<1] - Assets.readShort(frameData[slot], 4 + scene * 8) - Assets.readShort(frameData[slot], 8 + scene * 8);
          }
        }
        return 0;
      default:
        return -1;
    }
  } // getFrameMetric
}
