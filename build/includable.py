#!/usr/bin/env python3
"""Development aid: finds the files under src/main/java that compile together with nothing but the
stubs, R and the libraries (drops each file with an error, and again, until none is left), and
writes them as maven-compiler-plugin <include> lines between the markers in pom.xml.
Run after `mvn -q generate-sources`; BUILD_DIR as for build/check.sh."""
import os, re, subprocess, sys, tempfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(base)
t = os.path.join(base, os.environ.get("BUILD_DIR", "target"))
cp = t + "/classes:" + open(t + "/classpath.txt").read().strip()
lombok = next(p for p in cp.split(":") if "lombok" in p)
root = "src/main/java/"
files = sorted(os.path.join(d, f) for d, _, fs in os.walk(root) for f in fs if f.endswith(".java") and f.count(".") == 1 and "$" not in f)
extra = [os.path.join(d, f) for r in ("stubs", t + "/generated-sources/r") for d, _, fs in os.walk(r) for f in fs if f.endswith(".java")]
while True:
    with tempfile.TemporaryDirectory() as out:
        args = ["javac", "-nowarn", "-Xmaxerrs", "100000", "-encoding", "UTF-8", "--release", "17", "-proc:full",
                "-processorpath", lombok, "-cp", cp, "-d", out, "-implicit:none",
                "-sourcepath", "stubs:" + t + "/generated-sources/r"] + files + extra
        log = subprocess.run(args, capture_output=True, text=True).stderr
    bad = {os.path.relpath(m, base) for m in re.findall(r"^(\S+\.java):\d+: error", log, re.M)}
    bad_main = {f for f in files if f in bad}
    if bad and not bad_main:
        sys.exit("errors outside src/main/java:\n" + log[-3000:])
    if not bad_main:
        break
    files = [f for f in files if f not in bad_main]
    print(f"dropped {len(bad_main)}, {len(files)} left", file=sys.stderr)
troot = "src/test/java/"
tests = sorted(os.path.join(d, f) for d, _, fs in os.walk(troot) for f in fs if f.endswith(".java"))
while tests:
    with tempfile.TemporaryDirectory() as out:
        args = ["javac", "-nowarn", "-Xmaxerrs", "100000", "-encoding", "UTF-8", "--release", "17", "-proc:full",
                "-processorpath", lombok, "-cp", cp, "-d", out, "-implicit:none",
                "-sourcepath", "stubs:" + t + "/generated-sources/r"] + files + extra + tests
        log = subprocess.run(args, capture_output=True, text=True).stderr
    bad = {os.path.relpath(m, base) for m in re.findall(r"^(\S+\.java):\d+: error", log, re.M)}
    if not bad & set(tests):
        break
    tests = [f for f in tests if f not in bad]
pom = open("pom.xml").read()
for mark, root_, chosen in (("included", root, files), ("tests included", troot, tests)):
    lines = "".join(f"            <{'testInclude' if 'tests' in mark else 'include'}>{f[len(root_):]}</{'testInclude' if 'tests' in mark else 'include'}>\n" for f in chosen)
    pom = re.sub(r"(<!-- " + mark + r": begin -->\n).*?(\s*<!-- " + mark + r": end -->)", lambda m: m.group(1) + lines.rstrip("\n") + m.group(2), pom, flags=re.S)
open("pom.xml", "w").write(pom)
print(f"{len(files)} files and {len(tests)} tests included", file=sys.stderr)
