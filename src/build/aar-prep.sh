#!/bin/bash
# aar-prep.sh MODE LISTFILE
#  MODE=main: for every AAR in LISTFILE (a dependency:build-classpath output, ':'-separated):
#    unzip it to target/aars/<name>/, unpack its classes.jar (+ libs/*.jar) into target/classes,
#    aapt2-compile its res/, then aapt2-link all library res + src/main/res against framework-res.apk
#    -> target/generated-sources/r/**/R.java and target/resources.ap_
#  MODE=test: only unpack the AARs' classes into target/test-classes (e.g. androidx.test:monitor)
set -euo pipefail
MODE=$1; LIST=$2
BASE=$(cd "$(dirname "$0")/../.." && pwd)
T=$BASE/target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
CLASSES=$T/classes; [ "$MODE" = test ] && CLASSES=$T/test-classes
mkdir -p "$T/aars" "$T/aapt2/compiled" "$CLASSES"
# build-classpath order is parent-before-child; reverse it so dependencies come before dependents
AARS=$(tr ':' '\n' < "$LIST" | grep '\.aar$' | tac || true)
RFLAGS=(); PKGS=()
for aar in $AARS; do
  n=$(basename "$aar" .aar); d=$T/aars/$n
  if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"; touch "$d/.done"
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$CLASSES" && unzip -q -o "$j" -x 'META-INF/*')
  done
  [ "$MODE" = test ] && continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    z=$T/aapt2/compiled/$n.zip
    [ -f "$z" ] || aapt2 compile --dir "$d/res" -o "$z"
    RFLAGS+=(-R "$z")
  fi
done
[ "$MODE" = test ] && exit 0
# app resources last: later -R overlays win
aapt2 compile --dir "$BASE/src/main/res" -o "$T/aapt2/app.zip"
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt2 link -o "$T/resources.ap_" -I "$FRAMEWORK" \
  --manifest "$BASE/src/main/AndroidManifest.xml" \
  --java "$T/generated-sources/r" --extra-packages "$EXTRA" \
  --auto-add-overlay --min-sdk-version 21 --target-sdk-version 34 \
  "${RFLAGS[@]}" -R "$T/aapt2/app.zip"
mkdir -p "$T/merged-assets"
echo "aar-prep: $(( ${#RFLAGS[@]} / 2 )) libraries with res, $(printf '%s\n' "${PKGS[@]}" | sort -u | wc -l) packages, R.java files: $(find "$T/generated-sources/r" -name R.java | wc -l)"
