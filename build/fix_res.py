"""Makes unpacked library resources readable by Debian's aapt2 (API 29), and puts the
ColorStateListItem_android_lStar field back into the R classes linked without it."""
import os, re, sys

LSTAR = 0x01010647


def fix_res(res):
    files = [os.path.join(d, f) for d, _, fs in os.walk(res) for f in fs if f.endswith('.xml')]
    macro = re.compile(r'\s*<macro name="([^"]+)">(.*?)</macro>', re.S)
    macros = {}
    for path in files:
        macros.update(macro.findall(open(path, encoding='utf-8').read()))
    for path in files:
        text = open(path, encoding='utf-8').read()
        new = macro.sub('', text)
        while '@macro/' in new:
            new = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], new)
        new = re.sub(r'\s*android:lStar="[^"]*"', '', new)
        new = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', new)
        if new != text:
            open(path, 'w', encoding='utf-8').write(new)


def fix_r(root):
    for d, _, fs in os.walk(root):
        for f in fs:
            path = os.path.join(d, f)
            text = open(path, encoding='utf-8').read()
            m = re.search(r'public static final int\[\] ColorStateListItem=\{(.*?)\};', text, re.S)
            if not m or 'ColorStateListItem_android_lStar' in text:
                continue
            ids = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', m.group(1))]
            at = sum(1 for i in ids if i < LSTAR)
            ids.insert(at, LSTAR)
            text = text[:m.start(1)] + '\n      ' + ', '.join('0x%08x' % i for i in ids) + '\n    ' + text[m.end(1):]
            field = re.compile(r'(public static final int ColorStateListItem_\w+=)(\d+);')
            text = field.sub(lambda f: f.group(1) + str(int(f.group(2)) + (int(f.group(2)) >= at)) + ';', text)
            anchor = text.index('public static final int ColorStateListItem_')
            text = text[:anchor] + 'public static final int ColorStateListItem_android_lStar=%d;\n    ' % at + text[anchor:]
            open(path, 'w', encoding='utf-8').write(text)


if sys.argv[1] == '--r-classes':
    fix_r(sys.argv[2])
else:
    fix_res(sys.argv[1])
