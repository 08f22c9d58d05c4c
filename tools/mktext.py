#!/usr/bin/env python3
"""Builds the text pack (resource 1000 + language) from tools/texts.txt: one `id|text` a line,
`\\n` for a line break. Pack: u16 count, then per id an empty entry (0) or info byte (chars of
1 or 2 bytes), u16 length, chars."""
import os, struct

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, "..", "src", "main", "resources", "r")


def pack(texts):
    out = bytearray(struct.pack(">H", max(texts) + 1))
    for i in range(max(texts) + 1):
        s = texts.get(i)
        if s is None:
            out.append(0)
            continue
        wide = any(ord(c) > 255 for c in s)
        out += struct.pack(">BH", 2 if wide else 1, len(s))
        for c in s:
            out += struct.pack(">H", ord(c)) if wide else bytes([ord(c)])
    return bytes(out)


def main():
    texts = {}
    for line in open(os.path.join(HERE, "texts.txt"), encoding="utf-8"):
        line = line.rstrip("\n")
        if "|" in line and line.split("|", 1)[0].strip().isdigit():
            k, v = line.split("|", 1)
            texts[int(k)] = v.replace("\\n", "\n")
    os.makedirs(OUT, exist_ok=True)
    open(os.path.join(OUT, "1000"), "wb").write(pack(texts))


if __name__ == "__main__":
    main()
