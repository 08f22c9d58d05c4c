/*
 * Loads numbered class-path resources as byte arrays and decodes them into big-endian shorts or
 * ints. loadResource reads /r/<id>, keeps the bytes in a shared cache only while the static held
 * count is above zero, and hands each caller a fresh copy. loadGroup and reserve each raise that
 * count and releaseGroup lowers it, so cached bytes live from the first hold to the last matching
 * release. Every other loader here routes through loadResource.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Resource access by numeric id. Resource n is the file /r/n on the class path. While a group is
 * held (loadGroup or reserve), bytes read are kept for reuse; the last release drops them.
 */
public abstract class Assets extends RecordStorage {

    // Pairs of key code and action mask, for the key codes of the host.
    public static int[] keyMap = {
        48, 1, 49, 1 << 1, 50, 1 << 2, 51, 1 << 3, 52, 1 << 4, 53, 1 << 5, 54, 1 << 6, 55, 1 << 7,
        56, 1 << 8, 57, 1 << 9, 42, 1024, 35, 2048, -8, 4096,
        -3, 1 << 16, -4, 1 << 17, -1, 1 << 18, -2, 1 << 19, -5, 1 << 20,
        -6, 0x02000000, -7, 0x01000000
    };

    // Two chars per language: its code.
    public static char[] charTable = { 'E', 'N' };

    public static int globalFlags;
    public int assetFlags;
    private static int held;
    private static Hashtable cache = new Hashtable();

    public static int getTextResourceId(int lang) {
        return 1000 + lang;
    }

    public final byte[] loadResource(int id) {
        byte[] data = (byte[]) cache.get(new Integer(id));
        if (data == null) {
            try {
                InputStream in = getClass().getResourceAsStream("/r/" + id);
                // A missing resource is logged and gives null; nothing is cached for it, so a
                // later call tries the stream again.
                if (in == null) {
                    logMessage("missing resource " + id, 8);
                    return null;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Stops at end of stream, where read returns -1.
                for (int n; (n = in.read(buf)) > 0;) {
                    out.write(buf, 0, n);
                }
                in.close();
                data = out.toByteArray();
            } catch (Exception e) {
                return null;
            }
            // Bytes read while nothing is held are not kept, so each later call reads the file
            // again.
            if (held > 0) {
                cache.put(new Integer(id), data);
            }
        }
        // Callers may write into what they get, so each gets its own copy.
        byte[] copy = new byte[data.length];
        System.arraycopy(data, 0, copy, 0, data.length);
        return copy;
    }

    public final byte[] loadResource(int id, int group) {
        return loadResource(id);
    }

    public final byte[] readBytes(int id) {
        return loadResource(id);
    }

    public final byte[] readConfig(int id) {
        return loadResource(id);
    }

    public final byte[] loadStageData(int id) {
        return loadResource(id);
    }

    public final byte[] loadSoundData(int id) {
        return loadResource(id);
    }

    public final short[] getShorts(int id) {
        byte[] b = loadResource(id);
        // Two bytes per short; an odd trailing byte is ignored, so 5 bytes give 2 shorts.
        short[] s = new short[b.length >> 1];
        for (int i = 0; i < s.length; i++) {
            s[i] = readShort(b, i << 1);
        }
        return s;
    }

    public final short[] loadGlyphTable(int id) {
        return getShorts(id);
    }

    public final int[] loadIntArray(int id) {
        byte[] b = loadResource(id);
        int[] v = new int[b.length >> 2];
        for (int i = 0; i < v.length; i++) {
            // The low short is masked so its sign does not spill into the high half: bytes 00 01
            // FF FE give 1 << 16 | 0xFFFE = 0x0001FFFE.
            v[i] = readShort(b, i << 2) << 16 | (readShort(b, (i << 2) + 2) & 0xFFFF);
        }
        return v;
    }

    public final int[] loadIntTable(int id) {
        return loadIntArray(id);
    }

    public final void clearAssets() {
        cache.clear();
        // With held back at 0, releases still pending from earlier holds do nothing.
        held = 0;
        assetFlags = 0;
    }

    public final void setAssetFlag(int flag) {
        assetFlags |= flag;
    }

    public static void setGlobalFlag(int flag) {
        globalFlags |= flag;
    }

    public final void loadGroup(int group) {
        held++;
    }

    public final void reserve(int count) {
        held++;
    }

    public static void releaseGroup(int group) {
        // An extra release cannot push the count below zero, and the cache empties when the count
        // reaches zero.
        if (held > 0 && --held == 0) {
            cache.clear();
        }
    }

    // Resources that one sheet of frames takes: the image alone.
    public static int frameCountOf(int id) {
        return 1;
    }

    public void logMessage(String s, int level) {
        System.out.println(s);
    }

    public static short readShort(byte[] b, int off) {
        return (short) ((b[off] & 0xFF) << 8 | (b[off + 1] & 0xFF));
    }

    /**
     * Big-endian like readShort; returns the offset after the four bytes, so p = 0 gives 4 for the
     * next write.
     */
    public static int writeInt(byte[] b, int p, int v) {
        b[p] = (byte) (v >> 24);
        b[p + 1] = (byte) (v >> 16);
        b[p + 2] = (byte) (v >> 8);
        b[p + 3] = (byte) v;
        return p + 4;
    }
}
