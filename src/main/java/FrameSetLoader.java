import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Builds a FrameSet from a binary stream, one length-prefixed section after another, in a fixed
 * order.
 */
public final class FrameSetLoader {

   private static InputStream openStream(int index) {
      byte[] data = Game.getInstance().readBytes(index);
      return new ByteArrayInputStream(data);
   }

   /**
    * resourceIds[0] names the data stream, and resourceIds[2 + j] names the image for group j. The
    * stream is closed in every case and read errors propagate.
    */
   public static FrameSet load(int index, boolean flag) throws Exception {
      FrameSet animation = new FrameSet(flag);
      short[] resourceIds = Game.getInstance().getShorts(index);
      DataInputStream dis = new DataInputStream(openStream(resourceIds[0]));
      try {
         // Header fields, not used
         dis.readShort();
         dis.readUTF();

         byte offsetsLen = dis.readByte();
         // Two shorts per offset entry.
         short[] offsets = new short[offsetsLen << 1];

         for (int i = 0; i < offsetsLen; ++i) {
            offsets[i * 2]   = dis.readShort();
            offsets[i * 2 + 1] = dis.readShort();
         }

         short quadsLen = dis.readShort();
         // Four slots per quad: a short, a signed byte, then two shorts.
         short[] quads = new short[quadsLen * 4];

         for (int i = 0; i < quadsLen; ++i) {
            quads[i * 4] = dis.readShort();
            quads[i * 4 + 1] = dis.readByte();
            quads[i * 4 + 2] = dis.readShort();
            quads[i * 4 + 3] = dis.readShort();
         }

         short linksLen = dis.readShort();
         short[] links = new short[linksLen];

         short linksOffsetsLen = dis.readShort();
         short linksStartIndex = 0;
         short[] linksOffsets = new short[linksOffsetsLen << 1];

         short entryCount;
         short slot;
         // Each link takes four slots: id, aligned x, aligned y and a flag byte. linksOffsets
         // keeps the first and last slot of each group; for example, a first group of 2 entries
         // gives [0, 7].
         for (int i = 0; i < linksOffsetsLen; ++i) {
            linksOffsets[i * 2] = linksStartIndex;

            entryCount = dis.readShort();

            for (int j = 0; j < entryCount; ++j) {
               slot = linksStartIndex++;
               links[slot] = dis.readShort();

               slot = linksStartIndex++;
               // Multiplying and dividing by 1 leave the value as is. The coordinate goes to fixed
               // point, is aligned to a block, and comes back as an integer.
               links[slot] = (short) FixedMath.fixedToInt(GameMath.alignToBlock(FixedMath.toFixed(dis.readShort() * 1) / 1));

               slot = linksStartIndex++;
               links[slot] = (short) FixedMath.fixedToInt(GameMath.alignToBlock(FixedMath.toFixed(dis.readShort() * 1) / 1));

               slot = linksStartIndex++;
               links[slot] = dis.readByte();
            }

            linksOffsets[i * 2 + 1] = (short) (linksStartIndex - 1);
         }

         short sizeCount = dis.readShort();
         byte groupCount = dis.readByte();
         // Four aligned slots per size entry across all groups. Each group also loads its image
         // frame index.
         short[] sizes = new short[sizeCount << 2];
         short startIndexSize = 0;
         short[] startIndexGroup = new short[groupCount];
         int curIndexGroup = 0;
         int[] sizesRes = new int[groupCount];

         for (int j = 0; j < groupCount; ++j) {
            startIndexGroup[j] = (short) curIndexGroup;

            entryCount = dis.readShort();

            for (int k = 0; k < entryCount; ++k) {
               slot = startIndexSize++;
               sizes[slot] = (short) FixedMath.fixedToInt(GameMath.alignToBlock(FixedMath.toFixed(dis.readShort() * 1) / 1));

               slot = startIndexSize++;
               sizes[slot] = (short) FixedMath.fixedToInt(GameMath.alignToBlock(FixedMath.toFixed(dis.readShort() * 1) / 1));

               slot = startIndexSize++;
               sizes[slot] = (short) FixedMath.fixedToInt(GameMath.alignToBlock(FixedMath.toFixed(dis.readShort() * 1) / 1));

               slot = startIndexSize++;
               sizes[slot] = (short) FixedMath.fixedToInt(GameMath.alignToBlock(FixedMath.toFixed(dis.readShort() * 1) / 1));
            }

            curIndexGroup += entryCount;
            sizesRes[j] = Game.getInstance().loadFrameIndex(resourceIds[2 + j], -1, -1, false);
         }

         short mSize = dis.readShort();
         // Five slots per record: four shorts widened to int, then a full int.
         int[] mData = new int[mSize * 5];

         int size;
         for (int k = 0; k < mSize; ++k) {
            size = k * 5;

            mData[size] = dis.readShort();
            mData[size + 1] = dis.readShort();
            mData[size + 2] = dis.readShort();
            mData[size + 3] = dis.readShort();
            mData[size + 4] = dis.readInt();
         }

         short oSize = dis.readShort();
         // Three slots per record: two shorts, then an int. The next section has the same layout.
         int[] oData = new int[oSize * 3];

         for (int k = 0; k < oSize; ++k) {
            size = k * 3;

            oData[size] = dis.readShort();
            oData[size + 1] = dis.readShort();
            oData[size + 2] = dis.readInt();
         }

         short tSize = dis.readShort();
         int[] tData = new int[tSize * 3];

         for (int k = 0; k < tSize; ++k) {
            size = k * 3;

            tData[size] = dis.readShort();
            tData[size + 1] = dis.readShort();
            tData[size + 2] = dis.readInt();
         }

         short sSize = dis.readShort();
         int[] sData = new int[sSize * 5];

         for (int k = 0; k < sSize; ++k) {
            size = k * 5;

            sData[size] = dis.readShort();
            sData[size + 1] = dis.readShort();
            sData[size + 2] = dis.readShort();
            sData[size + 3] = dis.readShort();
            sData[size + 4] = dis.readInt();
         }

         short lOffsetsLen = dis.readShort();
         short[] lOffsets = new short[lOffsetsLen << 1];

         for (int k = 0; k < lOffsetsLen; ++k) {
            lOffsets[k * 2] = dis.readShort();
            lOffsets[k * 2 + 1] = dis.readShort();
         }

         animation.ranges = offsets;
         animation.cells = quads;
         animation.commands = links;
         animation.imageCommands = linksOffsets;
         animation.imageRects = sizes;
         animation.bankFrames = sizesRes;
         animation.arcs = mData;
         animation.lines = oData;
         animation.rects = tData;
         animation.roundRects = sData;
         animation.markers = lOffsets;

      } catch (Exception e) {
         throw e;
      } finally {
         dis.close();
      }

      // Bounds are computed after the stream is closed and every table is assigned.
      computeBounds(animation);
      return animation;
   }

