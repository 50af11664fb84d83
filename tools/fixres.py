"""Makes the libraries' res/ linkable by Debian's old aapt (run by tools/build-res.sh).

usage: fixres.py AAR_RES_DIR APP_RES_DIR IDS_OUT_DIR
- <id name="x"/> becomes <item type="id" name="x"/>;
- a repeated <attr> in one <declare-styleable>, and format= on an android: attr there, are dropped;
- <dimen>30%</dimen> becomes a fraction item; <macro> (aapt2 only) is inlined and removed;
- a layout that needs the navigation library (not linked) is dropped;
- every @+id/NAME of all res dirs is declared in IDS_OUT_DIR/values/ids.xml, so forward @id/ links resolve;
- what the old support library's R.txt names and no linked res defines gets a plain value there too (its res
  are not linked, as they clash with androidx's), so its R classes hold every field its code reads.
"""
import glob
import os
import re
import sys

aar_root, app_res, ids_out = sys.argv[1:4]
ids = set()


def xml_files(res):
    return glob.glob(os.path.join(res, '*', '*.xml'))


def fix_styleable(match):
    seen, parts = set(), []
    body = re.sub(r'<!--.*?-->', '', match.group(2), flags=re.S)
    for attr in re.finditer(r'<attr\b[^>]*?(/>|>.*?</attr>)', body, re.S):
        text = attr.group(0)
        name = re.search(r'name="([^"]+)"', text).group(1)
        if name in seen:
            continue
        seen.add(name)
        if name.startswith('android:'):
            text = re.sub(r'\s+format="[^"]*"', '', text)
        parts.append(text)
    return match.group(1) + '\n'.join(parts) + '</declare-styleable>'


for res in glob.glob(os.path.join(aar_root, '*', 'res')):
    files = xml_files(res)
    macros = {}
    for f in files:
        for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', open(f, encoding='utf-8').read(), re.S):
            macros[m.group(1)] = m.group(2).strip()
    for f in files:
        text = open(f, encoding='utf-8').read()
        if '@navigation/' in text:  # navigation is not linked (Amplify's dev menu only)
            os.remove(f)
            continue
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', new)
        new = re.sub(r'(<declare-styleable\b[^>]*[^/]>)(.*?)</declare-styleable>', fix_styleable, new, flags=re.S)
        new = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                     r'<item name="\1" type="dimen" format="fraction">\2</item>', new)
        new = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', '', new, flags=re.S)
        for _ in range(3):
            new = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), new)
        if new != text:
            open(f, 'w', encoding='utf-8').write(new)

for res in glob.glob(os.path.join(aar_root, '*', 'res')) + [app_res]:
    for f in xml_files(res) if os.path.isdir(res) else []:
        ids.update(re.findall(r'@\+id/([\w.]+)', open(f, encoding='utf-8').read()))

os.makedirs(os.path.join(ids_out, 'values'), exist_ok=True)
with open(os.path.join(ids_out, 'values', 'ids.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in sorted(ids):
        out.write('  <item type="id" name="%s"/>\n' % name)
    out.write('</resources>\n')

# Resources defined by the linked res dirs, by (type, name).
defined = set()
tags = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'bool': 'bool', 'integer': 'integer',
        'style': 'style', 'attr': 'attr', 'declare-styleable': 'styleable', 'drawable': 'drawable',
        'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'plurals': 'plurals'}
linked = [r for r in glob.glob(os.path.join(aar_root, '*', 'res')) if not r.split(os.sep)[-2].startswith('com.android.support.')]
for res in linked + ([app_res] if os.path.isdir(app_res) else []):
    for d in os.listdir(res):
        kind = d.split('-')[0]
        for f in os.listdir(os.path.join(res, d)):
            if kind != 'values':
                defined.add((kind, f.split('.')[0]))
                continue
            text = open(os.path.join(res, d, f), encoding='utf-8').read()
            for tag, name in re.findall(r'<([\w-]+)\s[^>]*?name="([^"]+)"', text):
                if tag == 'item':
                    continue
                defined.add((tags.get(tag, tag), name.replace('.', '_')))
            for kind2, name in re.findall(r'<item\s[^>]*?type="([^"]+)"[^>]*?name="([^"]+)"', text) + \
                    [(b, a) for a, b in re.findall(r'<item\s[^>]*?name="([^"]+)"[^>]*?type="([^"]+)"', text)]:
                defined.add((kind2, name))
defined.update(('id', name) for name in ids)
values = {'drawable': '<item type="drawable" name="%s">@android:color/transparent</item>',
          'string': '<string name="%s"></string>', 'bool': '<bool name="%s">false</bool>',
          'color': '<color name="%s">#00000000</color>', 'dimen': '<dimen name="%s">0dp</dimen>',
          'integer': '<integer name="%s">0</integer>', 'id': '<item type="id" name="%s"/>'}
missing = set()
for rtxt in glob.glob(os.path.join(aar_root, 'com.android.support.*', 'R.txt')):
    for kind, name in re.findall(r'^int (\w+) (\w+) ', open(rtxt).read(), re.M):
        if (kind, name) not in defined and kind in values:
            missing.add(values[kind] % name)
with open(os.path.join(ids_out, 'values', 'support.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for line in sorted(missing):
        out.write('  %s\n' % line)
    out.write('</resources>\n')
