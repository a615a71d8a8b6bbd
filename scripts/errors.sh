#!/usr/bin/env bash
# Lists the compile errors of the whole tree (src/main/java and stubs/java, build-excludes.txt ignored):
# kotlinc over every .kt file, then javac over every .java file, each to a private output folder, so that
# several checkouts or people can run it at once. Needs one `mvn -q generate-sources` first (libraries, R).
# Usage: scripts/errors.sh [path-prefix ...]   (prints only the errors of files under those prefixes)
set -uo pipefail
cd "$(dirname "$0")/.."
M=~/.m2/repository; K=2.2.21
[ -f target/cp.txt ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
CP="target/classes:$(cat target/cp.txt)"
# at most two runs at once on this machine (each takes a few GB)
while :; do for i in 0 1; do exec 9>/tmp/errors-sh.$i.lock; flock -n 9 && break 2; done; sleep 2; done
out=$(mktemp -d); trap 'rm -rf "$out"' EXIT
srcs=(src/main/java); [ -d stubs/java ] && srcs+=(stubs/java)
KC="$M/org/jetbrains/kotlin/kotlin-compiler-embeddable/$K/kotlin-compiler-embeddable-$K.jar:$M/org/jetbrains/kotlin/kotlin-stdlib/$K/kotlin-stdlib-$K.jar:$M/org/jetbrains/kotlin/kotlin-script-runtime/$K/kotlin-script-runtime-$K.jar:$M/org/jetbrains/kotlin/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar:$M/org/jetbrains/kotlin/kotlin-daemon-embeddable/$K/kotlin-daemon-embeddable-$K.jar:$M/org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar:$M/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.8.0/kotlinx-coroutines-core-jvm-1.8.0.jar:$M/org/jetbrains/annotations/13.0/annotations-13.0.jar"
java -Xmx3g -cp "$KC" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -jvm-target 17 -no-stdlib -no-reflect \
  -cp "$CP" -d "$out/k" "${srcs[@]}" target/generated-sources/r > "$out/k.txt" 2>&1
mkdir -p "$out/j"
javac -J-Xmx3g -d "$out/j" -cp "$out/k:$CP" -XDshould-stop.ifError=FLOW -Xmaxerrs 100000 -nowarn -encoding UTF-8 \
  $(find "${srcs[@]}" target/generated-sources/r -name '*.java') > "$out/j.txt" 2>&1
{ grep -E '^(src|stubs|target)/.*: error:' "$out/k.txt"; awk '/^(src|stubs)\/.*: error:/ {f=1; print; next} /^(src|stubs|target)\// {f=0} f && /^ +(symbol|location|required|found|reason)/ {sub(/^ +/, "    "); print $0}' "$out/j.txt" ; } | \
  { if [ $# -gt 0 ]; then awk -v re="^($(IFS='|'; echo "$*"))" '/^[^ ]/ {f = ($0 ~ re)} f'; else cat; fi; }
echo "--- errors: kotlin $(grep -c ': error:' "$out/k.txt"), java $(grep -c ': error:' "$out/j.txt")" >&2
