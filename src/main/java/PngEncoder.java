import javax.microedition.lcdui.Image;

public abstract class PngEncoder extends Assets
{

   public static byte[] createPng(int w, int h, int bitDepth, byte[] palette, 
         byte[] pixels, boolean compressed) {
      int paletteSize = palette.length >> 2;
      // Bytes per packed row, rounded up: w 10 at 4 bits gives 47 >> 3 = 5. Uncompressed data adds
      // one filter byte per row, so (5+1)*h.
      int dataLen = w * bitDepth + 7 >> 3;
      dataLen = compressed ? pixels.length : (dataLen + 1) * h;
      // The largest multiple of a filtered row's length not above 64000, so each stored block
      // holds whole rows. A 6-byte filtered row gives 63996.
      int blockLen = 64000 / ((w * bitDepth + 7 >> 3) + 1) * ((w * bitDepth + 7 >> 3) + 1);
      byte[] data;
      int p = 0;
      // 87 bytes of signature, chunk framing and zlib header/checksum, then palette, alpha, stored block headers and image data
      p = writeInt(data = new byte[87 + (paletteSize << 2) + 5 * ((dataLen + blockLen - 1) / blockLen) + dataLen], p, 0x89504E47);
      p = writeInt(data, p, 0x0D0A1A0A);
      p = writeInt(data, p, 0x0000000D);
      p = writeInt(data, p, 0x49484452);
      p = writeInt(data, p, w);
      p = writeInt(data, p, h);
      data[p++] = (byte) bitDepth;
      p = writeInt(data, p, 0x03000000); // Color type 3, compression, filter and interlace set to 0
      // crc32 checksums the bytes that end at p: here the 4-byte type and 13 header bytes.
      p = writeInt(data, p, crc32(data, p, 17));
      p = writeInt(data, p, (paletteSize * 3));
      p = writeInt(data, p, 0x504C5445);
      for (int i = 0; i < paletteSize; i++)
      {
         data[p++] = palette[(i << 2) + 1];// Red
         data[p++] = palette[(i << 2) + 2];// Green
         data[p++] = palette[(i << 2) + 3];// Blue
      }
      p = writeInt(data, p, crc32(data, p, 4 + paletteSize * 3));
      // The alpha chunk holds one byte per palette entry.
      p = writeInt(data, p, paletteSize);
      p = writeInt(data, p, 0x74524E53);
      for (int i = 0; i < paletteSize; i++)
      {
         data[p++] = palette[i << 2];// Alpha
      }
      p = writeInt(data, p, crc32(data, p, 4 + paletteSize));
      if (compressed)
      {
         // In this branch pixels must already hold a complete zlib stream, including the
         // per-row filter bytes.
         p = writeInt(data, p, pixels.length);
         p = writeInt(data, p, 0x49444154);
         System.arraycopy(pixels, 0, data, p, pixels.length);
         p += pixels.length;
         p = writeInt(data, p, crc32(data, p, 4 + pixels.length));
      }
      else
      {
         // The payload is the 2-byte zlib header, 5 header bytes per stored block, the data and a
         // 4-byte Adler checksum. For dataLen 30 in one block: 30+6+5 = 41.
         p = writeInt(data, p, dataLen + 6 + 5 * ((dataLen + blockLen - 1) / blockLen));
         p = writeInt(data, p, 0x49444154);
         data[p++] = 0x78;  // zlib compression method
         data[p++] = (byte) 0xDA;  // zlib compression flags (lev 9)
         for (int i = 0; i < dataLen; i += blockLen)
         {
            int len;
            if ((len = dataLen - i) > blockLen)
            {
               len = blockLen;
            }
            data[p++] = (byte)  (((len + i == dataLen) ? 1 : 0)); // Final block indicator
            // Stored block length, then its one's complement, low byte first
            data[p++] = (byte)  ((len));
            data[p++] = (byte)  ((len >> 8));
            data[p++] = (byte)  ((~len));
            data[p++] = (byte)  ((~len >> 8));

            // Each row is preceded by filter type 0
            for (int j = i / (((w * bitDepth + 7 >> 3)) + 1); j < (i + len) / (((w * bitDepth + 7 >> 3)) + 1); j++)
            {
               data[p++] = 0;
               // Source rows sit rowBytes apart with no filter bytes. Because blockLen is a whole
               // number of filtered rows, i divided by rowBytes+1 is exact.
               System.arraycopy(pixels, j * (((w * bitDepth + 7 >> 3))), data, p, ((w * bitDepth + 7 >> 3)));
               p += (((w * bitDepth + 7 >> 3)));
            }
         }
         // The checksum starts just after the first block header. Its span counts the later block
         // headers, which adler32 skips.
         p = writeInt(data, p, adler32(data, p, 5 * ((dataLen - 1) / blockLen) + dataLen, blockLen));
         // Covers the type (4), the zlib header (2), every block header, the data and the Adler
         // value (4), hence the 15.
         p = writeInt(data, p, crc32(data, p, 15 + dataLen + 5 * ((dataLen - 1) / blockLen)));
      }
      // IEND carries no data, so its CRC never changes.
      p = writeInt(data, p, 0);
      p = writeInt(data, p, 0x49454E44);
      p = writeInt(data, p, 0xAE426082);
      return data;
   }
   public final Image toImage(int w, int h, int bitDepth, byte[] palette, byte[] pixels, boolean compressed)
   {
      byte[] data;
      return Image.createImage(data = createPng(w, h, bitDepth, palette, pixels, compressed), 0, data.length);
   }
   /**
    * Reads dataLen bytes ending at off, skipping 5 bytes after every maxBlockLength data bytes. It
    * packs the sum of sums above the running sum, each kept modulo 65521.
    */
   public static int adler32(byte[] data, int off, int dataLen, int maxBlockLength)
   {
      int sum = 1;
      int sumOfSums = 0;
      int blockLeft = maxBlockLength;
      for (int i = off - dataLen; i < off; i++)
      {
         sum = (sum + (data[i] & 0x000000FF)) % 65521;
         sumOfSums = (sumOfSums + sum) % 65521;
         // Skip the 5-byte header of the next stored block
         if (--blockLeft == 0)
         {
            i += 5;
            blockLeft = maxBlockLength;
         }
      }
      return (sumOfSums << 16) + sum;
   }

   public static int[] crcTable;
   public static int crc32(byte[] data, int off, int dataLen)
   {
      // Standard PNG CRC-32: all-ones start, reflected table, and a final inversion. The table is
      // built on first use.
      int crcVal = 0xFFFFFFFF;
      if (crcTable == null)
      {
         initCrcTable();
      }
      for (int i = off - dataLen; i < off; i++)
      {
         // A negative byte sign-extends, but & 0xFF after the XOR keeps only the low 8 bits.
         crcVal = crcTable[(crcVal ^ data[i]) & 0xFF] ^ (crcVal >>> 8);
      }
      return crcVal ^ 0xFFFFFFFF;
   }
   public static void initCrcTable()
   {
      crcTable = new int[256];
      int c;
      int k;
      int kLim = 256;
      for (int n = 0; n < kLim; n++)
      {
         c = n;
         for (k = 0; k < 8; k++)
         {
            if ((c & 1) == 1)
            {
               c = 0xEDB88320 ^ (c >>> 1);
            }
            else
            {
               c = c >>> 1;
            }
         }
         crcTable[n] = c;
      }
   }
}
