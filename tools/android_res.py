#!/usr/bin/env python3
"""Resource step of the Maven build (no Android SDK, no Gradle).

Unpacks the AARs that maven-dependency-plugin copied, merges their classes into the class folders, compiles and
links every res/ folder with Debian's aapt2 against framework-res.apk, pins the ids of the hand-written R classes,
writes one R class per library package and Robolectric's test_config.properties.
Usage: android_res.py <basedir> <builddir>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile
from concurrent.futures import ThreadPoolExecutor

BASE = os.path.abspath(sys.argv[1])
OUT = os.path.abspath(sys.argv[2]) if len(sys.argv) > 2 else os.path.join(BASE, "target")
APP_PACKAGE = "com.lorraren.app"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
HAND_WRITTEN_R = ["src/main/java/com/lorraren/app/R.java", "src/main/java/androidx/viewpager/R.java"]
AAPT = os.path.join(OUT, "aapt")
GEN = os.path.join(OUT, "generated-sources", "aapt")


def unpack(aar_dir, classes_dir):
    """Unzips each AAR once; its classes go straight into the class folder."""
    libs = []
    if not os.path.isdir(aar_dir):
        return libs
    for name in sorted(os.listdir(aar_dir)):
        if not name.endswith(".aar"):
            continue
        dest = os.path.join(OUT, "aar", name[:-4])
        if not os.path.isdir(dest):
            with zipfile.ZipFile(os.path.join(aar_dir, name)) as z:
                z.extractall(dest)
        jars = [os.path.join(dest, "classes.jar")]
        libdir = os.path.join(dest, "libs")
        if os.path.isdir(libdir):
            jars += [os.path.join(libdir, j) for j in os.listdir(libdir) if j.endswith(".jar")]
        for jar in filter(os.path.isfile, jars):
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if entry.endswith("/"):
                        continue
                    if entry.startswith("META-INF/") and not (
                            entry.endswith(".kotlin_module") or entry.startswith("META-INF/services/")):
                        continue
                    target = os.path.join(classes_dir, entry)
                    if not os.path.exists(target):
                        os.makedirs(os.path.dirname(target), exist_ok=True)
                        with z.open(entry) as src, open(target, "wb") as dst:
                            shutil.copyfileobj(src, dst)
        libs.append(dest)
    return libs


def version_of(qualified_dir):
    m = re.search(r"-v(\d+)(?:-|$)", qualified_dir)
    return int(m.group(1)) if m else 0


def preprocess(lib):
    """Copies an AAR's res/ in the form that the Android-10 aapt2 accepts."""
    src = os.path.join(lib, "res")
    dest = os.path.join(AAPT, "res", os.path.basename(lib))
    shutil.rmtree(dest, ignore_errors=True)
    macros = {}
    files = []
    for d in sorted(os.listdir(src)):
        if version_of(d) > 29:
            continue
        for f in os.listdir(os.path.join(src, d)):
            os.makedirs(os.path.join(dest, d), exist_ok=True)
            shutil.copy(os.path.join(src, d, f), os.path.join(dest, d, f))
            files.append(os.path.join(dest, d, f))
    xmls = [f for f in files if f.endswith(".xml")]
    for f in xmls:
        text = open(f, encoding="utf-8").read()
        found = re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text)
        if found:
            macros.update(found)
            open(f, "w", encoding="utf-8").write(re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text))
    for f in xmls:
        text = open(f, encoding="utf-8").read()
        new = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)
        new = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", new)
        if new != text:
            open(f, "w", encoding="utf-8").write(new)
    return dest


