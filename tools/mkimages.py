#!/usr/bin/env python3
"""Writes a blank placeholder PNG for each `id width height` line of tools/images.txt, and the
silent WAV placeholders of the jingle (270) and the music (271)."""
import os, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, "..", "src", "main", "resources", "r")


def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))


def png(w, h):
    # One flat grey, 8-bit RGB.
    raw = b"".join(b"\0" + b"\x80\x80\x80" * w for _ in range(h))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def wav(samples):
    # 8 kHz, 8-bit mono; 128 is silence.
    data = b"\x80" * samples
    return (b"RIFF" + struct.pack("<I", 36 + len(data)) + b"WAVEfmt " + struct.pack("<IHHIIHH", 16, 1, 1, 8000, 8000, 1, 8)
            + b"data" + struct.pack("<I", len(data)) + data)


def main():
    os.makedirs(OUT, exist_ok=True)
    for sound in (270, 271):
        open(os.path.join(OUT, str(sound)), "wb").write(wav(4000))
    for line in open(os.path.join(HERE, "images.txt")):
        f = line.split()
        if len(f) == 3 and f[0].isdigit():
            open(os.path.join(OUT, f[0]), "wb").write(png(int(f[1]), int(f[2])))


if __name__ == "__main__":
    main()
