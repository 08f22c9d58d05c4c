#!/usr/bin/env python3
"""Writes the 12 stages (resources 200..211, read by StageScene.step) with their units, actors
and actor scripts (Actor.setTables), and config 239 (weapon loads), into src/main/resources/r/.

Stage layout, big-endian:
  short width, short height
  short scriptCount, per script: short n, n x (byte op, short arg)      -> Actor.setTables
  short setCount, per set: short n, n x (byte op, byte arg)             -> MapScreen message sets
  records: 2 units, 0 tile layer, 1 actors (see StageScene.step)
"""
import os
import struct

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources', 'r')

# Actor script ops (see Actor)
END, WAIT, LOOP, ONCE, CELL, LEAVE, DONE, AWAIT_MODE, FIRE, GOTO, DUCK, POINTS, SIGNAL, AWAIT_ID, FIRST = range(15)

UNIT_W = 10      # tiles between two units
MAP_H = 14


def b(v):
    return struct.pack('>b', v)


def s(v):
    return struct.pack('>h', v)


def enemy_script(cell, points, delay, period, ducks, boss):
    """Stands in its cell; once the fight starts it aims for 1.5 s and fires, again and again."""
    sc = [(LOOP, 0), (CELL, cell), (POINTS, points)]
    if boss:
        sc.append((FIRST, 0))
    sc += [(DONE, 4), (WAIT, delay)]
    top = len(sc)
    sc += [(LOOP, 1), (WAIT, 1500), (ONCE, 2), (FIRE, 0), (WAIT, 300), (LOOP, 0), (WAIT, period)]
    if ducks:
        sc += [(DUCK, 1), (LOOP, 5), (WAIT, 1500), (DUCK, 0), (ONCE, 6), (WAIT, 400)]
    sc.append((GOTO, top))
    return sc


def stage(n):
    units = 2 + n // 3                       # 2..5 units
    width = UNIT_W * units + 2
    scripts, actors = [], []
    unit_recs = b(2) + b(units)
    for u in range(units):
        bx, by = 1 + UNIT_W * u, 2
        count = min(2 + n % 3 + u, 6)
        cells = [(4 + 7 * k + u) % 9 for k in range(count)]
        seen = []
        for c in cells:
            while c in seen:
                c = (c + 1) % 9
            seen.append(c)
        for k, c in enumerate(seen):
            boss = n >= 6 and u == units - 1 and k == 0
            hp = 3 if boss else (2 if (n >= 3 and k % 3 == 2) else 1)
            period = max(1800, 3500 - 150 * n) + 400 * k
            scripts.append(enemy_script(c, 100 * hp, 600 + 700 * k, period, n >= 4 and k % 2 == 1, boss))
            x, y = bx + 3 * (c % 3) + 1, by + 3 * (c // 3) + 1
            kind = 1 + (k + n) % 3
            actors.append((len(scripts) - 1, kind, x, y, u + 1, hp, k, 200 * k))
        # rank, x, y, seconds, cover, briefing ids: the first unit shows message set 0 (story mode)
        unit_recs += b(u + 1) + s(bx) + s(by) + s(20 + 6 * count) + b(1) + b(-1) + b(0 if u == 0 else -1) + b(-1)

    data = s(width) + s(MAP_H)
    data += s(len(scripts))
    for sc in scripts:
        data += s(len(sc)) + b''.join(b(o) + s(a) for o, a in sc)
    data += s(1) + s(2) + b(0) + b(1) + b(1) + b(1)     # message set 0: title 58, text 261 + 4n
    data += unit_recs
    tiles = b''.join(b(1 if y >= 11 else (2 if y < 2 else 3)) for y in range(MAP_H) for x in range(width))
    data += b(0) + b(0) + b(0) + tiles
    data += b(1) + s(len(actors)) + b(0)
    for sc, kind, x, y, rank, hp, ident, tick in actors:
        data += s(sc) + b(kind) + s(x) + s(y) + b(rank) + b(hp) + b(ident) + s(tick)
    return data


def main():
    os.makedirs(OUT, exist_ok=True)
    for n in range(12):
        with open(os.path.join(OUT, str(200 + n)), 'wb') as f:
            f.write(stage(n))
    # 239: [2] least slot 0 load after cover, [3] slot 0 load and icons, slots 1-3 load at [4] [8] [12],
    # icons at [7] [11] [15]
    cfg = [0, 0, 6, 6, 30, 0, 0, 10, 5, 0, 0, 5, 3, 0, 0, 3]
    with open(os.path.join(OUT, '239'), 'wb') as f:
        f.write(bytes(cfg))


if __name__ == '__main__':
    main()
