#!/usr/bin/env python3
"""Writes the frame sets (FrameSetLoader.load), the sprite-kind table 241, the tile tables 250 and
the briefing tables 22, 23, 240, blocks 24, 25 and font 258 (MapScreen) into
src/main/resources/r/.

Frames are drawn with FrameRenderer's shapes. Each frame also holds one image command over a
blank 1x1 image (599): it gives the frame its bounds (getFrameRect) and draws nothing, since the
image lies one pixel outside its clip."""
import os, struct

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, "..", "src", "main", "resources", "r")
BOUND_IMAGE = 599


def put(rid, data):
    open(os.path.join(OUT, str(rid)), "wb").write(data)


def ints(values):
    return b"".join(struct.pack(">i", v) for v in values)


def shorts(values):
    return b"".join(struct.pack(">h", v) for v in values)


# Shapes of a frame, relative to the sprite's screen position.
def box(x, y, w, h): return ("img", x, y, w, h)
def rect(x, y, w, h, c): return ("rect", x, y, w, h, c, 0)
def fill(x, y, w, h, c): return ("rect", x, y, w, h, c, 1)
def oval(x, y, w, h, c): return ("arc", x, y, w, h, 0, 360, c, 0)
def disc(x, y, w, h, c): return ("arc", x, y, w, h, 0, 360, c, 1)
def line(x, y, x2, y2, c): return ("line", x, y, x2, y2, c)
def rrect(x, y, w, h, c): return ("rrect", x, y, w, h, 8, 8, c, 0)
def rfill(x, y, w, h, c): return ("rrect", x, y, w, h, 8, 8, c, 1)


def move(cycles, dx, dy):
    """The same cycles with every shape shifted by dx, dy."""
    return [[(d, [(k[0], k[1] + dx, k[2] + dy) + k[3:] for k in shapes]) for d, shapes in c] for c in cycles]


