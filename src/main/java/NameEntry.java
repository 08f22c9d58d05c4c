/**
 * Runs multi-tap name entry over shared static state: while start has made it active, update reads
 * the key masks each frame and builds text of at most 8 characters. getDisplayText adds a blinking
 * cursor for drawing. Each digit key owns a character group; pressing it again before 1000 ms pass
 * replaces the last character with the next one in its group. A different key, a pause or a delete
 * starts a new character instead. stop freezes input but keeps the text for getText and hasText.
 */
public class NameEntry extends TextPager {

    private static boolean active = false;
    /**
     * Milliseconds since the last appended character or cleared pending state; at 1000 the pending
     * character becomes fixed.
     */
    private static int idleTicks = 0;
    /**
     * Milliseconds toward the next cursor toggle, reset after each 500 ms toggle.
     */
    private static int blinkTicks = 0;
    private static String text = "";
    private static String cursorChar = "_";
    /**
     * Holds cursorChar, three spaces, or an empty string once the text is full; getDisplayText
     * appends it.
     */
    private static String cursorDisplay = cursorChar;
    /**
     * Character group of the key last pressed, or null when no character is pending; charIndex is
     * its position in the group, or -1 when nothing is pending.
     */
    private static String currentKeys = null;
    private static int charIndex = -1;

    // multi-tap text entry: repeated presses of one key cycle through its characters
    public static void update(int delta) {
        if (!active) {
            return;
        }
        idleTicks += delta;
        if (idleTicks >= 1000) {
            clearPending();
        }
        // Deleting also ends the pending character, so the next press starts a new one.
        if (Game.isKeyPressed(4096) || Game.isKeyPressed(33554432)) {
            deleteChar();
            clearPending();
        } else if (Game.isKeyPressed(2)) {
            // Groups are compared by reference, and each branch passes the same string literal, so
            // a repeat of the same key matches. Two quick presses of mask 4 first append A (index
            // 0), then delete it and append B (index 1); a fifth press wraps back to A through the
            // modulo.
            if (currentKeys != ".,?!'\"1-()@/:_") {
                setKeyGroup(".,?!'\"1-()@/:_");
            } else {
                deleteChar();
            }
            appendChar();
        } else if (Game.isKeyPressed(4)) {
            if (currentKeys != "ABC2") {
                setKeyGroup("ABC2");
            } else {
                deleteChar();
            }
            appendChar();
        } else if (Game.isKeyPressed(8)) {
            if (currentKeys != "DEF3") {
                setKeyGroup("DEF3");
            } else {
                deleteChar();
            }
            appendChar();
        } else if (Game.isKeyPressed(16)) {
            if (currentKeys != "GHI4") {
                setKeyGroup("GHI4");
            } else {
                deleteChar();
            }
            appendChar();
        } else if (Game.isKeyPressed(32)) {
            if (currentKeys != "JKL5") {
                setKeyGroup("JKL5");
            } else {
                deleteChar();
            }
            appendChar();
        } else if (Game.isKeyPressed(64)) {
            if (currentKeys != "MNO6") {
                setKeyGroup("MNO6");
            } else {
                deleteChar();
            }
            appendChar();
        } else if (Game.isKeyPressed(128)) {
            if (currentKeys != "PQRS7") {
                setKeyGroup("PQRS7");
            } else {
                deleteChar();
            }
            appendChar();
        } else if (Game.isKeyPressed(256)) {
            if (currentKeys != "TUV8") {
                setKeyGroup("TUV8");
            } else {
                deleteChar();
            }
            appendChar();
        } else if (Game.isKeyPressed(512)) {
            if (currentKeys != "WXYZ9") {
                setKeyGroup("WXYZ9");
            } else {
                deleteChar();
            }
            appendChar();
        } else if (Game.isKeyPressed(1)) {
            if (currentKeys != " 0") {
                setKeyGroup(" 0");
            } else {
                deleteChar();
            }
            appendChar();
        }
        blinkCursor(delta);
    }

    /**
     * Switches cursorDisplay between the underscore and three spaces every 500 ms; once the text
     * is full the cursor vanishes and the timer stays at 0.
     */
    private static final void blinkCursor(int delta) {
        cursorChar = "_";
        if (!isFull()) {
            blinkTicks += delta;
            if (blinkTicks >= 500) {
                if (cursorDisplay == "   ") {
                    cursorDisplay = cursorChar;
                } else {
                    cursorDisplay = "   ";
                }
                blinkTicks = 0;
            }
        } else {
            blinkTicks = 0;
            cursorDisplay = "";
        }
    }

    private static final void setKeyGroup(String keys) {
        currentKeys = keys;
        charIndex = -1;
    }

    private static final boolean isFull() {
        if (text.length() >= 8) {
            return true;
        }
        return false;
    }

    /**
     * charIndex advances even when nothing is added. At 8 characters a new key adds nothing and
     * clears the pending state. A repeat of the pending key still cycles, because update deleted
     * the last character first, leaving 7.
     */
    private static final void appendChar() {
        charIndex++;
        if (isFull()) {
            clearPending();
            return;
        }
        text = new StringBuffer().append(text).append(currentKeys.charAt(charIndex % currentKeys.length())).toString();
        idleTicks = 0;
    }

    /**
     * Clears the pending group only when a character is pending; the idle timer restarts either
     * way.
     */
    public static final void clearPending() {
        if (charIndex != -1) {
            charIndex = -1;
            currentKeys = null;
        }
        idleTicks = 0;
    }

    /**
     * An empty string comes back unchanged; otherwise one character is dropped from the end, or
     * from the start when fromEnd is false.
     */
    private static final String trimText(String s, boolean fromEnd) {
        if (s.length() == 0) {
            return s;
        }
        if (fromEnd) {
            return s.substring(0, s.length() - 1);
        }
        return s.substring(1, s.length());
    }

    public static final void deleteChar() {
        text = trimText(text, true);
    }

    public static final void start() {
        reset();
        active = true;
    }

    public static final void stop() {
        active = false;
    }

    /**
     * reset goes through stop, so start sets active only after the text and timers are cleared.
     */
    private static final void reset() {
        stop();
        clearPending();
        text = "";
        cursorChar = "_";
        cursorDisplay = cursorChar;
        idleTicks = 0;
        blinkTicks = 0;
    }

    public static final String getDisplayText() {
        return new StringBuffer().append(text).append(cursorDisplay).toString();
    }

    public static final String getText() {
        return text;
    }

    public static final boolean hasText() {
        if (getText().length() > 0) {
            return true;
        }
        return false;
    }
}
