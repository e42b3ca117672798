#!/usr/bin/env python3
"""Writes the game's container files under src/main/assets from the plain files under
src/main/assets-plain: png/<id>.png becomes png/<id>, ch.txt becomes the client config ch, and
the plain binary files under a/ (animations and their key images, whose .png is dropped), map/
(maps) and tpx/ (tile sets) keep their names.

The container is the game's file format (ImageUtil.loadEncodedBytes): a 4-byte big-endian
header holding twice the payload length, then the payload with every byte bit-inverted.
Run from the project root: python3 tools/pack_assets.py
"""
import os
import struct

PLAIN = 'src/main/assets-plain'
OUT = 'src/main/assets'


def container(payload):
    return struct.pack('>I', len(payload) * 2) + bytes((~b) & 0xFF for b in payload)


def utf(s):
    # DataOutputStream.writeUTF: 2-byte length, then (modified) UTF-8
    data = s.encode('utf-8')
    return struct.pack('>H', len(data)) + data


def client_config(path):
    values = {}
    for line in open(path, encoding='utf-8'):
        line = line.strip()
        if line and not line.startswith('#'):
            key, _, value = line.partition('=')
            values[key.strip()] = value.strip()
    entries = [e.split(':', 1) for e in values['accountTypes'].split(',') if e.strip()]
    out = struct.pack('>b', len(entries))
    for code, name in entries:
        out += struct.pack('>b', int(code)) + utf(name)
    major, minor = values['version'].split('.')
    out += utf(values['platform'])
    out += struct.pack('>ii', int(major), int(minor))
    out += struct.pack('>i', int(values['build']))
    out += utf(values['reserved'])
    out += utf(values['channel'])
    out += utf(values['serverUrl'])
    out += struct.pack('>?', values['debug'] == 'true')
    out += utf(values['baseUrl'])
    return out


def write(path, payload):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(container(payload))


def main():
    for name in sorted(os.listdir(os.path.join(PLAIN, 'png'))):
        if name.endswith('.png'):
            with open(os.path.join(PLAIN, 'png', name), 'rb') as f:
                write(os.path.join(OUT, 'png', name[:-4]), f.read())
    write(os.path.join(OUT, 'ch'), client_config(os.path.join(PLAIN, 'ch.txt')))
    for folder in ('a', 'map', 'tpx'):
        for name in sorted(os.listdir(os.path.join(PLAIN, folder))):
            with open(os.path.join(PLAIN, folder, name), 'rb') as f:
                write(os.path.join(OUT, folder, name[:-4] if name.endswith('.png') else name), f.read())


if __name__ == '__main__':
    main()
