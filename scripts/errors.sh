#!/usr/bin/env bash
# Lists the compile errors of the whole tree (src/main/java and stubs/java, build-excludes.txt ignored): aapt over
# src/main/res (its R, privately), kotlinc over every .kt file (again without the .kt files that fail, so that javac
# sees the Kotlin classes that do compile), then javac over every .java file, each to a private output folder, so
# that several people can run it at once. Needs one `mvn -q generate-sources` first (libraries).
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

# R from the current res; on an aapt error, say so and use the build's last R
args=(-S src/main/res); pkgs=()
for d in target/aars/*/; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p "$out/r"; R="$out/r"
if ! aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" "${args[@]}" > "$out/aapt.txt" 2>&1; then
  echo "aapt failed (using the last R of the build):"; grep -i error "$out/aapt.txt" | head -20; R=target/generated-sources/r
fi

KC="$M/org/jetbrains/kotlin/kotlin-compiler-embeddable/$K/kotlin-compiler-embeddable-$K.jar:$M/org/jetbrains/kotlin/kotlin-stdlib/$K/kotlin-stdlib-$K.jar:$M/org/jetbrains/kotlin/kotlin-script-runtime/$K/kotlin-script-runtime-$K.jar:$M/org/jetbrains/kotlin/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar:$M/org/jetbrains/kotlin/kotlin-daemon-embeddable/$K/kotlin-daemon-embeddable-$K.jar:$M/org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar:$M/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.8.0/kotlinx-coroutines-core-jvm-1.8.0.jar:$M/org/jetbrains/annotations/13.0/annotations-13.0.jar"
kotlinc() { java -Xmx3g -cp "$KC" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -jvm-target 17 -no-stdlib -no-reflect \
  -cp "$CP" -d "$out/k" "$@" > "$out/k2.txt" 2>&1; }
kotlinc "${srcs[@]}" "$R"; cp "$out/k2.txt" "$out/k.txt"
skip=()
for pass in 1 2 3 4; do  # the Kotlin classes that compile, for javac
  bad=$(grep -oE '^[^ :]+\.kt' "$out/k2.txt" | sort -u)
  [ -z "$bad" ] && break
  skip+=($bad); rm -rf "$out/k"
  kotlinc $(find "${srcs[@]}" -name '*.kt' | grep -vxF -f <(printf '%s\n' "${skip[@]}")) $(find "${srcs[@]}" -name '*.java') "$R"
done
mkdir -p "$out/j"
javac -J-Xmx3g -d "$out/j" -cp "$out/k:$CP" -XDshould-stop.ifError=FLOW -Xmaxerrs 100000 -nowarn -encoding UTF-8 \
  $(find "${srcs[@]}" "$R" -name '*.java') > "$out/j.txt" 2>&1
{ grep -E '^(src|stubs)/.*: error:' "$out/k.txt"; awk '/^(src|stubs)\/.*: error:/ {f=1; print; next} /^(src|stubs|target|\/tmp)\// {f=0} f && /^ +(symbol|location|required|found|reason)/ {sub(/^ +/, "    "); print $0}' "$out/j.txt" ; } | \
  { if [ $# -gt 0 ]; then awk -v re="^($(IFS='|'; echo "$*"))" '/^[^ ]/ {f = ($0 ~ re)} f'; else cat; fi; }
echo "--- errors: kotlin $(grep -c ': error:' "$out/k.txt"), java $(grep -c ': error:' "$out/j.txt")" >&2