def frame_set(cycles):
    """cycles: list of cycles; a cycle is a list of (delay in 10 ms, [shapes]) frames."""
    ranges, cells, groups = [], [], []
    img, arcs, lines, rects, rrects = [], [], [], [], []
    for cycle in cycles:
        ranges += [len(cells), len(cells) + len(cycle) - 1]
        for delay, shapes in cycle:
            cells.append((len(groups), delay))
            cmds = []
            for s in shapes:
                k = s[0]
                if k == "img":
                    cmds.append((len(img), s[1], s[2], 0))
                    img.append((1, 1, s[3], s[4]))
                elif k == "arc":
                    cmds.append((len(arcs), s[1], s[2], 1 + 2 * s[8]))
                    arcs.append(s[3:8])
                elif k == "line":
                    cmds.append((len(lines), s[1], s[2], 5))
                    lines.append(s[3:6])
                elif k == "rect":
                    cmds.append((len(rects), s[1], s[2], 7 + 2 * s[6]))
                    rects.append(s[3:6])
                else:
                    cmds.append((len(rrects), s[1], s[2], 11 + 2 * s[8]))
                    rrects.append(s[3:8])
            groups.append(cmds)
    b = shorts([0]) + struct.pack(">H", 0)  # header short, empty name
    b += struct.pack(">b", len(ranges) // 2) + shorts(ranges)
    b += shorts([len(cells)]) + b"".join(struct.pack(">hbhh", i, d, 0, 0) for i, d in cells)
    b += shorts([4 * sum(len(g) for g in groups), len(groups)])
    for g in groups:
        b += shorts([len(g)]) + b"".join(struct.pack(">hhhb", *c) for c in g)
    b += shorts([len(img)]) + struct.pack(">b", 1) + shorts([len(img)])
    b += b"".join(shorts(r) for r in img)
    b += shorts([len(arcs)]) + b"".join(shorts(a[:4]) + ints(a[4:]) for a in arcs)
    b += shorts([len(lines)]) + b"".join(shorts(a[:2]) + ints(a[2:]) for a in lines)
    b += shorts([len(rects)]) + b"".join(shorts(a[:2]) + ints(a[2:]) for a in rects)
    b += shorts([len(rrects)]) + b"".join(shorts(a[:4]) + ints(a[4:]) for a in rrects)
    b += shorts([0])  # no markers
    return b


def write_set(rid, data_id, cycles):
    put(rid, shorts([data_id, 0, BOUND_IMAGE]))
    put(data_id, frame_set(cycles))


# ---- actors: origin one tile into the actor's 3x3-tile board cell (mkstages.py); the figure is
# drawn about its own centre and moved to the cell's centre by actor() ----------------------
SKIN, DARK, WHITE, YELLOW, BLACK = 0xF0C090, 0x303030, 0xFFFFFF, 0xFFE020, 0x000000
BOUND = box(-18, -30, 36, 60)


def figure(c, pose="idle", dy=0, gun=True):
    s = [BOUND]
    if pose == "dead1":
        return s + [disc(-7, -10, 14, 14, SKIN), fill(-9, 4, 18, 14, c), fill(-12, 18, 24, 10, DARK)]
    if pose == "dead2":
        return s + [fill(-18, 20, 28, 10, c), disc(10, 18, 12, 12, SKIN), fill(-18, 26, 10, 4, DARK)]
    s += [disc(-7, -30 + dy, 14, 14, SKIN), fill(-9, -16, 18, 22, c),
          fill(-9, 6, 7, 24, DARK), fill(2, 6, 7, 24, DARK)]
    if pose == "idle":
        s += [line(-9, -14, -14, 4, c), line(9, -14, 14, 4, c)]
    elif pose == "hands":
        s += [line(-9, -14, -14, -30, c), line(9, -14, 14, -30, c)]
    else:
        s += [line(-9, -14, -14, 4, c), line(9, -12, 18, -12, c)]
        if gun:
            s += [fill(14, -15, 10, 4, BLACK)]
    return s


def actor(c, gun=True):
    aim = "aim" if gun else "hands"
    return move([
        [(40, figure(c)), (40, figure(c, dy=1))],                                      # 0 idle
        [(20, figure(c, aim, gun=gun)), (20, figure(c, aim, gun=gun) + [rect(-18, -30, 35, 59, 0xFF0000)])],  # 1 aim
        [(10, figure(c, aim, gun=gun) + ([disc(22, -19, 10, 10, YELLOW)] if gun else [])),
         (10, figure(c, aim, gun=gun))],                                               # 2 fire
        [(5, figure(WHITE, aim, gun=gun)), (5, figure(c, aim, gun=gun)), (5, figure(WHITE, aim, gun=gun))],  # 3 hit
        [(8, figure(c, "dead1")), (8, figure(c, "dead2"))],                            # 4 dead
        [(50, [BOUND])],                                                               # 5 hidden
        [(6, [BOUND, disc(-7, -30, 14, 14, SKIN)]), (6, [BOUND, disc(-7, -30, 14, 14, SKIN), fill(-9, -16, 18, 22, c)]),
         (6, figure(c))],                                                              # 6 appear
        [(6, figure(c)), (6, [BOUND, disc(-7, -30, 14, 14, SKIN), fill(-9, -16, 18, 22, c)]),
         (6, [BOUND, disc(-7, -30, 14, 14, SKIN)]), (6, [BOUND])],                     # 7 leave
    ], 12, 12)


def effect(frames):
    return [frames] * 8


EB = box(-18, -18, 36, 36)
# Hit effects are spawned 1.5 tiles above the actor's origin; move() puts them on its chest.
POP = effect([(4, [EB, oval(-r, -r, 2 * r, 2 * r, c)]) for r, c in ((4, WHITE), (10, YELLOW), (16, 0xFF8000))] + [(4, [EB])])
SPARK = effect([(4, [EB, line(-d, -d, d, d, YELLOW), line(-d, d, d, -d, YELLOW), line(0, -d, 0, d, WHITE)])
                for d in (4, 8, 12)] + [(4, [EB])])
MISS = effect([(30, [box(-6, -6, 12, 12), disc(-4, -4, 8, 8, DARK), oval(-5, -5, 10, 10, 0x808080)])])
AMMO = effect([(30, [EB, fill(-12, -8, 24, 16, 0x806020), rect(-12, -8, 24, 16, YELLOW),
                     line(-6, -4, -6, 4, YELLOW), line(0, -4, 0, 4, YELLOW), line(6, -4, 6, 4, YELLOW)]),
               (30, [EB, fill(-12, -8, 24, 16, 0x806020), rect(-12, -8, 24, 16, WHITE)])])
LIFE = effect([(30, [EB, disc(-12, -12, 24, 24, 0xD02020), fill(-2, -8, 4, 16, WHITE), fill(-8, -2, 16, 4, WHITE)]),
               (30, [EB, disc(-10, -10, 20, 20, 0xD02020), fill(-2, -6, 4, 12, WHITE), fill(-6, -2, 12, 4, WHITE)])])
SHIELD = effect([(50, [box(-24, -30, 48, 60), rfill(-24, -30, 48, 60, 0x506070), rrect(-24, -30, 47, 59, 0xA0B0C0)])])


def cover(c):
    # The player's cover, fixed at (0, ~178): a wall over the lower screen. Cycles 3 (and 0)
    # raise it, 4 lowers it; 1 and 2 slide it along the swipe axes.
    wall = lambda dx, dy: [box(0, -40, 240, 162), fill(dx, dy - 40, 240, 162, c), rect(dx, dy - 40, 239, 161, 0xC0C0C0)] + \
        [line(dx, dy - 40 + 27 * i, dx + 240, dy - 40 + 27 * i, 0x808080) for i in range(1, 6)]
    up = [(3, wall(0, d)) for d in (162, 120, 80, 40, 0)]
    return [up,
            [(4, wall(0, d)) for d in (40, 80, 40, 0)],
            [(4, wall(d, 0)) for d in (60, 120, 60, 0)],
            up,
            up[::-1]] + [[(50, wall(0, 0))]] * 3


PB = box(-18, -18, 36, 36)
PROPS = [
    [(50, [PB, fill(-18, -18, 36, 36, 0x8B5A2B), rect(-18, -18, 35, 35, 0x4A2A10), line(-18, -18, 18, 18, 0x4A2A10), line(-18, 18, 18, -18, 0x4A2A10)])],
    [(50, [PB, rfill(-12, -18, 24, 36, 0x2060A0), line(-12, -6, 12, -6, 0x103050), line(-12, 6, 12, 6, 0x103050)])],
    [(50, [PB, fill(-18, -18, 36, 36, 0x909090), line(-18, -6, 18, -6, 0x606060), line(-18, 6, 18, 6, 0x606060), line(0, -18, 0, -6, 0x606060)])],
    [(50, [PB, fill(-14, -14, 28, 28, 0x203040), rect(-14, -14, 27, 27, 0xC0C0C0), line(0, -14, 0, 14, 0xC0C0C0), line(-14, 0, 14, 0, 0xC0C0C0)])],
    [(50, [PB, fill(-12, -18, 24, 36, 0x704020), disc(6, 0, 4, 4, YELLOW)])],
    [(50, [PB, line(0, -18, 0, 18, 0x606060), disc(-6, -18, 12, 8, 0xFFFF80)])],
    [(50, [PB, disc(-14, -18, 28, 24, 0x208020), fill(-6, 6, 12, 12, 0x8B5A2B)])],
    [(50, [PB, fill(-18, -12, 36, 16, 0xE0E0E0), rect(-18, -12, 35, 15, 0xC02020), line(0, 4, 0, 18, 0x606060)])],
]

# ---- HUD, set 40: fixed sprites at the screen points GameScene gives ------------------------
HUD_GREY, HUD_DARK, LIFE_RED = 0x808080, 0x202020, 0xE02020


def life_icon(n, state):
    x = -26 * (n + 1)
    b = [box(x, 4, 20, 20)]
    if state == "full":
        return b + [disc(x, 4, 20, 20, LIFE_RED), oval(x, 4, 20, 20, WHITE)]
    if state == "flash":
        return b + [disc(x, 4, 20, 20, WHITE)]
    return b + [oval(x, 4, 20, 20, HUD_GREY)]


def weapon(shapes):
    return [(50, [box(-30, -38, 60, 34)] + shapes)]


def hud_shot(c):
    return [(5, [box(-4, -20, 8, 20), disc(-4, -20, 8, 8, c), line(0, -12, 0, 0, c)]),
            (5, [box(-4, -20, 8, 20), oval(-6, -22, 12, 12, c)]),
            (5, [box(-4, -20, 8, 20)])]


SLOT_BOX = [box(-30, -38, 60, 34), rfill(-30, -38, 60, 34, HUD_DARK), rrect(-30, -38, 59, 33, HUD_GREY)]
HUD = [
    [(50, [box(0, 0, 84, 10), rect(0, 0, 83, 9, WHITE)])],                                      # 0 combo bar frame
    [(50, [box(-86, 2, 84, 24), rrect(-86, 2, 83, 23, HUD_GREY)])],                             # 1 lives panel
    [(50, [box(0, -40, 86, 40), fill(0, -40, 86, 40, HUD_DARK), rect(0, -40, 85, 39, HUD_GREY)])],   # 2 ammo panel
    [(50, [box(-86, -40, 86, 40), fill(-86, -40, 86, 40, HUD_DARK), rect(-86, -40, 85, 39, HUD_GREY)])],  # 3 timer panel
] + [[(8, life_icon(n, "full")), (8, life_icon(n, "flash")), (8, life_icon(n, "full")),
      (8, life_icon(n, "flash")), (8, life_icon(n, "lost"))] for n in range(3)] + [          # 4-6 life lost
    [(50, life_icon(n, "full"))] for n in range(3)] + [                                           # 7-9 lives
    [(4, [box(-30, -38, 60, 34), rfill(-30, -38, 60, 34, WHITE)]), (4, SLOT_BOX),
     (4, [box(-30, -38, 60, 34), rfill(-30, -38, 60, 34, WHITE)]), (4, SLOT_BOX)],              # 10 weapon flash
    [(50, SLOT_BOX)],                                                                            # 11 weapon box
    weapon([fill(-10, -26, 16, 6, WHITE), fill(-10, -20, 5, 8, WHITE)]),                    # 12 pistol
    weapon([fill(-22, -26, 40, 5, 0xC0A060), fill(-22, -21, 8, 8, 0xC0A060)]),              # 13 shotgun
    weapon([fill(-24, -26, 48, 4, 0x80C0FF), fill(-4, -30, 12, 4, 0x80C0FF), fill(-24, -22, 8, 8, 0x80C0FF)]),  # 14 rifle
    weapon([disc(-9, -30, 18, 18, 0x40A040), fill(-3, -34, 6, 5, 0x808080)]),               # 15 grenade
    hud_shot(WHITE), hud_shot(0xC0A060), hud_shot(0x80C0FF), hud_shot(0x40A040),                 # 16-19 shot
    [(50, [box(0, 0, 60, 2), line(0, 0, 60, 0, HUD_GREY)])],                                    # 20 info line
]

# ---- briefing pictures (table 240), drawn around (120, 150) ----------------------------------
BB = box(-60, -35, 120, 90)
BRIEF = [
    [(40, [BB, rect(-60, -35, 119, 89, HUD_GREY)] + figure(0xC03030)[1:]), (40, [BB, rect(-60, -35, 119, 89, HUD_GREY)] + figure(0xC03030, dy=1)[1:])],
    [(20, [BB, oval(-30, -20, 60, 60, 0xFF0000), line(-40, 10, 40, 10, 0xFF0000), line(0, -30, 0, 50, 0xFF0000)]),
     (20, [BB, oval(-24, -14, 48, 48, 0xFF0000), line(-40, 10, 40, 10, 0xFF0000), line(0, -30, 0, 50, 0xFF0000)])],
    [(40, [BB, fill(-60, -35, 120, 90, 0x204020)] + [line(-60 + 24 * i, -35, -60 + 24 * i, 55, 0x408040) for i in range(1, 5)]
      + [line(-60, -35 + 18 * i, 60, -35 + 18 * i, 0x408040) for i in range(1, 5)]
      + [line(10, 0, 26, 16, 0xFF0000), line(10, 16, 26, 0, 0xFF0000)])],
    [(40, [BB, fill(-40, -25, 80, 80, 0x606070)] + [fill(-30 + 22 * i, -15 + 22 * j, 14, 14, 0xFFFF80) for i in range(3) for j in range(3)])],
]
BRIEF += [BRIEF[0]] * (8 - len(BRIEF))

# ---- font 258 (MapScreen, TextRenderer.loadGlyph): 258 glyph table, 259 glyph sheet, 260 palette --
# 5x7 glyphs for chars 33..126, five column bytes each, bit 0 the top row.
GLYPHS = bytes.fromhex(
    "00005f0000" "0007000700" "147f147f14" "242a7f2a12" "2313086462" "3649552250" "0005030000" "001c224100"
    "0041221c00" "082a1c2a08" "08083e0808" "0050300000" "0808080808" "0060600000" "2010080402" "3e5149453e"
    "00427f4000" "4261514946" "2141454b31" "1814127f10" "2745454539" "3c4a494930" "0171090503" "3649494936"
    "064949291e" "0036360000" "0056360000" "0008142241" "1414141414" "4122140800" "0201510906" "324979413e"
    "7e1111117e" "7f49494936" "3e41414122" "7f4141221c" "7f49494941" "7f09090101" "3e41415132" "7f0808087f"
    "00417f4100" "2040413f01" "7f08142241" "7f40404040" "7f0204027f" "7f0408107f" "3e4141413e" "7f09090906"
    "3e4151215e" "7f09192946" "4649494931" "01017f0101" "3f4040403f" "1f2040201f" "7f2018207f" "6314081463"
    "0304780403" "6151494543" "00007f4141" "0204081020" "41417f0000" "0402010204" "4040404040" "0001020400"
    "2054545478" "7f48444438" "3844444420" "384444487f" "3854545418" "087e090102" "081454543c" "7f08040478"
    "00447d4000" "2040443d00" "007f102844" "00417f4000" "7c04180478" "7c08040478" "3844444438" "7c14141408"
    "081414187c" "7c08040408" "4854545420" "043f444020" "3c4040207c" "1c2040201c" "3c4030403c" "4428102844"
    "0c5050503c" "4464544c44" "0008364100" "00007f0000" "0041360800" "0804081008")


def font():
    cols, rows, cw, ch = 16, 6, 6, 9
    w, h = cols * cw, rows * ch
    pix = [0] * (w * h)
    table = b""
    for n in range(cols * rows):
        g = GLYPHS[5 * n:5 * n + 5]
        used = [i for i in range(5) if g and g[i]]
        if not used:
            table += shorts([0, 0, 0, 0])
            continue
        x0 = (n % cols) * cw
        y0 = (n // cols) * ch
        for i in used:
            for r in range(7):
                if g[i] >> r & 1:
                    pix[(y0 + r) * w + x0 + i] = 1
        table += shorts([x0 + used[0], y0, used[-1] - used[0] + 1, ch])
    bits = bytearray((len(pix) + 7) // 8)
    for p, v in enumerate(pix):
        bits[p >> 3] |= v << (p & 7)
    # hint 0x82: size, frame table, then 1-bit palette indices (format 1 = packed)
    put(259, struct.pack(">Bhhhh", 0x82, w, h, cols, rows) + table + b"\x01" + bytes(bits))
    put(260, bytes([0, 0, 0, 0, 255, 255, 255, 255]))  # transparent, white (A, R, G, B)
    put(258, shorts([94, 3 | 1 << 8] + list(range(33, 127))))


def main():
    os.makedirs(OUT, exist_ok=True)
    font()
    write_set(40, 540, HUD)
    enemy_sets = []
    for n, c in enumerate((0xC03030, 0x3050C0, 0x30A040, 0x9040C0)):
        write_set(400 + n, 500 + n, actor(c))
        enemy_sets.append(400 + n)
    write_set(404, 504, move(POP, 12, 42))
    write_set(405, 505, move(SPARK, 12, 42))
    write_set(406, 506, actor(0xE0E0A0, gun=False))  # civilian
    write_set(407, 507, AMMO)
    write_set(408, 508, LIFE)
    write_set(409, 509, MISS)
    write_set(410, 510, SHIELD)
    write_set(411, 511, PROPS)
    for n, c in enumerate((0x705030, 0x506070, 0x605040, 0x404850)):
        write_set(412 + n, 512 + n, cover(c))
    write_set(420, 520, BRIEF)

    # 241: frame-set id per sprite kind.
    kinds = [411] * 64
    for k in list(range(20)) + [25, 26]:
        kinds[k] = enemy_sets[k % 4]
    kinds[20], kinds[21], kinds[22], kinds[23], kinds[24], kinds[27], kinds[40] = 404, 405, 406, 407, 408, 409, 410
    kinds[30], kinds[32], kinds[47], kinds[50] = 412, 413, 414, 415
    put(241, ints(kinds))

    # 250: per stage, the id of its tile-sheet list (630); the list holds image 600.
    put(250, ints([630] * 12))
    put(630, ints([600]))

    # 240: briefing picture set per stage.
    put(240, ints([420] * 12))
    # 22: per stage a pair (first text of its briefing, last text); -1 = no briefing.
    put(22, ints(sum(([220 + 3 * s, 221 + 3 * s] for s in range(12)), [])))
    # 23: per stage the id of its in-stage message table (610 + stage): pairs as in 22.
    put(23, ints([610 + s for s in range(12)]))
    for s in range(12):
        put(610 + s, ints([260 + 4 * s, 261 + 4 * s, 262 + 4 * s, 263 + 4 * s]))

    # Command lists: a short count of lists, each a short length and (op, arg) byte pairs.
    # Ops: 0 title 57+arg, 1 show text base+arg and wait, 2 leave (fade), 3 title and next text,
    # 4 picture cycle (arg & 7; bit 3 = loop).
    def block(lists):
        return shorts([len(lists)]) + b"".join(shorts([len(l)]) + b"".join(struct.pack(">bb", *p) for p in l)
                                                 for l in lists)
    # 24: the briefing shown before each stage.
    put(24, block([[(0, 0), (4, 8 + s % 4), (1, 0), (1, 1)] for s in range(12)]))
    # 25: the two intermissions (before stages 5 and 9).
    put(25, block([[(0, 1), (1, 0), (1, 1), (2, 0)], [(0, 1), (1, 0), (1, 1), (2, 0)]]))


if __name__ == "__main__":
    main()
