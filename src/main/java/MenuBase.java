/**
 * The menu tables that EntryNavigator and Cursor walk. A table is { record count, back-link (set
 * at run time), screen state bit, records... }; a record's low byte is its length. Top byte 0:
 * soft key { 4, text, 0 left key / 1 right key, action }. Otherwise a selectable entry
 * { kind | 0x100 first focus | 4, text, 0, action }, kind 1 FIRE, 2 left / right and held FIRE
 * with the cooldown (toggles), 3 both, 4 neither. In the screens StateUpdater.isSelectable lists,
 * FIRE runs the left soft key. Record 0 is position 0 (nothing or the FIRE action of a page); entries are positions
 * 1, 2, ... in the order of the list items GameState3.prepareMenu builds.
 */
public abstract class MenuBase extends BaseForm {

    public int[][] entryTable = {
        // 0 boot
        { 1, 0, 8388608, 0x04000004, 0, 0, 0 },
        // 1 first-run sound prompt: yes, no
        { 4, 0, 131072, 0x04000004, 0, 0, 0, 0x01000104, 315, 0, 0xE0000, 0x01000004, 316, 0, 0xF0000, 4, 381, 1, 0x10000 },
        // 2 game mode: story, arcade
        { 5, 0, 2, 0x04000004, 0, 0, 0, 0x01000104, 366, 0, 0x20003, 0x01000004, 367, 0, 0x20005, 4, 381, 1, 0x10000, 4, 382, 0, 0x30000 },
        // 3 story (shown when save A exists): continue, new game
        { 5, 0, 32, 0x04000004, 0, 0, 0, 0x01000104, 368, 0, 0x60000, 0x01000004, 369, 0, 0x20106, 4, 381, 1, 0x10000, 4, 382, 0, 0x30000 },
        null,
        // 5 arcade (shown when save B exists): continue, new game
        { 5, 0, 64, 0x04000004, 0, 0, 0, 0x01000104, 368, 0, 0x70000, 0x01000004, 369, 0, 0x20206, 4, 381, 1, 0x10000, 4, 382, 0, 0x30000 },
        // 6 overwrite the save?: yes, no
        { 4, 0, 1024, 0x04000004, 0, 0, 0, 0x01000004, 315, 0, 0x2000E, 0x01000004, 316, 0, 0x30000, 4, 381, 1, 0x10000 },
        // 7 main menu: play, options, high scores, help, about, exit
        { 8, 0, 1, 0x04000004, 0, 0, 0, 0x01000104, 361, 0, 0x20002, 0x01000004, 362, 0, 0x20008, 0x01000004, 363, 0, 0x2000D,
          0x01000004, 364, 0, 0x20009, 0x01000004, 391, 0, 0x2000A, 0x01000004, 365, 0, 0x2000B, 4, 381, 1, 0x10000 },
        // 8 options: music, sound, flip, language, reset scores, credits
        { 9, 0, 4, 0x04000004, 0, 0, 0, 0x02000104, 373, 0, 0x80000, 0x02000004, 374, 0, 0x90000, 0x02000004, 375, 0, 0x3000000,
          0x01000004, 376, 0, 0x2000C, 0x01000004, 377, 0, 0x2000F, 0x01000004, 392, 0, 0x20017, 4, 381, 1, 0x10000, 4, 382, 0, 0x30000 },
        // 9 help page: FIRE page down, up, back
        { 3, 0, 8, 0x01000004, 0, 0, 0xB00000, 4, 383, 1, 0xA00000, 4, 382, 0, 0x30000 },
        // 10 about page
        { 3, 0, 128, 0x01000004, 0, 0, 0xB00000, 4, 383, 1, 0xA00000, 4, 382, 0, 0x30000 },
        // 11 exit?: yes, no
        { 4, 0, 512, 0x04000004, 0, 0, 0, 0x01000004, 315, 0, 0x40000, 0x01000004, 316, 0, 0x30000, 4, 381, 1, 0x10000 },
        // 12 language
        { 3, 0, 4194304, 0x04000004, 0, 0, 0, 0x01000104, 378, 0, 0x2000600, 4, 381, 1, 0x10000 },
        // 13 high scores: left, right switch table A / B; FIRE is the back key
        { 2, 0, 32768, 0x02000004, 0, 0, 0x1000000, 4, 382, 1, 0x30000 },
        // 14 difficulty: easy, normal, hard
        { 6, 0, 256, 0x04000004, 0, 0, 0, 0x01000104, 370, 0, 0x50300, 0x01000004, 371, 0, 0x50400, 0x01000004, 372, 0, 0x50500,
          4, 381, 1, 0x10000, 4, 382, 0, 0x30000 },
        // 15 reset the scores?: yes, no
        { 4, 0, 16, 0x04000004, 0, 0, 0, 0x01000004, 315, 0, 0xA0000, 0x01000004, 316, 0, 0x30000, 4, 381, 1, 0x10000 },
        // 16 pause: resume, restart level, quit to menu
        { 5, 0, 2048, 0x04000004, 0, 0, 0, 0x01000104, 390, 0, 0xB0000, 0x01000004, 399, 0, 0x400000, 0x01000004, 400, 0, 0x20018,
          4, 381, 1, 0x10000 },
        // 17 stage statistics
        { 2, 0, 262144, 0x04000004, 0, 0, 0, 4, 386, 1, 0x200000 },
        // 18 game over, continue?: yes, no
        { 4, 0, 524288, 0x04000004, 0, 0, 0, 0x01000104, 315, 0, 0x400000, 0x01000004, 316, 0, 0x500000, 4, 381, 1, 0x10000 },
        // 19 all stages done
        { 2, 0, 65536, 0x04000004, 0, 0, 0, 4, 384, 1, 0x100000 },
        // 20 score
        { 2, 0, 8192, 0x04000004, 0, 0, 0, 4, 384, 1, 0x20013 },
        // 21 name entry
        { 2, 0, 16384, 0x04000004, 0, 0, 0, 4, 385, 1, 0x300000 },
        // 22 high scores after a save: left, right table B
        { 3, 0, 2097152, 0x02000004, 0, 0, 0xD00000, 4, 388, 1, 0xC00000, 4, 384, 0, 0x30000 },
        // 23 credits
        { 2, 0, 1048576, 0x04000004, 0, 0, 0, 4, 382, 0, 0x30000 },
        // 24 quit the stage?: yes, no
        { 4, 0, 4096, 0x04000004, 0, 0, 0, 0x01000004, 315, 0, 0xC0000, 0x01000004, 316, 0, 0x30000, 4, 381, 1, 0x10000 },
    };
}
