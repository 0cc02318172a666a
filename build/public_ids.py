#!/usr/bin/env python3
"""Copies src/main/res to target/res and writes values/public.xml there, pinning every resource
to the number that R.java gives it (an id entry for each R.id name), so the packed table and R agree.
Dimensions named w_Npx / h_Npx that no values file holds are written as N px."""
import os, re, shutil

R = 'src/main/java/net/pelrolix/R.java'
OUT = 'target/res'
shutil.rmtree(OUT, ignore_errors=True)
shutil.copytree('src/main/res', OUT)

entries, kind = [], None
for line in open(R, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
    if m and kind not in (None, 'styleable'):
        entries.append((kind, m.group(1), int(m.group(2), 0)))

# the resources that exist: files by type folder, values by tag
present = set()
for folder in os.listdir(OUT):
    kind = folder.split('-')[0]
    for f in os.listdir(os.path.join(OUT, folder)):
        path = os.path.join(OUT, folder, f)
        if kind == 'values':
            text = open(path, encoding='utf-8').read()
            for tag, name in re.findall(r'<(\w[\w-]*)\s+name="([^"]+)"', text):
                tag = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': 'styleable',
                       'item': 'id'}.get(tag, tag)
                present.add((tag, name))
                if tag == 'id':
                    for t in re.findall(r'<item\s+name="%s"\s+type="(\w+)"' % re.escape(name), text):
                        present.add((t, name))
        else:
            present.add((kind, f.split('.')[0]))

dimens = []
for kind, name, _ in entries:
    m = re.match(r'[wh]_(\d+)px$', name)
    if kind == 'dimen' and m and ('dimen', name) not in present:
        dimens.append('    <dimen name="%s">%spx</dimen>' % (name, m.group(1)))
        present.add(('dimen', name))
with open(os.path.join(OUT, 'values', 'generated_dimens.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % '\n'.join(dimens))

lines = []
for kind, name, value in entries:
    if kind == 'id':
        if ('id', name) not in present:
            lines.append('    <item type="id" name="%s"/>' % name)
        lines.append('    <public type="id" name="%s" id="0x%08x"/>' % (name, value))
    elif (kind, name) in present:
        lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, value))
with open(os.path.join(OUT, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % '\n'.join(lines))