   /**
    * Computes a bounding box for each entry of cells[] from its links,
    * skipping links whose flag bit 0 is set, and stores x, y, width, height in cellRects[].
    */
   private static void computeBounds(FrameSet animation) {
      // cellRects is parallel to cells, four shorts per entry.
      int rectLen = animation.cells.length / 4;
      animation.cellRects = new short[animation.cells.length];
      short[] links = animation.commands;
      short[] linksOffsets = animation.imageCommands;
      for (int k = 0; k < rectLen; ++k) {
         short anElement = animation.cells[k * 4];
         // These sentinels are widened by every counted link.
         int x0 = 32767;
         int y0 = 32767;
         int x1 = -32768;
         int y1 = -32768;
         // Steps one four-slot link at a time. Width and height come from slots 2 and 3 of the
         // referenced size entry.
         for (int i = linksOffsets[anElement * 2], end = linksOffsets[anElement * 2 + 1]; i < end; i += 4) {
            short backgroundId = links[i];
            if ((links[i + 3] & 1) != 0) {
               continue;
            }
            short left = links[i + 1];
            short top = links[i + 2];
            int right = left + animation.imageRects[backgroundId * 4 + 2];
            int bottom = top + animation.imageRects[backgroundId * 4 + 3];
            left = (short) Math.min(left, x0);
            top = (short) Math.min(top, y0);
            right = Math.max(right, x1);
            bottom = Math.max(bottom, y1);
            x0 = left;
            y0 = top;
            x1 = right;
            y1 = bottom;
         }
         animation.cellRects[k * 4] = (short) x0;
         animation.cellRects[k * 4 + 1] = (short) y0;
         animation.cellRects[k * 4 + 2] = (short) (x1 - x0);
         animation.cellRects[k * 4 + 3] = (short) (y1 - y0);
      }
   }
}