def aapt2(*args):
    result = subprocess.run(["aapt2", *args], capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        raise SystemExit("aapt2 %s failed" % args[0])


def compile_res(res_dir, name):
    out = os.path.join(AAPT, name + ".zip")
    aapt2("compile", "--dir", res_dir, "-o", out)
    return out


def value_names():
    """Resource names that hold a dot, keyed by their R field form (Theme_Lorraren -> Theme.Lorraren)."""
    names = {}
    res = os.path.join(BASE, "src/main/res")
    for root, _, files in os.walk(res):
        for f in files:
            if f.endswith(".xml") and os.path.basename(root).startswith("values"):
                for n in re.findall(r'name="([^"]+)"', open(os.path.join(root, f), encoding="utf-8").read()):
                    names[n.replace(".", "_")] = n
    return names


def stable_ids():
    names = value_names()
    lines = []
    for path in HAND_WRITTEN_R:
        text = open(os.path.join(BASE, path), encoding="utf-8").read()
        for block in re.finditer(r"static final class (\w+) \{(.*?)\n    \}", text, re.S):
            rtype = block.group(1)
            if rtype == "styleable":
                continue
            for field, value in re.findall(r"int (\w+) = (0x[0-9a-fA-F]+|\d+);", block.group(2)):
                name = names.get(field, field) if rtype == "style" else field
                lines.append("%s:%s/%s = 0x%08x" % (APP_PACKAGE, rtype, name, int(value, 0)))
    path = os.path.join(AAPT, "stable-ids.txt")
    open(path, "w").write("\n".join(sorted(set(lines))) + "\n")
    return path


def read_symbols(path):
    """R.txt lines: '<java type> <type> <name> <value>'."""
    symbols = []
    for line in open(path, encoding="utf-8"):
        parts = line.split(None, 3)
        if len(parts) == 4:
            symbols.append(parts)
    return symbols


def library_r_classes(libs):
    linked = {}
    for _, rtype, name, value in read_symbols(os.path.join(AAPT, "R.txt")):
        if rtype != "styleable":
            linked[(rtype, name)] = int(value.strip(), 0)
    skip = {APP_PACKAGE, "androidx.viewpager"}
    shutil.rmtree(GEN, ignore_errors=True)
    for lib in libs:
        rtxt = os.path.join(lib, "R.txt")
        manifest = os.path.join(lib, "AndroidManifest.xml")
        if not (os.path.isfile(rtxt) and os.path.isfile(manifest)):
            continue
        package = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)
        if package in skip:
            continue
        symbols = read_symbols(rtxt)
        if not symbols:
            continue
        arrays = {n: [int(x, 16) for x in re.findall(r"0x[0-9a-fA-F]+", v)] for j, t, n, v in symbols if j == "int[]"}
        entries = {}
        for jtype, rtype, name, value in symbols:
            if rtype == "styleable" and jtype == "int":
                owner = max((k for k in arrays if name.startswith(k + "_")), key=len, default=None)
                if owner is not None:
                    entries.setdefault(owner, {})[int(value)] = name[len(owner) + 1:]
        new_index = {}
        classes = {}
        for jtype, rtype, name, value in symbols:
            body = classes.setdefault(rtype, [])
            if rtype != "styleable":
                body.append("public static final int %s = 0x%08x;" % (name, linked.get((rtype, name), 0)))
            elif jtype == "int[]":
                # Framework attrs (0x01......) keep their id from the library's R.txt, the others take the linked id;
                # the array is sorted by id as aapt2 does, and the indexes follow.
                old = arrays[name]
                ids = [old[i] if old[i] >> 24 == 0x01 else linked.get(("attr", entries.get(name, {}).get(i, "")), 0) for i in range(len(old))]
                order = sorted(range(len(ids)), key=lambda i: ids[i])
                for new, i in enumerate(order):
                    new_index[(name, i)] = new
                body.append("public static final int[] %s = { %s };" % (name, ", ".join("0x%08x" % ids[i] for i in order)))
        for jtype, rtype, name, value in symbols:
            if rtype == "styleable" and jtype == "int":
                owner = max((k for k in arrays if name.startswith(k + "_")), key=len, default=None)
                index = new_index.get((owner, int(value)), int(value))
                classes["styleable"].append("public static final int %s = %d;" % (name, index))
        folder = os.path.join(GEN, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, "R.java"), "w", encoding="utf-8") as out:
            out.write("package %s;\n\npublic final class R {\n" % package)
            for rtype, body in classes.items():
                out.write("  public static final class %s {\n    %s\n  }\n" % (rtype, "\n    ".join(body)))
            out.write("}\n")


def main():
    os.makedirs(AAPT, exist_ok=True)
    libs = unpack(os.path.join(OUT, "aars"), os.path.join(OUT, "classes"))
    unpack(os.path.join(OUT, "aars-test"), os.path.join(OUT, "test-classes"))
    res_libs = [lib for lib in libs if os.path.isdir(os.path.join(lib, "res"))]
    with ThreadPoolExecutor(4) as pool:
        dirs = list(pool.map(preprocess, res_libs))
        zips = list(pool.map(lambda d: compile_res(d, os.path.basename(d)), dirs))
    zips.append(compile_res(os.path.join(BASE, "src/main/res"), "app"))
    args = ["link", "-o", os.path.join(OUT, "resources.ap_"), "-I", FRAMEWORK,
            "--manifest", os.path.join(BASE, "src/main/AndroidManifest.xml"), "--auto-add-overlay",
            "--stable-ids", stable_ids(),
            "--output-text-symbols", os.path.join(AAPT, "R.txt")]
    for z in zips:
        args += ["-R", z]
    aapt2(*args)
    library_r_classes(libs)
    config = os.path.join(OUT, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % os.path.join(OUT, "resources.ap_"))
        f.write("android_merged_manifest=%s\n" % os.path.join(BASE, "src/main/AndroidManifest.xml"))
        f.write("android_merged_assets=%s\n" % os.path.join(BASE, "src/main/assets"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


main()
