#!/usr/bin/env python3
"""Pins every resource present in RES to the id the first commit's R.java gives it.

Writes RES/values/public.xml (one <public> per resource found, ids from R.java) and
RES/values/ids.xml (every R.id), so aapt builds a resource table whose ids match R.java.
Usage: pin_ids.py R.java RES
"""
import os
import re
import sys
import xml.etree.ElementTree as ET

FILE_TYPES = {"layout", "drawable", "anim", "xml", "raw", "menu", "color", "animator", "mipmap"}
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "array": "array", "string-array": "array", "integer-array": "array",
              "bool": "bool", "integer": "integer", "plurals": "plurals", "attr": "attr"}


def read_r(path):
    ids, kind = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+) = (-?\d+);", line)
        if m and kind != "styleable":
            ids[(kind, m.group(1))] = int(m.group(2)) & 0xffffffff
    return ids


def present(res):
    found = set()
    for folder in sorted(os.listdir(res)):
        kind = folder.split("-")[0]
        path = os.path.join(res, folder)
        for name in sorted(os.listdir(path)):
            if kind in FILE_TYPES:
                found.add((kind, name.split(".")[0]))
            elif kind == "values" and name.endswith(".xml") and name not in ("public.xml", "ids.xml"):
                for el in ET.parse(os.path.join(path, name)).getroot().iter():
                    tag, rname = el.tag, el.get("name")
                    if not rname or rname.startswith("android:"):
                        continue
                    if tag == "item" and el.get("type"):
                        found.add((el.get("type"), rname))
                    elif tag in VALUE_TAGS:
                        found.add((VALUE_TAGS[tag], rname))
    return found


def main():
    ids = read_r(sys.argv[1])
    res = sys.argv[2]
    values = os.path.join(res, "values")
    os.makedirs(values, exist_ok=True)
    public = []
    for kind, name in sorted(present(res)):
        key = (kind, name.replace(".", "_"))
        if key in ids and kind != "id":
            public.append('  <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, ids[key]))
    id_names = sorted(n for k, n in ids if k == "id")
    public += ['  <public type="id" name="%s" id="0x%08x"/>' % (n, ids[("id", n)]) for n in id_names]
    with open(os.path.join(values, "public.xml"), "w", encoding="utf-8") as f:
        f.write("<resources>\n" + "\n".join(public) + "\n</resources>\n")
    with open(os.path.join(values, "ids.xml"), "w", encoding="utf-8") as f:
        f.write("<resources>\n" + "\n".join('  <item type="id" name="%s"/>' % n for n in id_names)
                + "\n</resources>\n")


if __name__ == "__main__":
    main()
