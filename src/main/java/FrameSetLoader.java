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
   public static FrameSet load(int index, boolean cached) throws Exception {
      FrameSet animation = new FrameSet(cached);
      // Only entry 0 and entries from 2 onward are read here. There must be 2 + groupCount
      // entries.
      short[] resourceIds = Game.getInstance().getShorts(index);
      DataInputStream dis = new DataInputStream(openStream(resourceIds[0]));
      try {
         // Header fields, not used
         dis.readShort();
         dis.readUTF();

         // This is a signed byte, so a count above 127 turns negative and the array cannot be
         // made.
         byte rangeCount = dis.readByte();
         // Two shorts per range: first and last cell of a cycle.
         short[] ranges = new short[rangeCount << 1];

         for (int i = 0; i < rangeCount; ++i) {
            ranges[i * 2]   = dis.readShort();
            ranges[i * 2 + 1] = dis.readShort();
         }

         short cellCount = dis.readShort();
         // Four slots per cell: a short, a signed byte, then two shorts.
         short[] cells = new short[cellCount * 4];

         for (int i = 0; i < cellCount; ++i) {
            cells[i * 4] = dis.readShort();
            // The delay is a signed byte, ranging from -128 to 127.
            cells[i * 4 + 1] = dis.readByte();
            cells[i * 4 + 2] = dis.readShort();
            cells[i * 4 + 3] = dis.readShort();
         }

         // This counts slots, not commands, so it must equal four times the entries of all images
         // together.
         short commandCount = dis.readShort();
         short[] commands = new short[commandCount];

         short imageCount = dis.readShort();
         short commandIndex = 0;
         short[] imageCommands = new short[imageCount << 1];

         short entryCount;
         short slot;
         // Each command takes four slots: id, aligned x, aligned y and a flag byte.
         // imageCommands keeps the first and last slot of each image; for example, a first image
         // of 2 commands gives [0, 7].
         for (int i = 0; i < imageCount; ++i) {
            // An image with no entries gets a last slot one below its first, and computeBounds
            // then visits none of its commands.
            imageCommands[i * 2] = commandIndex;

            entryCount = dis.readShort();

            for (int j = 0; j < entryCount; ++j) {
               slot = commandIndex++;
               commands[slot] = dis.readShort();

               slot = commandIndex++;
               // The coordinate goes to fixed point, is aligned to a block, and comes back as an
               // integer.
               commands[slot] = (short) FixedMath.fixedToInt(GameMath.alignToBlock(FixedMath.toFixed(dis.readShort())));

               slot = commandIndex++;
               commands[slot] = (short) FixedMath.fixedToInt(GameMath.alignToBlock(FixedMath.toFixed(dis.readShort())));

               slot = commandIndex++;
               // A signed byte. Bit 0 makes computeBounds leave the command out.
               commands[slot] = dis.readByte();
            }

            imageCommands[i * 2 + 1] = (short) (commandIndex - 1);
         }

         // This counts regions over all groups together, so the groups' entries must not add up
         // past it.
         short regionCount = dis.readShort();
         // Signed, like rangeCount.
         byte groupCount = dis.readByte();
         // Four aligned slots per image region across all groups. Each group also loads its image
         // frame index.
         short[] imageRects = new short[regionCount << 2];
         short regionIndex = 0;
         short[] startIndexGroup = new short[groupCount];
         int curIndexGroup = 0;
         int[] bankFrames = new int[groupCount];

         for (int j = 0; j < groupCount; ++j) {
            startIndexGroup[j] = (short) curIndexGroup;

            entryCount = dis.readShort();

            for (int k = 0; k < entryCount; ++k) {
               slot = regionIndex++;
               imageRects[slot] = (short) FixedMath.fixedToInt(GameMath.alignToBlock(FixedMath.toFixed(dis.readShort())));

               slot = regionIndex++;
               imageRects[slot] = (short) FixedMath.fixedToInt(GameMath.alignToBlock(FixedMath.toFixed(dis.readShort())));

               slot = regionIndex++;
               imageRects[slot] = (short) FixedMath.fixedToInt(GameMath.alignToBlock(FixedMath.toFixed(dis.readShort())));

               slot = regionIndex++;
               imageRects[slot] = (short) FixedMath.fixedToInt(GameMath.alignToBlock(FixedMath.toFixed(dis.readShort())));
            }

            curIndexGroup += entryCount;
            // Each group loads its own image, from resourceIds[2 + j].
            bankFrames[j] = Game.getInstance().loadFrameIndex(resourceIds[2 + j], -1, -1, false);
         }

         short arcCount = dis.readShort();
         // Five slots per record: four shorts widened to int, then a full int.
         int[] arcs = new int[arcCount * 5];

         int size;
         for (int k = 0; k < arcCount; ++k) {
            size = k * 5;

            arcs[size] = dis.readShort();
            arcs[size + 1] = dis.readShort();
            arcs[size + 2] = dis.readShort();
            arcs[size + 3] = dis.readShort();
            arcs[size + 4] = dis.readInt();
         }

         short lineCount = dis.readShort();
         // Three slots per record: two shorts, then an int. The next section has the same layout.
         int[] lines = new int[lineCount * 3];

         for (int k = 0; k < lineCount; ++k) {
            size = k * 3;

            lines[size] = dis.readShort();
            lines[size + 1] = dis.readShort();
            lines[size + 2] = dis.readInt();
         }

         short rectCount = dis.readShort();
         int[] rects = new int[rectCount * 3];

         for (int k = 0; k < rectCount; ++k) {
            size = k * 3;

            rects[size] = dis.readShort();
            rects[size + 1] = dis.readShort();
            rects[size + 2] = dis.readInt();
         }

         short roundRectCount = dis.readShort();
         int[] roundRects = new int[roundRectCount * 5];

         for (int k = 0; k < roundRectCount; ++k) {
            size = k * 5;

            roundRects[size] = dis.readShort();
            roundRects[size + 1] = dis.readShort();
            roundRects[size + 2] = dis.readShort();
            roundRects[size + 3] = dis.readShort();
            roundRects[size + 4] = dis.readInt();
         }

         short markerCount = dis.readShort();
         short[] markers = new short[markerCount << 1];

         for (int k = 0; k < markerCount; ++k) {
            markers[k * 2] = dis.readShort();
            markers[k * 2 + 1] = dis.readShort();
         }

         // Tables are assigned only once every section has been read, so a failed load returns no
         // set.
         animation.ranges = ranges;
         animation.cells = cells;
         animation.commands = commands;
         animation.imageCommands = imageCommands;
         animation.imageRects = imageRects;
         animation.bankFrames = bankFrames;
         animation.arcs = arcs;
         animation.lines = lines;
         animation.rects = rects;
         animation.roundRects = roundRects;
         animation.markers = markers;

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
    * Computes a bounding box for each entry of cells[] from its image commands,
    * skipping commands whose flag bit 0 is set, and stores x, y, width, height in cellRects[].
    */
   private static void computeBounds(FrameSet animation) {
      // cellRects is parallel to cells, four shorts per entry.
      int rectLen = animation.cells.length / 4;
      animation.cellRects = new short[animation.cells.length];
      short[] commands = animation.commands;
      short[] imageCommands = animation.imageCommands;
      for (int k = 0; k < rectLen; ++k) {
         // The first slot of a cell indexes an image in imageCommands.
         short image = animation.cells[k * 4];
         // These sentinels are widened by every counted command.
         int x0 = Short.MAX_VALUE;
         int y0 = Short.MAX_VALUE;
         int x1 = Short.MIN_VALUE;
         int y1 = Short.MIN_VALUE;
         // Steps one four-slot command at a time. Width and height come from slots 2 and 3 of the
         // referenced image region.
         for (int i = imageCommands[image * 2], end = imageCommands[image * 2 + 1]; i < end; i += 4) {
            short region = commands[i];
            if ((commands[i + 3] & 1) != 0) {
               continue;
            }
            short left = commands[i + 1];
            short top = commands[i + 2];
            // region indexes imageRects across all groups. Left 10 with a region width of 20 gives
            // right 30.
            int right = left + animation.imageRects[region * 4 + 2];
            int bottom = top + animation.imageRects[region * 4 + 3];
            left = (short) Math.min(left, x0);
            top = (short) Math.min(top, y0);
            right = Math.max(right, x1);
            bottom = Math.max(bottom, y1);
            x0 = left;
            y0 = top;
            x1 = right;
            y1 = bottom;
         }
         // A cell with no counted command keeps the sentinels: x and y are 32767, and width and
         // height are (short) -65535, which is 1.
         animation.cellRects[k * 4] = (short) x0;
         animation.cellRects[k * 4 + 1] = (short) y0;
         // Commands at left 10 width 20 and left 25 width 15 span 10 to 40, a width of 30.
         animation.cellRects[k * 4 + 2] = (short) (x1 - x0);
         animation.cellRects[k * 4 + 3] = (short) (y1 - y0);
      }
   }
}
