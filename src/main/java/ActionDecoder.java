/**
 * Reads menu actions and table records. An action is type (high half) | value (bits 8-15) | arg
 * (low byte); a selectable record's top byte says how it is run.
 */
public final class ActionDecoder {

    /**
     * Fields stay in place, unshifted: 0x00010305 gives type 0x00010000, value 0x0300 and arg 5.
     */
    public static final int actionType(int action) {
        return action & 0xFFFF0000;
    }

    public static final int actionValue(int action) {
        return action & 0xFF00;
    }

    public static final int actionArg(int action) {
        return action & 0xFF;
    }

    // run by FIRE
    public static final boolean isInstant(int header) {
        // Each test reads one bit of the top byte, so a record may be both instant and timed.
        return (header & 0x01000000) != 0;
    }

    // run by left / right (and held FIRE) with the cooldown, for option toggles
    public static final boolean isTimed(int header) {
        return (header & 0x02000000) != 0;
    }
}
