#!/bin/bash
# Build step (generate-sources): unpacks the AARs, makes R.java and the resources apk with Debian's
# aapt, and relocates the Kotlin Android Extensions compiler plugin.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-res

unpack() { # $1: folder of AARs, $2: classes folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$T/aar-res/$name
    [ -e "$dir/.unpacked" ] && continue
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    touch "$dir/.unpacked"
  done
}
unpack $T/aar/main $T/classes
unpack $T/aar/test $T/test-classes

RES_ARGS=(-S src/main/res)
PACKAGES=()
for dir in $T/aar-res/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
    RES_ARGS+=(-S "$dir/res")
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -J $T/generated-sources/r -F $T/resources.ap_ \
  "${RES_ARGS[@]}" ${EXTRA:+--extra-packages "$EXTRA"} \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" )

java -cp "$T/tools/*" build/Relocate.java $T/tools/kotlin-android-extensions-1.7.22.jar $T/tools/android-extensions.jar
