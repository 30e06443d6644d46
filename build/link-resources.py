#!/usr/bin/env python3
"""Links the app's resources with those of its Android libraries (AARs), as Maven's generate-sources step.

maven-dependency-plugin has copied each AAR into target/aar/. This script
1. unpacks each into target/aar/<name>/ and rewrites what Debian's aapt v1 cannot read in those
   unpacked copies (never in src/main/res),
2. puts each library's classes.jar (and libs/*.jar) into target/classes, so that they are on the
   compile and the test class path,
3. runs aapt: R for the app and for each library package into target/generated-sources/r, and
   target/resources.ap_ for Robolectric.
"""
import glob, os, re, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
AARS = os.path.join(TARGET, 'aar')
CLASSES = os.path.join(TARGET, 'classes')
GEN = os.path.join(TARGET, 'generated-sources', 'r')


def fix_values(text):
    # 1. <id name="x"/> is not read by aapt v1
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)

    # 2. in a declare-styleable: android: attributes lose their format, and each name stays once
    def styleable(m):
        seen = set()

        def attr(a):
            name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
            if name in seen:
                return ''
            seen.add(name)
            if name.startswith('android:'):
                return re.sub(r'\s*format="[^"]*"', '', a.group(0))
            return a.group(0)
        return re.sub(r'<attr\b[^>]*?(?:/>|>.*?</attr>)', attr, m.group(0), flags=re.S)
    return re.sub(r'<declare-styleable\b.*?</declare-styleable>', styleable, text, flags=re.S)


def prepare(aar):
    marker = os.path.join(aar, '.prepared')
    if os.path.exists(marker):
        return
    for path in glob.glob(os.path.join(aar, 'res', 'values*', '*.xml')):
        with open(path, encoding='utf-8') as f:
            text = f.read()
        fixed = fix_values(text)
        if fixed != text:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(fixed)
    for path in glob.glob(os.path.join(aar, 'res', 'layout*', '*.xml')):
        with open(path, encoding='utf-8') as f:
            text = f.read()
        fixed = text.replace('"@id/', '"@+id/')
        if fixed != text:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(fixed)
    for jar in [os.path.join(aar, 'classes.jar')] + glob.glob(os.path.join(aar, 'libs', '*.jar')):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(CLASSES)
    open(marker, 'w').close()


def package_of(manifest):
    with open(manifest, encoding='utf-8') as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


def main():
    os.makedirs(CLASSES, exist_ok=True)
    os.makedirs(GEN, exist_ok=True)
    aars = []
    for path in sorted(glob.glob(os.path.join(AARS, '*.aar'))):
        aar = path[:-4]
        if not os.path.isdir(aar):
            with zipfile.ZipFile(path) as z:
                z.extractall(aar)
        aars.append(aar)
    for aar in aars:
        prepare(aar)
    with_res = [a for a in aars if os.path.isdir(os.path.join(a, 'res'))]
    packages = sorted({package_of(os.path.join(a, 'AndroidManifest.xml')) for a in with_res})
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'),
           '-S', os.path.join(ROOT, 'src', 'main', 'res')]
    for a in with_res:
        cmd += ['-S', os.path.join(a, 'res')]
    assets = os.path.join(ROOT, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['--extra-packages', ':'.join(packages),
            '-I', os.path.join(TARGET, 'android-all-14.jar'),
            '-J', GEN, '-F', os.path.join(TARGET, 'resources.ap_')]
    sys.exit(subprocess.call(cmd))


if __name__ == '__main__':
    main()
