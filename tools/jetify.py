#!/usr/bin/env python3
"""Jetifier's part for ARouter, which is built against the support library: in the given class files,
the support library's Fragment is renamed to AndroidX's, so that the route processor accepts @Route on
AndroidX fragments and the router hands them their arguments (what the Android build's Jetifier does
to these libraries). Usage: jetify.py CLASS_FILE...  (each file is rewritten in place)"""
import struct, sys

RENAMES = [(b'android.support.v4.app.Fragment', b'androidx.fragment.app.Fragment'),
           (b'android/support/v4/app/Fragment', b'androidx/fragment/app/Fragment')]
# constant pool entry sizes after the tag (tag 1, UTF8, is length-prefixed)
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def jetify(path):
    data = open(path, 'rb').read()
    count = struct.unpack('>H', data[8:10])[0]
    out = bytearray(data[:10])
    pos, index, changed = 10, 1, False
    while index < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            text = data[pos + 3:pos + 3 + length]
            for old, new in RENAMES:
                text = text.replace(old, new)
            changed |= text != data[pos + 3:pos + 3 + length]
            out += bytes([1]) + struct.pack('>H', len(text)) + text
            pos += 3 + length
        else:
            size = SIZES[tag]
            out += data[pos:pos + 1 + size]
            pos += 1 + size
        index += 2 if tag in (5, 6) else 1
    out += data[pos:]
    if changed:
        open(path, 'wb').write(bytes(out))


for name in sys.argv[1:]:
    jetify(name)
