#!/usr/bin/env bash
# Prepares the Android parts of the Maven build (run by exec-maven-plugin in generate-sources):
#  1. unzips the AAR libraries that maven-dependency-plugin copied, their classes into target/classes
#     (test AARs into target/test-classes), their res (made readable for Debian's API-29 aapt) into target/aars;
#  2. runs aapt: R classes for the app and the libraries, and the resources APK that Robolectric reads (and one
#     under the watch app's manifest, src/watch/AndroidManifest.xml);
#  3. copies the sources both compilers read, src/main/java and stubs/java less the files in build-excludes.txt,
#     to target/src-build (a line of build-excludes.txt is a path, then `# what blocks it`).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target

unpack() { # $1 = dir of .aar files, $2 = unpack dir, $3 = classes dir
  local stamp="$2/.stamp" list
  list=$(ls "$1" 2>/dev/null | sort | tr '\n' ' ')
  [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$list" ] && return 0
  rm -rf "$2"; mkdir -p "$2" "$3"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    local d="$2/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$3" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' \
        'META-INF/*.DSA' 'module-info.class' 'META-INF/versions/*' 2>&1 | grep -v '^caution' || true
    done
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr[^>]*name="android:/ s# format="[^"]*"##' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  done
  echo "$list" > "$stamp"
  rm -f $T/.aapt-stamp
}
unpack $T/aar $T/aars $T/classes
unpack $T/aar-test $T/aars-test $T/test-classes

# aapt, again only when the app's res, the manifest or the libraries changed
sum=$( (find src/main/res src/main/assets src/main/AndroidManifest.xml src/watch/AndroidManifest.xml -type f 2>/dev/null | sort | xargs cat 2>/dev/null; cat $T/aars/.stamp) | md5sum)
if [ ! -f $T/.aapt-stamp ] || [ "$(cat $T/.aapt-stamp)" != "$sum" ]; then
  args=(-S src/main/res); pkgs=()
  for d in $T/aars/*/; do
    [ -d "$d/res" ] && args+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
  rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
  assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" "${assets[@]}" "${args[@]}"
  # the watch app: the same resources under its own manifest (same ids), for its tests
  aapt package -f --auto-add-overlay -M src/watch/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -F $T/resources-watch.ap_ "${assets[@]}" "${args[@]}"
  echo "$sum" > $T/.aapt-stamp
fi

# the sources that build: everything but the lines of build-excludes.txt
rm -rf $T/src-build; mkdir -p $T/src-build
cp -rp src/main/java/. $T/src-build/
[ -d stubs/java ] && cp -rp stubs/java/. $T/src-build/
sed -e 's/[[:space:]]*#.*$//' -e '/^$/d' -e 's#^src/main/java/##' -e 's#^stubs/java/##' build-excludes.txt | \
  (cd $T/src-build && xargs -r rm -f)
