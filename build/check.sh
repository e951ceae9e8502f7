#!/usr/bin/env bash
# Quick whole-tree compile check for development (not part of the Maven build): makes R in
# $BUILD_DIR (default target), compiles every source under src/main/java and stubs/ with javac
# against the Maven class path, and prints the errors, only those in files whose path matches
# $1 (a grep -E pattern) when it is given.
set -uo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
cd "$base"
t=$base/${BUILD_DIR:-target}
if [ ! -d "$t/aars" ]; then
  if [ -d target/aars ]; then mkdir -p "$t/aars"; cp target/aars/*.aar "$t/aars/"
  else mvn -B -q initialize -Dbuild.dir="$t" >/dev/null; fi
fi
[ -f "$t/classpath.txt" ] || mvn -B -q dependency:build-classpath -Dbuild.dir="$t" -Dmdep.outputFile="$t/classpath.txt" -Dmdep.includeScope=test >/dev/null
bash build/android-resources.sh "$t" 2>&1 | grep -v caution
out=$(mktemp -d)
find src/main/java stubs "$t/generated-sources/r" -name '*.java' 2>/dev/null > "$out/files"
lombok=$(tr ':' '\n' < "$t/classpath.txt" | grep lombok | head -1)
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 --release 17 -proc:full -processorpath "$lombok" \
  -cp "$t/classes:$(cat "$t/classpath.txt")" -d "$out/classes" @"$out/files" > "$out/log" 2>&1
if [ $# -ge 1 ]; then
  grep -E '^[^ ].*\.java:[0-9]+: error' "$out/log" | grep -E "$1"
else
  grep -E '\.java:[0-9]+: error' "$out/log"
fi
echo "total errors: $(grep -cE '\.java:[0-9]+: error' "$out/log")" >&2
rm -rf "$out"
