#!/usr/bin/env python3
"""Writes values/public.xml and values/ids.xml into OUT/values: each resource the res folders define,
pinned to its value in the first commit's R.java, so that aapt's ids are R.java's.
Usage: public_xml.py R.java OUT RES_DIR..."""
import os, re, sys

r_java, out, res_dirs = sys.argv[1], sys.argv[2], sys.argv[3:]
pinned = {}
kind = None
for line in open(r_java, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
    if m and kind != 'styleable':
        pinned[(kind, m.group(1))] = m.group(2)

defined, ids = set(), set()
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
              'integer': 'integer', 'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'bool': 'bool'}
for res in res_dirs:
    if not os.path.isdir(res):
        continue
    for folder in sorted(os.listdir(res)):
        kind = folder.split('-')[0]
        for name in sorted(os.listdir(os.path.join(res, folder))):
            path = os.path.join(res, folder, name)
            text = open(path, encoding='utf-8', errors='ignore').read() if name.endswith('.xml') else ''
            if kind == 'values':
                for tag, attr_name in re.findall(r'<([\w-]+)\s[^>]*?name="([\w.:]+)"', text):
                    if tag in VALUE_TAGS and not attr_name.startswith('android:'):
                        defined.add((VALUE_TAGS[tag], attr_name))
                    elif tag in ('enum', 'flag'):
                        defined.add(('id', attr_name))
                    elif tag == 'item' and re.search(r'type="id"[^>]*name="%s"' % re.escape(attr_name), text):
                        defined.add(('id', attr_name))
            else:
                defined.add((kind, name.split('.')[0]))
            ids.update(re.findall(r'@\+id/(\w+)', text))
defined.update(('id', i) for i in ids)

os.makedirs(os.path.join(out, 'values'), exist_ok=True)
with open(os.path.join(out, 'values', 'ids.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    f.writelines('    <item type="id" name="%s"/>\n' % i for i in sorted(ids))
    f.write('</resources>\n')
with open(os.path.join(out, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(defined):
        if (kind, name.replace('.', '_')) in pinned:
            f.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, name, pinned[(kind, name.replace('.', '_'))]))
    f.write('</resources>\n')
